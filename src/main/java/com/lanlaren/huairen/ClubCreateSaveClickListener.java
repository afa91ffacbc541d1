/*
 * Dialog button handler that passes the bundle captured at construction to
 * ClubCreateActivity.createClub. It ignores which button was pressed.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class ClubCreateSaveClickListener implements DialogInterface.OnClickListener {
    final ClubCreateActivity activity;
    private final Bundle bundle;

    ClubCreateSaveClickListener(ClubCreateActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.createClub(bundle);
    }
}
