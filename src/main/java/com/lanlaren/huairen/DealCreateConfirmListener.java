/*
 * Dialog button handler that submits the deal by passing the Bundle held since construction to the
 * activity's postDeal, ignoring the button index.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class DealCreateConfirmListener implements DialogInterface.OnClickListener {

    final DealCreateActivity activity;
    private final Bundle bundle;

    DealCreateConfirmListener(DealCreateActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.postDeal(bundle);
    }
}
