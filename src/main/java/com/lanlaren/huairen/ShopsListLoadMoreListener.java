/*
 * Reaching the last visible item reuses the activity's pull-up handler onPullUpToLoadMore, gated
 * on shopsData.hasPage, so scrolling and pulling load the same way.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopsListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final ShopsListActivity activity;
	
	ShopsListLoadMoreListener(
			final ShopsListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.shopsData.hasPage()) {
			activity.onPullUpToLoadMore();
		}
	}
	
}
