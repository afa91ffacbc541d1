/*
 * Pull-to-refresh handler for ForumMyListActivity: pulling down calls refreshFromStart, and
 * pulling up calls loadMore.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumMyListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ForumMyListActivity activity;

    ForumMyListRefreshListener(ForumMyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label is set from forumData's stored update time before reloading, so it shows when
        // the list was last fetched.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.forumData.getUpdateTime()));
        // Do work to refresh the list here.
        activity.refreshFromStart();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.forumData.getUpdateTime()));
        // The same label update comes before the next-page load; no hasPage() check is made on
        // this path.
        activity.loadMore();
    }
}
