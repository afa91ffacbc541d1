/*
 * Loads the next page of the category list when its last row becomes visible. It does this only
 * while listData reports more pages.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final YellowPageListActivity activity;

    ListLoadMoreListener(YellowPageListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.listData.hasMore()) {
            activity.loadNextPage();
        }
    }
}
