/*
 * Dialog button handler that cancels the dialog it is attached to, leaving SettingsActivity open
 * and unchanged.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class SettingsDialogCancelListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsDialogCancelListener(SettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
