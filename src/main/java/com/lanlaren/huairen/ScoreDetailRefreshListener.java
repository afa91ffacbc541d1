/*
 * Two-way pull handler for the score detail list: pulling down reloads from the start, pulling up
 * loads more, and both first stamp the loading header with scoreData's update time.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ScoreDetailRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final MyScoreDetailActivity activity;

    ScoreDetailRefreshListener(MyScoreDetailActivity act) {
        activity = act;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        // The label is set from the time scoreData holds when the pull starts, before the reload
        // is requested.
        listViewPullToRefreshBase.getLoadingLayoutProxy()
                .setLastUpdatedLabel(
                        DateUtils.formatUpdateTime(activity.scoreData
                                .getUpdateTime()));

        // 加载最新的数据
        activity.reloadFromStart();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
        listViewPullToRefreshBase.getLoadingLayoutProxy()
                .setLastUpdatedLabel(
                        DateUtils.formatUpdateTime(activity.scoreData
                                .getUpdateTime()));

        // Unlike ScoreDetailLoadMoreListener, this path calls loadMore without checking
        // hasLastFromId first.
        activity.loadMore();
    }
}
