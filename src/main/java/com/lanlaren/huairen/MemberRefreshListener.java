/*
 * Pull-to-refresh handler for the member list. In both directions it first sets the loading
 * header's last-updated label from the member data's update time. Pulling down then calls
 * enableFilter and pulling up calls disableFilter on the activity, the same call
 * MemberLoadMoreListener makes.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MemberRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final ShopManageEmployeeActivity activity;

	MemberRefreshListener(ShopManageEmployeeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.memberData.getUpdateTime()));
		activity.enableFilter();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.formatUpdateTime(activity.memberData.getUpdateTime()));
		activity.disableFilter();
	}
}
