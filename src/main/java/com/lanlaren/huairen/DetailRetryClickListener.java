/*
 * Dialog button handler that calls toggleFavorite on the detail activity. It ignores which dialog
 * and button fired it.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DetailRetryClickListener implements DialogInterface.OnClickListener {
    final YellowPageDetailActivity activity;

    DetailRetryClickListener(YellowPageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.toggleFavorite();
    }
}
