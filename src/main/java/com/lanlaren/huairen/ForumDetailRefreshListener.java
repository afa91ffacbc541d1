package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Both handlers first set the pull label to forumPage's last update time and then start loading.
 */
class ForumDetailRefreshListener implements PullToRefreshBase.f_2<ListView> {
    final ForumDetailActivity activity;

    ForumDetailRefreshListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(PullToRefreshBase<ListView> refreshView) {
        // The time is read before refresh() runs, so the label shows the previous load's time.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumPage.getLastUpdateTime()));
        activity.refresh();
    }

    @Override
    public void b(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumPage.getLastUpdateTime()));
        // Same label update, but loadMore() is called instead of refresh().
        activity.loadMore();
    }
}
