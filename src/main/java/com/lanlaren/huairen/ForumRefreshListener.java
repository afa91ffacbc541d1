package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Both handlers set the label from the forum data already held, then switch the filter. onPullUpToRefresh
 * takes the same path as ForumLoadMoreListener.
 */
class ForumRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {		
	final ClubEventForumActivity activity;
	ForumRefreshListener(ClubEventForumActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getUpdateTime()));
		activity.enableMyFilter();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getUpdateTime()));
		activity.disableMyFilter();
	}			
}
