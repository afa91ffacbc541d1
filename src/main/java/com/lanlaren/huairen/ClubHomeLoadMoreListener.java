/*
 * Loads the next page of club posts when the last row shows, but only while clubData.hasPage()
 * returns true.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubHomeLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final ClubHomeActivity activity;

    ClubHomeLoadMoreListener(ClubHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.clubData.hasPage()) {
            activity.loadNextPage();
        }
    }

}
