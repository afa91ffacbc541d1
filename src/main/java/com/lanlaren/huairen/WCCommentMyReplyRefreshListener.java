/*
 * Pull handler for the user's reply list. It labels the header with model.getUpdatedAt formatted
 * by DateUtils, then calls loadMore on pull-down and refreshData on pull-up.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WCCommentMyReplyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	final WCCommentMyReplyActivity activity;
	
	WCCommentMyReplyRefreshListener(
			final WCCommentMyReplyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(
        		activity.model.getUpdatedAt());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.loadMore();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(
        		activity.model.getUpdatedAt());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // refreshData is also what the last-item listener calls, so pull-up and scrolling to the
        // bottom share one path.
        activity.refreshData();
	}
	
}
