/*
 * Pull-to-refresh handler for the favorites list: pulling down calls refresh, and pulling up calls
 * loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyFavoriteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ForumMyFavoriteActivity activity;

    ForumMyFavoriteRefreshListener(ForumMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label shows favoriteData's stored update time, read before the new request, so it
        // reflects the previous load.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getUpdateTime()));
        activity.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getUpdateTime()));
        // Pulling up loads the next page without checking hasPage(), unlike
        // ForumMyFavoriteLoadMoreListener.
        activity.loadMore();
    }
};
