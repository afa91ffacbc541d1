/*
 * On reaching the last list item, calls showFollowing while followList still reports a from-id,
 * the same call the pull-up gesture makes.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class UserFollowsLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final UserFollowsActivity activity;

	UserFollowsLoadMoreListener(final UserFollowsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.followList.hasFromId()) {
            activity.showFollowing();
		}
	}
	
}
