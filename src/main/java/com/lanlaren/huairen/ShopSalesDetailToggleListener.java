/*
 * Retry action for the sales detail's no-network state. It hides that layout, shows the scroll
 * view again and puts it into the refreshing state.
 */
package com.lanlaren.huairen;

import android.view.View;

class ShopSalesDetailToggleListener implements View.OnClickListener {
	
	final ShopSalesDetailActivity activity;

	ShopSalesDetailToggleListener(
			final ShopSalesDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.noNetLayout.setVisibility(View.GONE);
		activity.scrollView.setVisibility(View.VISIBLE);
		activity.scrollView.setRefreshing();
	}
	
}
