/*
 * When the last list item scrolls into view, asks the club detail screen to load more through
 * setFilterAll, but only while the club reports more items.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubDetailLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ClubDetailActivity activity;

    ClubDetailLoadMoreListener(ClubDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        boolean hasMore = activity.club.hasMore();
        if (hasMore) {
            activity.setFilterAll();
        }
    }
}
