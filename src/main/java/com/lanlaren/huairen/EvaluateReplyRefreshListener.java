/*
 * Pull-to-refresh handler for the reply list: pulling down reloads it, and pulling up loads more.
 */
package com.lanlaren.huairen;

import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.util.DateUtils;

class EvaluateReplyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final WCEvaluateReplyListActivity activity;

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label is filled from the reply cache's update time before the new request starts, so
		// it reflects the data currently on screen.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.replyCache.getUpdateTime()));
		activity.refresh();
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Same labelling step as the pull-down case, followed by loading the next page instead.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.replyCache.getUpdateTime()));
		activity.loadMore();
	}

	EvaluateReplyRefreshListener(WCEvaluateReplyListActivity activity) {
		this.activity = activity;
	}
}
