/*
 * Handles both pull directions of the category list. Pulling down reloads the first page; pulling
 * up loads the next page.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final YellowPageListActivity activity;

    ListRefreshListener(YellowPageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label uses listData's stored update time, read before the request starts, so it
        // shows when the data was last fetched.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.listData.getUpdatedAt()));
        activity.reloadFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.listData.getUpdatedAt()));
        activity.loadNextPage();
    }
}
