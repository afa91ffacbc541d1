/*
 * Pull-to-refresh handler for the club detail list: both directions show the club's formatted
 * update time as the last-updated label, then a pull down calls setFilterJoined and a pull up
 * calls setFilterAll.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubDetailRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ClubDetailActivity activity;

    ClubDetailRefreshListener(ClubDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label is read before the refresh call, so it shows the time of the previous update.
        String label = DateUtils.formatUpdateTime(activity.club.getUpdatedAt());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.setFilterJoined();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label = DateUtils.formatUpdateTime(activity.club.getUpdatedAt());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        activity.setFilterAll();
    }
}
