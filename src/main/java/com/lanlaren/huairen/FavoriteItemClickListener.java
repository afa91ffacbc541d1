/*
 * Opens the item detail screen for a tapped row in the favorites list and records a tracking event
 * before it navigates. If the item's status is anything other than 0, a toast says the item has
 * been taken off sale and nothing opens.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ItemRecord;
import app.util.AppHelper;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

	final ShopItemMyFavoriteActivity activity;

	FavoriteItemClickListener(ShopItemMyFavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row index is lowered by one before the favorites are indexed, so row 1 maps to
		// record 0 and row 0 fails the >= 0 check; a null list or an out-of-range row does
		// nothing.
		position -= 1;
		if (activity.favoriteData.getItems() != null && position >= 0
				&& position < activity.favoriteData.getItems().size()) {
			ItemRecord item = activity.favoriteData.getItems().get(position);
			if (item.getItem().getStatus() != 0) {
				WCApplication.showToast("该商品已下架");
				return;
			}

			AppHelper.trackEvent(activity, "FavItemToDetail");

			Intent intent = new Intent(activity, ShopItemDetailActivity.class);
			// On this path the viewer is always treated as a non-owner with shopUserId 0, and the
			// shop id comes from the wrapped item, not from any screen state.
			intent.putExtra("isOwner", false);
			intent.putExtra("shopUserId", 0);
			intent.putExtra("shopId", item.getItem().getShopId());
			intent.putExtra("itemId", item.getItemId());
			activity.startActivity(intent);
		}
	}
}
