package com.lanlaren.huairen;

import android.content.DialogInterface;

/**
 * Dialog button that reloads the deal through the activity.
 */
class DealDetailRetryListener implements DialogInterface.OnClickListener {

    final DealDetailActivity activity;

    DealDetailRetryListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.reload();
    }
}
