/*
 * Dialog button handler that calls toggleFavorite on ForumDetailActivity; neither the dialog nor
 * the clicked button index is read.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ForumDetailDialogOkListener implements DialogInterface.OnClickListener {
    final ForumDetailActivity activity;

    ForumDetailDialogOkListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.toggleFavorite();
    }
};
