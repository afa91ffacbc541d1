/*
 * Confirm button of the report dialog; pressing it calls submitReport on the report screen.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ReportConfirmListener implements android.content.DialogInterface.OnClickListener {

    final WCReportActivity activity;

    public void onClick(DialogInterface dialog, int which) {
        activity.submitReport();
    }

    ReportConfirmListener(WCReportActivity activity) {
        this.activity = activity;
    }
}
