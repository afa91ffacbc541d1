/*
 * Back button handler that finishes the activity returned by ForumHomeActivity.getActivity(),
 * unless the tap is flagged as a fast repeat.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class ForumHomeBackListener implements View.OnClickListener {
    final ForumHomeActivity activity;

    ForumHomeBackListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            activity.getActivity().finish();
        }
    }
};
