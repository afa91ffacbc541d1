/*
 * Dialog button handler that closes the deal-creation screen by finishing its activity, whichever
 * button index it receives.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DealCreateCancelListener implements DialogInterface.OnClickListener {

    final DealCreateActivity activity;

    DealCreateCancelListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
