package com.lanlaren.huairen;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.util.DateUtils;

/**
 * Handles both pull directions on the favorites list.
 */
class DealMyFavoriteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final DealMyFavoriteActivity activity;

    DealMyFavoriteRefreshListener(DealMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The label shows the time of the previous refresh, set before reloading the first page.
        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getLastRefreshDate()));
        activity.reloadFirstPage();
    }

    @Override
    public void b(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getLastRefreshDate()));
        // Pulling at the bottom appends the next page instead of reloading from the start.
        activity.loadNextPage();
    }
}
