/*
 * Back button on the forgot-password screen; a tap finishes that activity.
 */
package com.lanlaren.huairen;

import android.view.View;

class ForgetPwdBackListener implements View.OnClickListener {

    final WCWelcomeForgetPwdActivity activity;

    public void onClick(View v) {
        activity.finish();
    }

    ForgetPwdBackListener(WCWelcomeForgetPwdActivity activity) {
        this.activity = activity;
    }
}
