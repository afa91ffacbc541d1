/*
 * Scroll listener that asks ForumDetailActivity for the next page of forumPage when the last list
 * row becomes visible.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumDetailLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ForumDetailActivity activity;

    ForumDetailLoadMoreListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // Once forumPage.hasPage() is false, reaching the end of the list makes no request.
        if (activity.forumPage.hasPage()) {
            activity.loadMore();
        }
    }
}
