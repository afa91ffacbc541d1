/*
 * Fires on the list's last-item-visible event, so reaching the bottom of the results fetches more
 * without the user pulling up.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Loads the next search page only while searchCache reports more.
 */
class ShopSearchForKeyLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final ShopSearchForKeyActivity activity;
	
	ShopSearchForKeyLoadMoreListener(
			final ShopSearchForKeyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.searchCache.hasCurPage()) {
			activity.loadNextPage();
		}
	}
	
}
