/*
 * When the list's last row becomes visible, loads the next page of visitors, but only while
 * visitorData reports a from id.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class VisitorsLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final MyVisitorsActivity activity;

    VisitorsLoadMoreListener(MyVisitorsActivity act) {
        activity = act;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.visitorData.hasFromId()) {
            activity.loadMore();
        }
    }
}
