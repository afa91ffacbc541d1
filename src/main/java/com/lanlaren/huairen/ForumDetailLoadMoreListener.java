package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumDetailLoadMoreListener implements PullToRefreshBase.c_2 {
    final ForumDetailActivity activity;

    ForumDetailLoadMoreListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // No request is made once forumPage reports that it has no more items.
        if (activity.forumPage.hasMore()) {
            activity.loadMore();
        }
    }
}
