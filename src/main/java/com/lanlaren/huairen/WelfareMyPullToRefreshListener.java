/*
 * Two-way pull handler for the user's welfare order list that labels the header with the last
 * update time, then reloads page one or loads the next page.
 */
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The label comes from listData before the request is sent, so it shows the previous fetch
		// time, not the moment of this pull.
		String label = DateUtils.formatUpdateTime(welfareMyActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareMyActivity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareMyActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// onPullUpToRefresh appends the next page; onPullDownToRefresh above restarts from the first.
		welfareMyActivity.loadNextPage();
	}

}
