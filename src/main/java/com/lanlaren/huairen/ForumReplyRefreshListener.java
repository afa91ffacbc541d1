/*
 * Pull-to-refresh handler for ForumReplyActivity: pulling down calls reloadFirstPage, and pulling
 * up calls loadNextPage.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumReplyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ForumReplyActivity activity;

    ForumReplyRefreshListener(ForumReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label uses pager's stored update time from before this reload, so it shows the
        // previous fetch.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.pager.getUpdateTime()));
        activity.reloadFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.pager.getUpdateTime()));
        // The next page is requested without first checking whether another page exists.
        activity.loadNextPage();
    }
}
