/*
 * Pull-to-refresh handler for search results. Both directions show searchData's last update time
 * in the loading header. Pull-down then reloads the first page of results and pull-up loads the
 * next.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DealSearchRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final DealSearchForKeyActivity activity;
	DealSearchRefreshListener(DealSearchForKeyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils
				.formatUpdateTime(activity.searchData.getUpdatedAt()));
		activity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils
				.formatUpdateTime(activity.searchData.getUpdatedAt()));
		activity.loadNextPage();
	}
}
