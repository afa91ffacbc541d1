/*
 * Cancelling the ViewIdentityTask dialog closes the whole identify screen rather than leaving it
 * open.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class IdentifyCancelListener implements android.content.DialogInterface.OnCancelListener {

    public void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }

    final WCUserIdentifyActivity.ViewIdentityTask owner;

    IdentifyCancelListener(WCUserIdentifyActivity.ViewIdentityTask owner) {
        this.owner = owner;
    }
}
