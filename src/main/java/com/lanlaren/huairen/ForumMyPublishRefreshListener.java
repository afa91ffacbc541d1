/*
 * Pull-to-refresh handler for ForumMyPublishActivity: pulling down calls refreshFromStart, and
 * pulling up calls loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyPublishRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ForumMyPublishActivity activity;

    ForumMyPublishRefreshListener(ForumMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label uses forumData's stored update time, read before the reload starts, so it
        // shows the previous fetch.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getUpdateTime()));
        activity.refreshFromStart();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getUpdateTime()));
        // Pulling up requests the next page without the hasPage() check used by
        // ForumMyPublishLoadMoreListener.
        activity.loadMore();
    }
};
