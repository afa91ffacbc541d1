/*
 * Pull-to-refresh handler for the shop scroll view: each pull calls requestShopInfo on
 * ShopDetailActivity, leaving the pulled view alone.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ShopDetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    final ShopDetailActivity activity;

    ShopDetailRefreshListener(ShopDetailActivity act) {
        activity = act;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
        activity.requestShopInfo();
    }
}
