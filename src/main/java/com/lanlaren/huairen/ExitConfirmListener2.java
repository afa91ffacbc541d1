package com.lanlaren.huairen;

import android.content.DialogInterface;

/**
 * Closes the create screen from a dialog button.
 */
class ExitConfirmListener2 implements DialogInterface.OnClickListener {
    final YellowPageCreateActivity activity;

    ExitConfirmListener2(YellowPageCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
