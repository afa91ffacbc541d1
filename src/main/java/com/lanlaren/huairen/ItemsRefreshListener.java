/*
 * Pull-to-refresh handler for the shop item list. In both directions it first shows the data's
 * last update time in the loading header. Pulling down then calls refresh, and pulling up loads
 * the next page without checking hasPage itself.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ItemsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final ShopItemsActivity activity;

	ItemsRefreshListener(ShopItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.itemsData.getUpdateTime()));
		activity.refresh();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.itemsData.getUpdateTime()));
		activity.loadNextPage();
	}
}
