/*
 * Back button handler that finishes the activity from ForumMyPublishActivity.getActivity(),
 * ignoring taps that FastClickUtils flags as too fast.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class ForumMyPublishBackListener implements View.OnClickListener {
    final ForumMyPublishActivity activity;

    ForumMyPublishBackListener(ForumMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            activity.getActivity().finish();
        }
    }
}
