package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyFavoriteLoadMoreListener implements PullToRefreshBase.c_2 {
    final ForumMyFavoriteActivity activity;

    ForumMyFavoriteLoadMoreListener(ForumMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // Once favoriteData reports no more items, nothing is requested.
        if (activity.favoriteData.hasMore()) {
            activity.loadMore();
        }
    }
};
