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
	public void a(PullToRefreshBase<ListView> refreshView) {
		// The label is set from the last update date before the load, so it shows the previous
		// refresh time.
		String label = DateUtils.formatUpdateTime(welfarePurchasedUsersActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// a appends the next page of buyers; b below restarts from page one.
		welfarePurchasedUsersActivity.loadNextPage();
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfarePurchasedUsersActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfarePurchasedUsersActivity.reloadFirstPage();
	}

}
