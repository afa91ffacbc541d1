/*
 * Maps the follows list's two pull directions to two activity calls after setting the header label
 * from followList's formatted update time. Pull-down calls showFollowers and pull-up calls
 * showFollowing.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class UserFollowsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	final UserFollowsActivity activity;

	UserFollowsRefreshListener(final UserFollowsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(activity.followList.getUpdateTime());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Both directions read the same followList timestamp, so the label does not tell which
        // call loaded last.
        activity.showFollowers();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(activity.followList.getUpdateTime());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.showFollowing();
	}
	
}
