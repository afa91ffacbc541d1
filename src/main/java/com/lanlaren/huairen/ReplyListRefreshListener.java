/*
 * When the last reply row becomes visible, calls refreshData, but only while the model reports
 * more items.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ReplyListRefreshListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final WCCommentReplyActivity activity;

	public void onLastItemVisible() {
		if (activity.model.hasMore())
			activity.refreshData();
	}

	ReplyListRefreshListener(WCCommentReplyActivity activity) {
		this.activity = activity;
	}
}
