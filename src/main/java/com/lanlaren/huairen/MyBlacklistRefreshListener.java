/*
 * Pull-to-refresh handler for the blacklist, bound to the activity's blacklistData, whose update
 * time feeds the header label.
 */
package com.lanlaren.huairen;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.util.DateUtils;

/**
 * onPullDownToRefresh reloads from the start and onPullUpToRefresh loads the following entries.
 * Both refresh the label first.
 */
class MyBlacklistRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    MyBlacklistRefreshListener(MyBlacklistActivity activity) {
        this.activity = activity;
    }

    final MyBlacklistActivity activity;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // The label comes from the data's stored update time, so it shows when the list was last
        // fetched rather than when the pull happened.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(this.activity.blacklistData.getUpdateTime()));
        this.activity.reloadFromStart();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.formatUpdateTime(this.activity.blacklistData.getUpdateTime()));
        // Pulling up calls loadMore directly, without the hasPage check that
        // MyBlacklistLoadMoreListener applies.
        this.activity.loadMore();
    }

}
