/*
 * Dialog button handler that calls toggleSupport on ForumDetailActivity, ignoring which button was
 * pressed.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ForumDetailDialogReloadListener implements DialogInterface.OnClickListener {
    final ForumDetailActivity activity;

    ForumDetailDialogReloadListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.toggleSupport();
    }
};
