/*
 * Click handler that closes the QR scan text result screen by finishing QRScanTextResultActivity.
 */
package com.lanlaren.huairen;

import android.view.View;

class QRScanResultCloseListener implements View.OnClickListener {
    final QRScanTextResultActivity activity;

    QRScanResultCloseListener(QRScanTextResultActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
