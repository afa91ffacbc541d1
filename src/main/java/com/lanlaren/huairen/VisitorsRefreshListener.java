/*
 * Two-way pull handler for the visitor list: pulling down refreshes from the start, pulling up
 * loads more, and both first stamp the loading header with visitorData's update time.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class VisitorsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final MyVisitorsActivity activity;

    VisitorsRefreshListener(MyVisitorsActivity act) {
        activity = act;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The label is set from the time visitorData holds when the pull starts, before the
        // refresh is requested.
        listViewPullToRefreshBase.getLoadingLayoutProxy()
                .setLastUpdatedLabel(
                        DateUtils.formatUpdateTime(activity.visitorData
                                .getUpdateTime()));

        // 加载最新的数据
        activity.refreshFromStart();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        listViewPullToRefreshBase.getLoadingLayoutProxy()
                .setLastUpdatedLabel(
                        DateUtils.formatUpdateTime(activity.visitorData
                                .getUpdateTime()));

        // Unlike VisitorsLoadMoreListener, this path calls loadMore without checking hasFromId
        // first.
        activity.loadMore();
    }
}
