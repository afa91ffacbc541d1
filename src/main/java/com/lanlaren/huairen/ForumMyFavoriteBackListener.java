/*
 * Back button handler that finishes the activity from ForumMyFavoriteActivity.getActivity(),
 * skipping taps that FastClickUtils reports as too fast.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class ForumMyFavoriteBackListener implements View.OnClickListener {
    final ForumMyFavoriteActivity activity;

    ForumMyFavoriteBackListener(ForumMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            activity.getActivity().finish();
        }
    }
}
