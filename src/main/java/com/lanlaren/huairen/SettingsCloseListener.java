/*
 * Click handler that closes the settings screen by finishing the SettingsActivity passed to its
 * constructor.
 */
package com.lanlaren.huairen;

import android.view.View;

class SettingsCloseListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsCloseListener(SettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
