/*
 * Pull-to-refresh handler for the favorites list. In both directions it first sets the header's
 * last-updated label from the data's update time. Pulling down then reloads the list, and pulling
 * up loads another page; unlike FavoriteLoadMoreListener, the pull-up path does not check hasPage.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class FavoriteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final ShopItemMyFavoriteActivity activity;

	FavoriteRefreshListener(ShopItemMyFavoriteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.favoriteData.getUpdateTime()));
		activity.refreshList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.favoriteData.getUpdateTime()));
		activity.loadMore();
	}
}
