package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfarePullToRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final WelfareActivity welfareActivity;

	WelfarePullToRefreshListener(WelfareActivity welfareActivity) {
		this.welfareActivity = welfareActivity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		// The label is set from the last update date before the load begins, so it shows the
		// previous load time.
		String label = DateUtils.formatUpdateTime(welfareActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareActivity.loadNextPage();
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// b restarts from page one; a above appends the next page.
		welfareActivity.reloadFirstPage();
	}

}
