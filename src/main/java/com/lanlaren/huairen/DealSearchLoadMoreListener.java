/*
 * Asks the search screen for the next page of results when the last row is visible, only while
 * searchData reports more.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DealSearchLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final DealSearchForKeyActivity activity;
	DealSearchLoadMoreListener(DealSearchForKeyActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onLastItemVisible() {
		if (activity.searchData.hasMore()) {
			activity.loadNextPage();			
		}

	}
}
