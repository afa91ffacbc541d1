/*
 * Pull-to-refresh handler for the user's deal list. Both directions first show dealData's last
 * update time in the loading header. Pull-down then reloads the first page and pull-up loads the
 * next one.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DealMyListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final DealMyListActivity activity;
	DealMyListRefreshListener(DealMyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label is read from dealData before the reload starts, so it shows the time of the
		// data currently on screen.
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils
				.formatUpdateTime(activity.dealData.getUpdatedAt()));
		activity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils
				.formatUpdateTime(activity.dealData.getUpdatedAt()));
		activity.loadNextPage();
	}
}
