/*
 * Opens the shop detail screen for a tapped shop in ShopsListActivity's shopsData, after a null
 * and range check on the index. A shop whose status is not 1 gets a toast instead, with no
 * tracking event.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Shop;
import app.util.AppHelper;

class ShopsListItemClickListener implements AdapterView.OnItemClickListener {
	
	final ShopsListActivity activity; 

	ShopsListItemClickListener(
			final ShopsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			AdapterView<?> arg0,
			View arg1,
			int position,
			long arg3) {
		// Row positions run one ahead of shopsData items, so position 0 maps to -1 and falls out
		// of range.
		final int realPosition = position - 1;
		if (activity.shopsData.getItems() == null) {
			
		} else if (realPosition < 0 || realPosition >= activity.shopsData.getItems().size()) {
			
		} else {
			final Shop shop = (Shop) activity.shopsData.getItems().get(realPosition);
			if (shop.getStatus() != 1) {
				WCApplication.showToast("该店铺已关门");
			} else {
				AppHelper.trackEvent(activity, "ShopToDetail");
	            Intent intent = new Intent(activity, ShopDetailActivity.class);
	            intent.putExtra("shopId", shop.getId());
	        	activity.startActivity(intent);
			}
		}
	}
	
}
