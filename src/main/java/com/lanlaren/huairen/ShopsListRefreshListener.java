/*
 * Forwards the list's pull gestures to the same-named methods on ShopsListActivity: pull-down to
 * onPullDownToRefresh and pull-up to onPullUpToLoadMore. Before each call, the header's
 * last-updated label is set from shopsData's update time, formatted by DateUtils.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopsListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	final ShopsListActivity activity;

	ShopsListRefreshListener(
			final ShopsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatUpdateTime(
        		activity.shopsData.getUpdateTime());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.onPullDownToRefresh();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatUpdateTime(
        		activity.shopsData.getUpdateTime());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-up goes straight to loading more; the hasPage check is applied only on the
        // last-item path.
        activity.onPullUpToLoadMore();
	}
	
}
