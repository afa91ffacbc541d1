/*
 * Two-way pull handler for the article list. Each direction labels the header with articleStore's
 * formatted update time. Pull-down then calls reloadFirstPage and pull-up calls loadNextPage.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WCArticleListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	final WCArticleListActivity activity;

	WCArticleListRefreshListener(
			final WCArticleListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		final String label = DateUtils.formatUpdateTime(
        		activity.articleStore.getUpdateTime());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		final String label = DateUtils.formatUpdateTime(
        		activity.articleStore.getUpdateTime());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-up skips the hasPage check that the last-item listener makes, so the activity gets
        // the request either way.
        activity.loadNextPage();
	}
	
}
