package com.lanlaren.huairen;

import android.view.View;

/**
 * Leaves the no-network state for the shop screen and calls setRefreshing() on the scroll view.
 */
class ShopDetailTabClickListener implements View.OnClickListener {
    final ShopDetailActivity activity;

    ShopDetailTabClickListener(ShopDetailActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.noNetLayout.setVisibility(View.GONE);
        // The scroll view is made visible before setRefreshing() is called on it.
        activity.refreshScrollView.setVisibility(View.VISIBLE);
        activity.refreshScrollView.setRefreshing();
    }
}
