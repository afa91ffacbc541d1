/*
 * Runs when the forum list's last row becomes visible, and calls activity.disableMyFilter() only
 * while forumData.hasPage() returns true.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumLoadMoreListener implements
		PullToRefreshBase.OnLastItemVisibleListener {
			
	final ClubEventForumActivity activity;
	
	ForumLoadMoreListener(ClubEventForumActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLastItemVisible() {
		// 还有更多数据，执行加载
		if (activity.forumData.hasPage()) {
			activity.disableMyFilter();
		}
	}
}
