/*
 * Calls ShopMyActivity's loadMore when the last list item becomes visible, but only while shopData
 * still reports a current page.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopMyRefreshListener implements PullToRefreshBase.OnLastItemVisibleListener {
	
	final ShopMyActivity activity;
	
	ShopMyRefreshListener(ShopMyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.shopData.hasCurPage()) {
			activity.loadMore();
		}
	}
	
}
