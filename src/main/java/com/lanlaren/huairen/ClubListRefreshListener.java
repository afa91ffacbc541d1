/*
 * Handles pull gestures on the club list. The header's last-updated label is set from
 * clubData.getUpdatedAt(), then pulling down calls reloadFromFirstPage and pulling up calls
 * loadNextPage.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import app.util.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final ClubListActivity activity;

    ClubListRefreshListener(ClubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.clubData.getUpdatedAt()));
        activity.reloadFromFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 上拉
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(activity.clubData.getUpdatedAt()));
        // Pull-up requests the next page without the hasMore guard the last-item listener uses.
        activity.loadNextPage();
    }

}
