/*
 * Loads the next page of comments through loadNextPage when the last row shows, as long as
 * commentStore.hasMore holds.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WCCommentListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final WCCommentListActivity activity;

	WCCommentListLoadMoreListener(
			final WCCommentListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if(activity.commentStore.hasMore()) {
			activity.loadNextPage();
		}
	}
	
}
