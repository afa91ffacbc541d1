/*
 * Confirms a home-screen dialog by exiting the app through the activity; which button was pressed
 * is ignored.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class MainDialogOkListener implements DialogInterface.OnClickListener {

    MainDialogOkListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.exitApp();
    }

}
