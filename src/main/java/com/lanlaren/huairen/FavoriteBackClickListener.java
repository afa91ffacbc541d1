/*
 * Back button for the favorites tab. It finishes the host activity returned by getActivity, but
 * ignores clicks for which FastClickUtils.isFastClick returns true.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class FavoriteBackClickListener implements View.OnClickListener {
    final YellowPageMyFavoriteActivity activity;

    FavoriteBackClickListener(YellowPageMyFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!FastClickUtils.isFastClick()) {
            activity.getActivity().finish();
        }
    }
}
