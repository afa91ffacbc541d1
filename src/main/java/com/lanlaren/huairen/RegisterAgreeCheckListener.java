/*
 * Makes the register button usable only while the agreement box is checked, enabling or disabling
 * it on every toggle.
 */
package com.lanlaren.huairen;

import android.widget.CompoundButton;

class RegisterAgreeCheckListener implements CompoundButton.OnCheckedChangeListener {

    final WCWelcomeRegisterActivity activity;

    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        activity.registerButton.setEnabled(checked);
    }

    RegisterAgreeCheckListener(WCWelcomeRegisterActivity activity) {
        this.activity = activity;
    }
}
