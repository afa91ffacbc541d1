/*
 * Dialog button handler that passes the bundle captured at construction to
 * YellowPageCreateActivity.requestUpdate. It ignores which button was pressed.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
    final YellowPageCreateActivity activity;
    private final Bundle bundle;

    UpdateConfirmListener(YellowPageCreateActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestUpdate(bundle);
    }
}
