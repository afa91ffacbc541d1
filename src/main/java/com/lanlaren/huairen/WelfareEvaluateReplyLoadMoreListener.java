/*
 * Load-more handler for the evaluation reply list: when the last row becomes visible it loads the
 * next page, but only if listData still has a from id.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareEvaluateReplyLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final WelfareEvaluateReplyListActivity welfareEvaluateReplyListActivity;
	
	WelfareEvaluateReplyLoadMoreListener(WelfareEvaluateReplyListActivity welfareEvaluateReplyListActivity) {
		this.welfareEvaluateReplyListActivity = welfareEvaluateReplyListActivity;
	}

	@Override
	public void onLastItemVisible() {
		if (welfareEvaluateReplyListActivity.listData.hasFromId()) {
			welfareEvaluateReplyListActivity.loadNextPage();
		}
	}

}
