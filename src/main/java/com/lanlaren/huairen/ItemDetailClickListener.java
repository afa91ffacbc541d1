/*
 * Opens the detail screen for one item from a view inside a row of the item list. It passes the
 * host activity's owner flag, shop user id and shop id together with the item's id. Unlike
 * ItemClickListener, it sends owners to the detail page too and records no tracking event.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.ShopItem;

class ItemDetailClickListener implements View.OnClickListener {

	final ShopItemsActivity.ItemListAdapter adapter;
	private final ShopItem item;

	ItemDetailClickListener(ShopItemsActivity.ItemListAdapter adapter, ShopItem item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.activity,
				ShopItemDetailActivity.class);

		intent.putExtra("isOwner", adapter.activity.isOwner);
		intent.putExtra("shopUserId", adapter.activity.shopUserId);
		intent.putExtra("shopId", adapter.activity.shopId);
		intent.putExtra("itemId", item.getItemId());
		adapter.activity.startActivity(intent);
	}
}
