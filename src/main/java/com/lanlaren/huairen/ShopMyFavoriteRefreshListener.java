/*
 * Handles both pull directions on the favorites list. Each first sets the header's last-updated
 * label from favoriteData's update time, formatted by DateUtils. Pull-down then restarts through
 * refreshFromStart, and pull-up appends through loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopMyFavoriteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	final ShopMyFavoriteActivity activity;

	ShopMyFavoriteRefreshListener(ShopMyFavoriteActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatUpdateTime(
        		activity.favoriteData.getUpdateTime());
        // The time is read before the reload call, so the header shows the update time held when
        // the gesture began.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.refreshFromStart();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatUpdateTime(
        		activity.favoriteData.getUpdateTime());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.loadMore();
	}
	
}
