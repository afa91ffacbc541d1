/*
 * Calls refreshData when the last reply row becomes visible, as long as model.hasMore is true, the
 * same call the pull-up gesture makes.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WCCommentMyReplyLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final WCCommentMyReplyActivity activity;
	
	WCCommentMyReplyLoadMoreListener(
			final WCCommentMyReplyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if(activity.model.hasMore()) {
			activity.refreshData();
		}
	}
	
}
