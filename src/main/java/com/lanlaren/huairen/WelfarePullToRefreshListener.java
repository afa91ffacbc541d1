/*
 * Two-way pull handler for the welfare list: both directions set the header's last-updated label
 * from listData, then reload from page one or fetch the next page.
 */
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reading the time before reloadFirstPage means the label shows the previous fetch while
		// this pull is in progress.
		String label = DateUtils.formatUpdateTime(welfareActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareActivity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// onPullUpToRefresh appends the next page; onPullDownToRefresh above restarts from page one.
		welfareActivity.loadNextPage();
	}

}
