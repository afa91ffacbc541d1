/*
 * Scroll listener that calls ForumMyFavoriteActivity.loadMore when the last row is visible, but
 * only while favoriteData.hasPage() reports another page.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyFavoriteLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ForumMyFavoriteActivity activity;

    ForumMyFavoriteLoadMoreListener(ForumMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.favoriteData.hasPage()) {
            activity.loadMore();
        }
    }
};
