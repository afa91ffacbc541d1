/*
 * Exits the app when its dialog button is pressed, reaching the home activity through the
 * MainDialogHelper it was built with instead of holding the activity itself.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class MainExitDialogListener implements DialogInterface.OnClickListener {

    MainExitDialogListener(MainActivity.MainDialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    final MainActivity.MainDialogHelper dialogHelper;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.dialogHelper.activity.exitApp();
    }

}
