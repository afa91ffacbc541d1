/*
 * When the member list reaches its last row and the member data reports more pages, calls the
 * activity's disableFilter, the same call a pull-up refresh makes.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MemberLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final ShopManageEmployeeActivity activity;

	MemberLoadMoreListener(ShopManageEmployeeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.memberData.hasPage()) {
			activity.disableFilter();
		}
	}
}
