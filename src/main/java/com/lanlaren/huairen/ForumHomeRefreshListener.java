package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Both handlers stamp the pull label with forumData's last update time before loading.
 */
class ForumHomeRefreshListener implements PullToRefreshBase.f_2<ListView> {
    final ForumHomeActivity activity;

    ForumHomeRefreshListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(PullToRefreshBase<ListView> refreshView) {
        // The time is read before refresh() starts, so the label shows the previous load.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.forumData.getLastUpdateTime())
        );
        // Do work to refresh the list here.
        activity.refresh();
    }

    @Override
    public void b(PullToRefreshBase<ListView> refreshView) {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(activity.forumData.getLastUpdateTime()));
        // Same label update, then loadMore() instead of refresh().
        activity.loadMore();
    }
};
