/*
 * Opens the shop detail screen for a tapped search result from the activity's searchCache, passing
 * its shop id. Unlike the other shop lists, no status check is made here.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.Shop;
import app.util.AppHelper;

class ShopSearchForKeyItemClickListener implements AdapterView.OnItemClickListener {
	
	final ShopSearchForKeyActivity activity; 

	ShopSearchForKeyItemClickListener(
			final ShopSearchForKeyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(
			AdapterView<?> arg0,
			View arg1,
			int position,
			long arg3) {
		// Positions are one ahead of searchCache items, so tap position 3 reads item 2. Position 0
		// gives -1 and is ignored.
		final int realPosition = position - 1;
		if (activity.searchCache.getItems() == null) {
			
		} else if (realPosition < 0 || realPosition >= activity.searchCache.getItems().size()) {
			
		} else {
			final Shop shop = (Shop) activity.searchCache.getItems().get(realPosition);
			AppHelper.trackEvent(activity, "ShopToDetail");
            Intent intent = new Intent(activity, ShopDetailActivity.class);
            intent.putExtra("shopId", shop.getId());
        	activity.startActivity(intent);
		}
	}
	
}
