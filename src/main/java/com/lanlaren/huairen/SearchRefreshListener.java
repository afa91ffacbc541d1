/*
 * Handles both pull directions of the search result list. Pulling down calls refreshFromStart;
 * pulling up calls loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class SearchRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final YellowPageSearchForKeyActivity activity;

    SearchRefreshListener(YellowPageSearchForKeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label shows model's stored update time, read before the request, so it reflects the
        // previous fetch.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.model.getUpdatedAt()));
        activity.refreshFromStart();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.model.getUpdatedAt()));
        activity.loadMore();
    }
}
