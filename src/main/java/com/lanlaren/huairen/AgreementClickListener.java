/*
 * Click handler that asks SettingsAgreementActivity to load the agreement again by calling its
 * loadAgreement method.
 */
package com.lanlaren.huairen;

import android.view.View;

class AgreementClickListener implements View.OnClickListener {
    final SettingsAgreementActivity activity;

    AgreementClickListener(SettingsAgreementActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.loadAgreement();
    }
}
