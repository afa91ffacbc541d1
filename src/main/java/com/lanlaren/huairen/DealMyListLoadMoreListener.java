/*
 * Loads the next page of the user's deal list when the last row becomes visible, but only while
 * dealData reports more pages.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DealMyListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final DealMyListActivity activity;
	DealMyListLoadMoreListener(DealMyListActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onLastItemVisible() {
		if (activity.dealData.hasMore()) {
			activity.loadNextPage();			
		}

	}
}
