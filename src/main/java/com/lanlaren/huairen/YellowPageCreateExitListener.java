/*
 * Finishes the given YellowPageCreateActivity when any button this listener is set on is pressed;
 * the which argument is ignored, so every such button closes the screen.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

/**
 * Closes the create screen from a dialog button.
 */
class YellowPageCreateExitListener implements DialogInterface.OnClickListener {
    final YellowPageCreateActivity activity;

    YellowPageCreateExitListener(YellowPageCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
