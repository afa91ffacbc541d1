package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Both handlers set the pull label from favoriteData's last update time, which is read before the
 * new load starts.
 */
class ForumMyFavoriteRefreshListener implements PullToRefreshBase.f_2<ListView> {
    final ForumMyFavoriteActivity activity;

    ForumMyFavoriteRefreshListener(ForumMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getLastUpdateTime()));
        activity.refresh();
    }

    @Override
    public void b(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getLastUpdateTime()));
        // Same label update, then loadMore() instead of refresh().
        activity.loadMore();
    }
};
