/*
 * Dialog button handler that sends the stored bundle to YellowPageCreateActivity.requestCreate.
 * The bundle is fixed when the dialog is built, not read again on click.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class CreateConfirmListener implements DialogInterface.OnClickListener {
    final YellowPageCreateActivity activity;
    private final Bundle bundle;

    CreateConfirmListener(YellowPageCreateActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestCreate(bundle);
    }
}
