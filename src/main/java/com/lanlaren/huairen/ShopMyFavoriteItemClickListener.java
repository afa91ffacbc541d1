/*
 * Opens the shop detail screen for a tapped row of the favorite-shops list. The row is read from
 * the activity's favoriteData, and a shop whose status is not 1 gets a toast instead of navigation
 * or tracking.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ShopRecord;
import app.util.AppHelper;

class ShopMyFavoriteItemClickListener implements AdapterView.OnItemClickListener {
	
	final ShopMyFavoriteActivity activity;

	ShopMyFavoriteItemClickListener(
			final ShopMyFavoriteActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			AdapterView<?> arg0,
			View arg1,
			int position,
			long arg3) {
		// List positions run one ahead of the favoriteData items, so position 1 reads item 0.
		// Position 0 gives -1 and is dropped by the range check below.
		final int realPosition = position - 1;
		if (activity.favoriteData.getItems() == null) {
			
		} else if (realPosition < 0 || realPosition >= activity.favoriteData.getItems().size()) {
			
		} else {
			final ShopRecord shopRecord = (ShopRecord) activity.favoriteData.getItems().get(realPosition);
			if (shopRecord.getShop().getStatus() != 1) {
				WCApplication.showToast("该店铺已下线");
			} else {
				AppHelper.trackEvent(activity, "FavShopToDetail");
				Intent intent = new Intent(activity, ShopDetailActivity.class);
				intent.putExtra("shopId", shopRecord.getShopId());
				activity.startActivity(intent);
			}
		}
	}
	
}
