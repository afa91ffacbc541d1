/*
 * Click handler that closes the agreement screen by finishing the SettingsAgreementActivity passed
 * to its constructor.
 */
package com.lanlaren.huairen;

import android.view.View;

class AgreementCloseListener implements View.OnClickListener {
    final SettingsAgreementActivity activity;

    AgreementCloseListener(SettingsAgreementActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
