/*
 * Pull-to-refresh handler for the recommendation list: pulling down reloads the first page and
 * pulling up loads the next one.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.util.DateUtils;

class ItemRecommendRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    ItemRecommendRefreshListener(final ItemRecommendActivity activity) {
        this.activity = activity;
    }

    final ItemRecommendActivity activity;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // The label is taken from the data's stored update time, so it shows when the list was
        // last fetched rather than the moment of the pull; both directions set it before loading.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.recommendData.getUpdateTime()));
        this.activity.reloadFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.recommendData.getUpdateTime()));
        this.activity.loadNextPage();
    }

}
