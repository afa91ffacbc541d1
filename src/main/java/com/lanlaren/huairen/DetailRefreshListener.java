/*
 * Pull-to-refresh handler for the detail screen's scroll view. Every pull calls loadDetail on the
 * owning activity and does nothing else.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    final YellowPageDetailActivity activity;

    DetailRefreshListener(YellowPageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        activity.loadDetail();
    }
}
