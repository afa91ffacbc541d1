/*
 * Handles pull gestures on the waiting-member list. Both first set the header's last-updated text
 * from members.getUpdatedAt(), then pulling down calls refreshList and pulling up calls loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubEventWaitingForPassMemberRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final ClubEventWaitingForPassMemberActivity activity;

    ClubEventWaitingForPassMemberRefreshListener(ClubEventWaitingForPassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.members.getUpdatedAt()));
        activity.refreshList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.members.getUpdatedAt()));
        // There is no hasMore guard here, unlike the last-item listener, so a pull-up always asks
        // for another page.
        activity.loadMore();
    }

}
