/*
 * Loads the next page of evaluations when the list's last row scrolls into view.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class EvaluateAllLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final WCEvaluateAllActivity activity;

	public void onLastItemVisible() {
		// Fetches only while the cache reports a last-from id; without one the scroll is ignored.
		if (activity.evaluateCache.hasLastFromId())
			activity.loadMore();
	}

	EvaluateAllLoadMoreListener(WCEvaluateAllActivity activity) {
		this.activity = activity;
	}
}
