/*
 * Load-more handler for the evaluation list that fetches the next page when the last row scrolls
 * into view, but only while listData reports a from id.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareEvaluateAllLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final WelfareEvaluateAllActivity welfareEvaluateAllActivity;
	
	WelfareEvaluateAllLoadMoreListener(WelfareEvaluateAllActivity welfareEvaluateAllActivity) {
		this.welfareEvaluateAllActivity = welfareEvaluateAllActivity;
	}

	@Override
	public void onLastItemVisible() {
		if (welfareEvaluateAllActivity.listData.hasFromId()) {
			welfareEvaluateAllActivity.loadNextPage();
		}
	}

}
