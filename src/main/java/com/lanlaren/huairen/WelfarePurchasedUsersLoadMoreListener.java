/*
 * Load-more handler for the buyers list that requests the next page when the last row becomes
 * visible, but only while listData reports more to load.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfarePurchasedUsersLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final WelfarePurchasedUsersActivity welfarePurchasedUsersActivity;
	
	WelfarePurchasedUsersLoadMoreListener(WelfarePurchasedUsersActivity welfarePurchasedUsersActivity) {
		this.welfarePurchasedUsersActivity = welfarePurchasedUsersActivity;
	}

	@Override
	public void onLastItemVisible() {
		if (welfarePurchasedUsersActivity.listData.hasMore()) {
			welfarePurchasedUsersActivity.loadNextPage();
		}
	}

}
