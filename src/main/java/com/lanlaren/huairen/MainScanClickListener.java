/*
 * Opens the barcode scanner from home, but only for signed-in users; others get the login prompt.
 * There is no fast-click check here, so each tap that passes the login check launches the scanner.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.UserSession;
import com.zxing.activity.CaptureActivity;
import app.util.AppHelper;

class MainScanClickListener implements View.OnClickListener {

    MainScanClickListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(activity);
        } else {
            Intent intent = new Intent(this.activity, CaptureActivity.class);
            this.activity.startActivity(intent);
        }
    }

}
