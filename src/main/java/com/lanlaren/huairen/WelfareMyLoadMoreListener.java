/*
 * Load-more handler for the user's welfare order list: when the last row shows, it loads the next
 * page, but only while listData has a from id.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareMyLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final WelfareMyActivity welfareMyActivity;
	
	WelfareMyLoadMoreListener(WelfareMyActivity welfareMyActivity) {
		this.welfareMyActivity = welfareMyActivity;
	}

	@Override
	public void onLastItemVisible() {
		if (welfareMyActivity.listData.hasFromId()) {
			welfareMyActivity.loadNextPage();
		}
	}

}
