/*
 * Pull-to-refresh handler for ForumDetailActivity: pulling down calls refresh, and pulling up
 * calls loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumDetailRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ForumDetailActivity activity;

    ForumDetailRefreshListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label is set from forumPage's stored update time before the new request starts, so
        // it shows when the previous load happened.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumPage.getUpdateTime()));
        activity.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumPage.getUpdateTime()));
        // Unlike ForumDetailLoadMoreListener, this path does not check forumPage.hasPage() before
        // loading.
        activity.loadMore();
    }
}
