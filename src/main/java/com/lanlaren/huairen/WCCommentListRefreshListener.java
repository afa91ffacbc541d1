/*
 * Pull handler for the comment list. Both directions set the header's last-updated label from
 * commentStore.getUpdatedAt through DateUtils. Pull-down then reloads the first page and pull-up
 * loads the next.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WCCommentListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	final WCCommentListActivity activity;

	WCCommentListRefreshListener(
			final WCCommentListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(
        		activity.commentStore.getUpdatedAt());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(
        		activity.commentStore.getUpdatedAt());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// The label is computed before the load call, so it shows the timestamp held when the
		// gesture began.
		activity.loadNextPage();
	}
	
}
