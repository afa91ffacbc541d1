/*
 * Asks for the next page of clubs when the last row becomes visible, but only while
 * clubData.hasMore() is true.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final ClubListActivity activity;

    ClubListLoadMoreListener(ClubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.clubData.hasMore()) {
            activity.loadNextPage();
        }
    }

}
