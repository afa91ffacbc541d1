/*
 * When the list's last row becomes visible, loads the next page of score details, but only while
 * scoreData reports a last-from id.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ScoreDetailLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final MyScoreDetailActivity activity;

    ScoreDetailLoadMoreListener(MyScoreDetailActivity act) {
        activity = act;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.scoreData.hasLastFromId()) {
            activity.loadMore();
        }
    }
}
