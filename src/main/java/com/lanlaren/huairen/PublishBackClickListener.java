/*
 * Back button for the my-posts tab. It finishes the host activity from getActivity unless
 * FastClickUtils.isFastClick returns true.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class PublishBackClickListener implements View.OnClickListener {
    final YellowPageMyPublishActivity activity;

    PublishBackClickListener(YellowPageMyPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!FastClickUtils.isFastClick()) {
            activity.getActivity().finish();
        }
    }
}
