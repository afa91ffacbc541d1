/*
 * Pull-to-refresh handler for the my-welfare detail scroll view that reloads the page by calling
 * refreshData on the activity whenever the user pulls.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WelfareMyDetailPullRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

	final WelfareMyDetailActivity welfareMyDetailActivity;

	WelfareMyDetailPullRefreshListener(WelfareMyDetailActivity welfareMyDetailActivity) {
		this.welfareMyDetailActivity = welfareMyDetailActivity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		welfareMyDetailActivity.refreshData();
	}

}
