/*
 * Serves the two pull gestures on the application list, refreshing the header's last-updated label
 * from applyList before delegating: pulling down calls onRefresh, pulling up calls loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubEventMyApplyForMemberRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final ClubEventMyApplyForMemberActivity activity;

    ClubEventMyApplyForMemberRefreshListener(ClubEventMyApplyForMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.applyList.getUpdatedAt()));
        activity.onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.applyList.getUpdatedAt()));
        // Pull-up skips the hasMore check that the last-item listener applies.
        activity.loadMore();
    }

}
