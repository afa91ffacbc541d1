/*
 * Requests the following page of blacklist entries once the last row becomes visible, but only
 * while the blacklist data reports another page.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MyBlacklistLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    MyBlacklistLoadMoreListener(MyBlacklistActivity activity) {
        this.activity = activity;
    }

    final MyBlacklistActivity activity;

    @Override
    public void onLastItemVisible()
    {
        if (this.activity.blacklistData.hasPage()) {
            this.activity.loadMore();
        }
    }
}
