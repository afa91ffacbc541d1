/*
 * Loads the next page of recommendations when the list's last row scrolls into view, but only
 * while the data reports another page.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ItemRecommendLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    ItemRecommendLoadMoreListener(final ItemRecommendActivity activity) {
        this.activity = activity;
    }

    final ItemRecommendActivity activity;

    @Override
    public void onLastItemVisible()
    {
        if (this.activity.recommendData.hasPage()) {
            this.activity.loadNextPage();
        }
    }

}
