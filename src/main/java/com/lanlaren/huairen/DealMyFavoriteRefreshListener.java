/*
 * Pull-to-refresh handler for the favourites list. Pulling down reloads the first page, and
 * pulling up loads the next page.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.util.DateUtils;

class DealMyFavoriteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final DealMyFavoriteActivity activity;

    DealMyFavoriteRefreshListener(DealMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The label uses favoriteData.getUpdatedAt as it stands before the reload starts, so it
        // shows the time of the previous load.
        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getUpdatedAt()));
        activity.reloadFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getUpdatedAt()));
        // Same label rule as a pull-down, but followed by fetching the following page.
        activity.loadNextPage();
    }
}
