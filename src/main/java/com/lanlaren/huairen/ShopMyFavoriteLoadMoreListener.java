/*
 * When the last list item becomes visible, calls the activity's loadMore, but only while
 * favoriteData reports a from-id to continue from.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopMyFavoriteLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final ShopMyFavoriteActivity activity;
	
	ShopMyFavoriteLoadMoreListener(final ShopMyFavoriteActivity activity) {
		super();
		this.activity = activity; 
	}

	@Override
	public void onLastItemVisible() {
		if (activity.favoriteData.hasFromId()) {
			activity.loadMore();
		}
	}
	
}
