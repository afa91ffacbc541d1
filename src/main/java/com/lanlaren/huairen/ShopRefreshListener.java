/*
 * Pull-to-refresh handler for the user's shop list. In both directions it first shows the shop
 * data's last update time in the loading header. Pulling down then reloads from the start, and
 * pulling up loads more without checking hasPage.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final ShopMyActivity activity;

	ShopRefreshListener(ShopMyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.shopData.getUpdateTime()));
		activity.refreshFromStart();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.shopData.getUpdateTime()));
		activity.loadMore();
	}
}
