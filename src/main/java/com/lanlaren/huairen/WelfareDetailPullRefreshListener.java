/*
 * Pull-to-refresh handler for the welfare detail scroll view that reloads the page by calling
 * refreshData on the activity each time the user pulls.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareDetailPullRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	final WelfareDetailActivity welfareDetailActivity;

	WelfareDetailPullRefreshListener(WelfareDetailActivity welfareDetailActivity) {
		this.welfareDetailActivity = welfareDetailActivity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		welfareDetailActivity.refreshData();
	}

}
