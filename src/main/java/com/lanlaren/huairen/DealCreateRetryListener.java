/*
 * Dialog button handler that calls onCreateSuccess on the creating activity, reached through the
 * activity field of the CreateDealCallback it was built with. It does this whatever button index
 * it receives.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DealCreateRetryListener implements DialogInterface.OnClickListener {

    final DealCreateActivity.CreateDealCallback parent;

    DealCreateRetryListener(DealCreateActivity.CreateDealCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.activity.onCreateSuccess();
    }
}
