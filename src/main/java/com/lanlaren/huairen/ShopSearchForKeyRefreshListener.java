/*
 * Two-way pull handler for the search results. Each direction first sets the header's last-updated
 * label from searchCache's formatted update time. Pull-down then calls loadFirstPage and pull-up
 * calls loadNextPage.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopSearchForKeyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	final ShopSearchForKeyActivity activity;

	ShopSearchForKeyRefreshListener(
			final ShopSearchForKeyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		final String label = DateUtils.formatUpdateTime(
				activity.searchCache.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		activity.loadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		final String label = DateUtils.formatUpdateTime(
				activity.searchCache.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Unlike the last-item listener, this path does not check hasCurPage before asking for the
		// next page.
		activity.loadNextPage();
	}
	
}
