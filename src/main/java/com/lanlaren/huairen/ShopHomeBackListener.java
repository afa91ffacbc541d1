/*
 * Back button handler that finishes ShopHomeActivity, ignoring clicks FastClickUtils treats as too
 * fast.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class ShopHomeBackListener implements View.OnClickListener {
    final ShopHomeActivity activity;

    ShopHomeBackListener(ShopHomeActivity pb) {
        activity = pb;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            activity.finish();
        }
    }
}
