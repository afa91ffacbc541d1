/*
 * Calls showAllPages when the per-user list's last row becomes visible, but only while pageData
 * reports more data.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final YellowPageMyListActivity activity;

    MyListLoadMoreListener(YellowPageMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.pageData.hasMore()) {
            activity.showAllPages();
        }
    }
}
