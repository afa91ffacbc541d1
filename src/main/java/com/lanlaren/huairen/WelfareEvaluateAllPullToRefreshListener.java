/*
 * Two-way pull handler for the evaluation list: both directions first stamp the header with the
 * list's last update time, then reload the first page or load the next one.
 */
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label is formatted before the reload starts, so it shows when the data was last
		// fetched, not the time of this pull.
		String label = DateUtils.formatUpdateTime(welfareEvaluateAllActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareEvaluateAllActivity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareEvaluateAllActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// onPullUpToRefresh appends the next page; onPullDownToRefresh above restarts from page one.
		welfareEvaluateAllActivity.loadNextPage();
	}

}
