/*
 * When the home progress dialog is cancelled, it cancels the running load task and dismisses the
 * dialog.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class MainProgressCancelListener implements DialogInterface.OnCancelListener {

    MainProgressCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Either field may be null, and each null one is skipped on its own.
        if (this.activity.loadTask != null) {
            this.activity.loadTask.cancel(true);
        }
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }
    }
}
