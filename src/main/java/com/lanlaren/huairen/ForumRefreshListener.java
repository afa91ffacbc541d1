package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Both handlers set the label from the forum data already held, then switch the filter. b takes
 * the same path as ForumLoadMoreListener.
 */
class ForumRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {		
	final ClubEventForumActivity activity;
	ForumRefreshListener(ClubEventForumActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getUpdatedAt()));
		activity.enableMyFilter();
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getUpdatedAt()));
		activity.disableMyFilter();
	}			
}
