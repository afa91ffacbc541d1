/*
 * Runs when the blacklist's last row scrolls into view, and calls activity.disableFilter() only
 * while data.hasMore() reports more entries.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class BlacklistLoadMoreListener implements
		PullToRefreshBase.OnLastItemVisibleListener {			
	final ClubEventBlacklistActivity activity;
	BlacklistLoadMoreListener(ClubEventBlacklistActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLastItemVisible() {
		// 还有更多数据，执行加载
		if (activity.data.hasMore()) {
			activity.disableFilter();
		}
	}
}
