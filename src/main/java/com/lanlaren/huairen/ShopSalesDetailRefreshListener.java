/*
 * Single-direction refresh for the sales detail scroll view. Any pull goes to the activity's
 * requestSalesData, and no last-updated label is set.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopSalesDetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
	
	final ShopSalesDetailActivity activity;
	
	ShopSalesDetailRefreshListener(final ShopSalesDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		activity.requestSalesData();
	}
	
}
