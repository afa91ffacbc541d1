package com.lanlaren.huairen;

import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.util.DateUtils;

/**
 * Handles pull gestures on the evaluation list.
 */
class EvaluateAllRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final WCEvaluateAllActivity activity;

	/**
	 * onPullDownToRefresh refreshes the list and onPullUpToRefresh loads more. Both first label
	 * the header with the cache's update time, meaning the time of the data shown before this request.
	 */
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.evaluateCache.getUpdateTime()));
		activity.refresh();
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.evaluateCache.getUpdateTime()));
		activity.loadMore();
	}

	EvaluateAllRefreshListener(WCEvaluateAllActivity activity) {
		this.activity = activity;
	}
}
