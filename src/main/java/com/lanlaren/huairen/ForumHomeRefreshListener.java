/*
 * Pull-to-refresh handler for ForumHomeActivity: pulling down reloads through refresh, and pulling
 * up fetches the next page through loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumHomeRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ForumHomeActivity activity;

    ForumHomeRefreshListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The last-updated label is filled from forumData's stored time before the new load, so it
        // reports the previous update, not this one.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.forumData.getUpdateTime())
        );
        // Do work to refresh the list here.
        activity.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getUpdateTime()));
        // This pull-up path calls loadMore without the hasPage() check that
        // ForumHomeLoadMoreListener applies.
        activity.loadMore();
    }
};
