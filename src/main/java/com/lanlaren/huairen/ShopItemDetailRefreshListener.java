/*
 * Pull-to-refresh handler for the item detail scroll view; every refresh reloads the item through
 * the activity's loadItem.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopItemDetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	final ShopItemDetailActivity activity;

	ShopItemDetailRefreshListener(ShopItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		activity.loadItem();
	}
}
