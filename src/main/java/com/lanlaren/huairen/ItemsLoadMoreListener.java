/*
 * When the item list is scrolled to its last row, loads the next page, but only while the items
 * data reports that more pages remain.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ItemsLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final ShopItemsActivity activity;

	ItemsLoadMoreListener(ShopItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.itemsData.hasPage()) {
			activity.loadNextPage();
		}
	}
}
