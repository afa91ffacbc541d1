package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Loads the next page of favorites once the last row scrolls into view.
 */
class FavoriteLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final ShopItemMyFavoriteActivity activity;

	FavoriteLoadMoreListener(ShopItemMyFavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		// Nothing is fetched once the server has reported no more pages.
		if (activity.favoriteData.hasPage()) {
			activity.loadMore();
		}
	}
}
