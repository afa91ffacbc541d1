/*
 * Back button for the deal home fragment. It finishes the host activity through getActivity(),
 * unless FastClickUtils reports the click as too fast.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class DealHomeBackClickListener implements View.OnClickListener {

    final DealHomeActivity activity;

    DealHomeBackClickListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!FastClickUtils.isFastClick()) {
            activity.getActivity().finish();
        }
    }
}
