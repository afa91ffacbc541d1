/*
 * Loads more of the user's clubs when the last row comes into view, guarded by
 * clubListData.hasPage() so nothing is fetched past the final page.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubMyListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final ClubMyListActivity activity;

    ClubMyListLoadMoreListener(ClubMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.clubListData.hasPage()) {
            activity.loadMoreList();
        }
    }

}
