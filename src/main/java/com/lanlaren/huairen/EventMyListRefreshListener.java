/*
 * Pull-to-refresh handler for the user's event list. Both directions show listModel's update time
 * in the loading header. Pull-down then loads the first page and pull-up loads the next one.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class EventMyListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {


	final EventMyListActivity activity;

	EventMyListRefreshListener(EventMyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils
				.formatUpdateTime(activity.listModel.getUpdateTime()));
		activity.loadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils
				.formatUpdateTime(activity.listModel.getUpdateTime()));
		activity.loadNextPage();
	}
}
