/*
 * Calls loadMore on the search screen when its last row becomes visible, but only while model
 * reports more results.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class SearchLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final YellowPageSearchForKeyActivity activity;

    SearchLoadMoreListener(YellowPageSearchForKeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.model.hasMore()) {
            activity.loadMore();
        }
    }
}
