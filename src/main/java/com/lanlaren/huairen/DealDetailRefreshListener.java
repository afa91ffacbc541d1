package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Every pull on the detail ScrollView requests the deal again (recordView); nothing is checked here.
 */
class DealDetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

    final DealDetailActivity activity;

    DealDetailRefreshListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    // pull to refresh the deal detail
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> scrollViewPullToRefreshBase) {
        activity.recordView();
    }
}
