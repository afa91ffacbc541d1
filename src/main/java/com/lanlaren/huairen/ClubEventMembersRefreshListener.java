/*
 * Handles both pull gestures on the event member list. Each first stamps the loading header with
 * the list's last update time, then pulling down calls onRefresh and pulling up calls loadMore on
 * the activity.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubEventMembersRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final ClubEventMembersActivity activity;

    ClubEventMembersRefreshListener(ClubEventMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.memberList.getUpdatedAt()));
        // Unlike the last-item listener, pull-up loads without checking hasMore.
        activity.onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.memberList.getUpdatedAt()));
        activity.loadMore();
    }

}
