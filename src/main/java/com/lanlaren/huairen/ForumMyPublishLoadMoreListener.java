package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyPublishLoadMoreListener implements PullToRefreshBase.c_2 {
    final ForumMyPublishActivity activity;

    ForumMyPublishLoadMoreListener(ForumMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // Once forumData reports no more items, nothing is requested.
        if (activity.forumData.hasMore()) {
            activity.loadMore();
        }
    }
};
