/*
 * Scroll listener that asks ForumMyPublishActivity for the next page when the last row is visible,
 * only while forumData.hasPage() is true.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyPublishLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ForumMyPublishActivity activity;

    ForumMyPublishLoadMoreListener(ForumMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.forumData.hasPage()) {
            activity.loadMore();
        }
    }
};
