/*
 * Connects the list's last-item-visible event to the activity's favorites loader. hasMore is read
 * from favoriteData on every event, so once the data reports no further pages, the event no longer
 * triggers a load.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * At the last visible row, calls showAllFavorites, but only while more data exists.
 */
class YellowPageFavoriteLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final YellowPageMyFavoriteActivity activity;

    YellowPageFavoriteLoadMoreListener(YellowPageMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.favoriteData.hasMore()) {
            activity.showAllFavorites();
        }
    }
}
