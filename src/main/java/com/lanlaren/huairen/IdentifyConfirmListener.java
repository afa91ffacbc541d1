/*
 * Pressing the button of the submit callback's dialog closes the identify screen behind it.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class IdentifyConfirmListener implements android.content.DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }

    final WCUserIdentifyActivity.IdentifySubmitCallback owner;

    IdentifyConfirmListener(WCUserIdentifyActivity.IdentifySubmitCallback owner) {
        this.owner = owner;
    }
}
