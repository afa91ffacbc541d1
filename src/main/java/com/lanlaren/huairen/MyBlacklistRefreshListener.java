package com.lanlaren.huairen;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.util.DateUtils;

/**
 * a reloads from the start and b loads the following entries. Both refresh the label first.
 */
class MyBlacklistRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    MyBlacklistRefreshListener(MyBlacklistActivity activity) {
        this.activity = activity;
    }

    final MyBlacklistActivity activity;

    @Override
    public void a(PullToRefreshBase<ListView> refreshView)
    {
        // The label is set from the stored update date before reloading from the start.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.normalizeDate(this.activity.blacklistData.getLastUpdateDate()));
        this.activity.reloadFromStart();
    }

    @Override
    public void b(PullToRefreshBase<ListView> refreshView)
    {
        // The same label update happens before loading more.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                DateUtils.normalizeDate(this.activity.blacklistData.getLastUpdateDate()));
        this.activity.loadMore();
    }

}
