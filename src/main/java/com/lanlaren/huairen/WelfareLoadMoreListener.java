/*
 * Load-more handler for the welfare list that asks for the next page when the last row shows, but
 * only while listData has a current page.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final WelfareActivity welfareActivity;
	
	WelfareLoadMoreListener(WelfareActivity welfareActivity) {
		this.welfareActivity = welfareActivity;
	}

	@Override
	public void onLastItemVisible() {
		if (welfareActivity.listData.hasCurPage()) {
			welfareActivity.loadNextPage();
		}
	}

}
