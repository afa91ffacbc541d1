/*
 * Loads the next page of the favourites list when the list's last row becomes visible.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DealMyFavoriteLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final DealMyFavoriteActivity activity;
	DealMyFavoriteLoadMoreListener(DealMyFavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		// Only asks for another page while the model reports more, so the list end doesn't fire
		// empty loads.
		if (activity.favoriteData.hasMore()) {
			activity.loadNextPage();			
		}

	}
}
