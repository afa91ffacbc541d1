package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareMyPullToRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final WelfareMyActivity welfareMyActivity;

	WelfareMyPullToRefreshListener(WelfareMyActivity welfareMyActivity) {
		this.welfareMyActivity = welfareMyActivity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		// Update the label from the previous load's date before starting the new load.
		String label = DateUtils.formatUpdateTime(welfareMyActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareMyActivity.loadNextPage();
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareMyActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// b restarts from the first page; a above appends the next.
		welfareMyActivity.reloadFirstPage();
	}

}
