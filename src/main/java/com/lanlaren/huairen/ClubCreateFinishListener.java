/*
 * Dialog button handler that closes the create-club screen whichever button was pressed.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ClubCreateFinishListener implements DialogInterface.OnClickListener {
    final ClubCreateActivity activity;

    ClubCreateFinishListener(ClubCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
