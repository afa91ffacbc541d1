/*
 * Back button for the home tab. It finishes the host activity from getActivity, except when
 * FastClickUtils.isFastClick returns true.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class HomeBackClickListener implements View.OnClickListener {
    final YellowPageHomeActivity activity;

    HomeBackClickListener(YellowPageHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!FastClickUtils.isFastClick()) {
            activity.getActivity().finish();
        }
    }
}
