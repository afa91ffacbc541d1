/*
 * Loads the next page of the user's events when the last row is visible, only while listModel
 * reports a last-from id to continue from.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class EventMyListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final EventMyListActivity activity;
	EventMyListLoadMoreListener(EventMyListActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onLastItemVisible() {
		if (activity.listModel.hasLastFromId()) {
			activity.loadNextPage();			
		}
	}
}
