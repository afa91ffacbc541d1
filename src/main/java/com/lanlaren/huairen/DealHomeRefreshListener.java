/*
 * Pull-to-refresh handler for the deal home list. Pulling down reloads the list through refresh,
 * and pulling up fetches the next page through loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.util.DateUtils;

class DealHomeRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final DealHomeActivity activity;

    DealHomeRefreshListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The last-updated label is set from dealList.getUpdatedAt before the request starts, so
        // it shows the time of the previous load, not this one.
        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.dealList.getUpdatedAt()));
        activity.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.dealList.getUpdatedAt()));
        // Same label rule as a pull-down, but followed by loading the next page.
        activity.loadMore();
    }
}
