/*
 * Scroll listener that asks ForumHomeActivity for the next page when the last row comes into view,
 * but only while forumData.hasPage() is true.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumHomeLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ForumHomeActivity activity;

    ForumHomeLoadMoreListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.forumData.hasPage()) {
            activity.loadMore();
        }
    }
}
