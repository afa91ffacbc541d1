package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareEvaluateAllPullToRefreshListener implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	final WelfareEvaluateAllActivity welfareEvaluateAllActivity;

	WelfareEvaluateAllPullToRefreshListener(WelfareEvaluateAllActivity welfareEvaluateAllActivity) {
		this.welfareEvaluateAllActivity = welfareEvaluateAllActivity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		// The label is set from the last update date before the load starts, so it shows the
		// previous load time.
		String label = DateUtils.formatUpdateTime(welfareEvaluateAllActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareEvaluateAllActivity.loadNextPage();
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareEvaluateAllActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// b restarts from page one; a above appends the next page.
		welfareEvaluateAllActivity.reloadFirstPage();
	}

}
