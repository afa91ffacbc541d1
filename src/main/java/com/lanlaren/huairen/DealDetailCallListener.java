/*
 * Handles a dialog item tap by dialing the deal's contact number. ACTION_DIAL opens the dialer
 * with the number filled in and leaves placing the call to the user.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The contact dialog lists "person:phone" as its one item; tapping it opens the dialer with the
 * deal's phone number.
 */
class DealDetailCallListener implements DialogInterface.OnClickListener {

    final DealDetailActivity activity;

    DealDetailCallListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any other which value, including button codes, does nothing.
        if (which == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // The number is read from the activity's deal at tap time, not when the listener is
            // built.
            intent.setData(Uri.parse("tel:" + activity.deal.getDealPhone()));
            activity.startActivity(intent);
        }
    }
}
