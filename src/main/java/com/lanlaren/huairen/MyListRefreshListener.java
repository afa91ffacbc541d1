/*
 * Handles both pull directions of the per-user list. Pulling down calls showMyPagesOnly; pulling
 * up calls showAllPages.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final YellowPageMyListActivity activity;

    MyListRefreshListener(YellowPageMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label is set from pageData's stored update time before the activity call, so it
        // shows the previous fetch time.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.pageData.getUpdatedAt()));
        activity.showMyPagesOnly();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.pageData.getUpdatedAt()));
        activity.showAllPages();
    }
}
