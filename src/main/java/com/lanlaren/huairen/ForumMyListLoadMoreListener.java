/*
 * Scroll listener that asks ForumMyListActivity for the next page when the last row shows, but
 * only while forumData.hasPage() is true.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ForumMyListActivity activity;

    ForumMyListLoadMoreListener(ForumMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.forumData.hasPage()) {
            activity.loadMore();
        }
    }
}
