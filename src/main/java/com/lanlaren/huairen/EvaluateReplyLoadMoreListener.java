/*
 * Fetches the next page of replies once the last row is visible, but only while the reply cache
 * has a last-from id.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class EvaluateReplyLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final WCEvaluateReplyListActivity activity;

	public void onLastItemVisible() {
		if (activity.replyCache.hasLastFromId())
			activity.loadMore();
	}

	EvaluateReplyLoadMoreListener(WCEvaluateReplyListActivity activity) {
		this.activity = activity;
	}
}
