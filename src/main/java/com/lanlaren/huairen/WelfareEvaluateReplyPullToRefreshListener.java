/*
 * Two-way pull handler for the reply list: each direction sets the header's last-updated label
 * from listData's update time, then either reloads the first page or loads the next one.
 */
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
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The time is read before any reload starts, so the label reports the previous fetch
		// rather than the current pull.
		String label = DateUtils.formatUpdateTime(welfareEvaluateReplyListActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// onPullDownToRefresh restarts from page one; onPullUpToRefresh below appends the next page of replies.
		welfareEvaluateReplyListActivity.reloadFirstPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatUpdateTime(welfareEvaluateReplyListActivity.listData.getUpdateTime());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		welfareEvaluateReplyListActivity.loadNextPage();
	}

}
