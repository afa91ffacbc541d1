/*
 * Back button on the registration screen; a tap finishes that activity.
 */
package com.lanlaren.huairen;

import android.view.View;

class RegisterBackListener implements View.OnClickListener {

    final WCWelcomeRegisterActivity activity;

    public void onClick(View v) {
        activity.finish();
    }

    RegisterBackListener(WCWelcomeRegisterActivity activity) {
        this.activity = activity;
    }
}
