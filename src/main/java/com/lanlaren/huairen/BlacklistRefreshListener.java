package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Both handlers set the label from the data already held, then switch the filter. onPullUpToRefresh takes
 * the same disableFilter path as BlacklistLoadMoreListener.
 */
class BlacklistRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {		
	final ClubEventBlacklistActivity activity;
	BlacklistRefreshListener(ClubEventBlacklistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.data.getUpdatedAt()));
		activity.enableFilter();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.data.getUpdatedAt()));
		activity.disableFilter();
	}			
}
