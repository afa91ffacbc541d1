/*
 * Handles a tap on a row of the shop's item list. The shop owner gets the item editor, filled in
 * from the item's fields and started for a result with request code 1000. Anyone else gets the
 * item detail page, after a tracking event is recorded.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ShopItem;
import app.util.AppHelper;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final ShopItemsActivity activity;

	ItemClickListener(ShopItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row index is lowered by one before the items are indexed, so row 1 maps to item 0
		// and row 0 fails the >= 0 check; a null list or an out-of-range row does nothing.
		position -= 1;
		if (activity.itemsData.getItems() != null && position >= 0
				&& position < activity.itemsData.getItems().size()) {
			ShopItem item = activity.itemsData.getItems().get(position);

			if (activity.isOwner) {
				Intent intent = new Intent(activity,
						ShopItemCreateActivity.class);

				// The lowered data index is sent as item_origin_index; on this path isCreate and
				// isSales are both false.
				intent.putExtra("item_origin_index", position);
				intent.putExtra("isCreate", false);
				intent.putExtra("item_title", item.getTitle());
				intent.putExtra("item_content", item.getDesc());
				intent.putExtra("item_price", item.getPrice());
				intent.putExtra("item_origin_price", item.getOriginPrice());
				intent.putExtra("item_images", item.getImages());
				intent.putExtra("isSales", false);
				intent.putExtra("shopId", activity.shopId);
				intent.putExtra("itemId", item.getItemId());
				intent.putExtra("itemKind", 1);
				activity.startActivityForResult(intent, 1000);
			} else {
				AppHelper.trackEvent(activity, "ItemFromShopAllItems");// 商铺中全部商品列表

				Intent intent = new Intent(activity,
						ShopItemDetailActivity.class);

				// In this branch isOwner is always false; the shop ids come from the activity and
				// only itemId comes from the row.
				intent.putExtra("isOwner", activity.isOwner);
				intent.putExtra("shopUserId", activity.shopUserId);
				intent.putExtra("shopId", activity.shopId);
				intent.putExtra("itemId", item.getItemId());
				activity.startActivity(intent);
			}
		}
	}
}
