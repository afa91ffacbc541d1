package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareEvaluateReplyPullToRefreshListener implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	final WelfareEvaluateReplyListActivity welfareEvaluateReplyListActivity;

	WelfareEvaluateReplyPullToRefreshListener(WelfareEvaluateReplyListActivity welfareEvaluateReplyListActivity) {
		this.welfareEvaluateReplyListActivity = welfareEvaluateReplyListActivity;
	}

	@Override
	public void a(PullToRefreshBase<ListView> refreshView) {
		// The label is set from the last update date before loading, so it shows when the list was
		// last refreshed.
		String label = DateUtils.formatUpdateTime(welfareEvaluateReplyListActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// a appends the next page of replies; b below restarts from page one.
		welfareEvaluateReplyListActivity.loadNextPage();
	}

	@Override
	public void b(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareEvaluateReplyListActivity.listData.getLastUpdateDate());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareEvaluateReplyListActivity.reloadFirstPage();
	}

}
