/*
 * Connects both pull directions of the favorites PullToRefresh list to the activity's two loaders.
 * Before each reload, the loading header's last-updated label is set from favoriteData's stored
 * time through DateUtils.formatUpdateTime.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull gestures on the favorites list.
 */
class YellowPageFavoriteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final YellowPageMyFavoriteActivity activity;

    YellowPageFavoriteRefreshListener(YellowPageMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label shows the previous update time before the reload.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getUpdatedAt()));
        // Pull down calls showFavoritesOnly; pull up calls showAllFavorites.
        activity.showFavoritesOnly();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // This is the same label step as in the pull-down case, so both headers show the same time
        // text.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.favoriteData.getUpdatedAt()));
        activity.showAllFavorites();
    }
}
