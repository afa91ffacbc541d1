/*
 * Two-way pull handler for the buyers list: each pull sets the header's last-updated label from
 * listData's updated-at time, then reloads page one or loads the next page.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfarePurchasedUsersPullToRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final WelfarePurchasedUsersActivity welfarePurchasedUsersActivity;

	WelfarePurchasedUsersPullToRefreshListener(WelfarePurchasedUsersActivity welfarePurchasedUsersActivity) {
		this.welfarePurchasedUsersActivity = welfarePurchasedUsersActivity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The time is read from listData before the request starts, so the header shows the
		// previous fetch time during this pull.
		String label = DateUtils.formatUpdateTime(welfarePurchasedUsersActivity.listData.getUpdatedAt());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// onPullDownToRefresh restarts from page one; onPullUpToRefresh below appends the next page of buyers.
		welfarePurchasedUsersActivity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfarePurchasedUsersActivity.listData.getUpdatedAt());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfarePurchasedUsersActivity.loadNextPage();
	}

}
