/*
 * Click handler that closes the about-us screen by finishing the SettingsAboutUsActivity it was
 * built with.
 */
package com.lanlaren.huairen;

import android.view.View;

class AboutUsCloseListener implements View.OnClickListener {
    final SettingsAboutUsActivity activity;

    AboutUsCloseListener(SettingsAboutUsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
