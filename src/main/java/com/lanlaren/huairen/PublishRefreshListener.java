/*
 * Handles both pull directions of the my-posts list. Pulling down calls refreshFromStart; pulling
 * up calls loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PublishRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final YellowPageMyPublishActivity activity;

    PublishRefreshListener(YellowPageMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label uses model's stored update time, read before the new request, so it shows when
        // the list was last fetched.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.model.getUpdatedAt()));
        activity.refreshFromStart();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.model.getUpdatedAt()));
        activity.loadMore();
    }
}
