/*
 * Dialog button that sends the user from password recovery back to the welcome screen.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

class ForgetPwdLoginListener implements android.content.DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(owner.activity, WCWelcomeActivity.class);
        // CLEAR_TOP closes the activities above the welcome screen when one is already in the
        // task, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        owner.activity.startActivity(intent);
    }

    final WCWelcomeForgetPwdActivity.ForgetPwdDialog owner;

    ForgetPwdLoginListener(WCWelcomeForgetPwdActivity.ForgetPwdDialog owner) {
        this.owner = owner;
    }
}
