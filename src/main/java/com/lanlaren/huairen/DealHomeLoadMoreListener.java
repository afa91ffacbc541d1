/*
 * When the list's last item becomes visible, loads the next page, but only while dealList reports
 * hasMore.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DealHomeLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final DealHomeActivity activity;

    DealHomeLoadMoreListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.dealList.hasMore())
            activity.loadMore();
    }
}
