/*
 * Sets isDeleting to true, then submits the notice, so the flag is already true when submitNotice
 * runs.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class NoticeEnableListener implements android.content.DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        activity.isDeleting = true;
        activity.submitNotice();
    }

    final WCShopNoticeManageActivity activity;

    NoticeEnableListener(WCShopNoticeManageActivity activity) {
        this.activity = activity;
    }
}
