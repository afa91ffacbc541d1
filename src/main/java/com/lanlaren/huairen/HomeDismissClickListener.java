/*
 * Closes the home screen's popup menu on any click it receives.
 */
package com.lanlaren.huairen;

import android.view.View;

class HomeDismissClickListener implements View.OnClickListener {
    final YellowPageHomeActivity activity;

    HomeDismissClickListener(YellowPageHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupMenu.dismiss();
    }
}
