package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyListLoadMoreListener implements PullToRefreshBase.c_2 {
    final ForumMyListActivity activity;

    ForumMyListLoadMoreListener(ForumMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // Once forumData reports no more items, nothing is requested.
        if (activity.forumData.hasMore()) {
            activity.loadMore();
        }
    }
}
