/*
 * Confirm button that sets isDeleting to false before calling submitNotice, so the flag already
 * holds false while that call runs.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class NoticeDisableListener implements android.content.DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        activity.isDeleting = false;
        activity.submitNotice();
    }

    final WCShopNoticeManageActivity activity;

    NoticeDisableListener(WCShopNoticeManageActivity activity) {
        this.activity = activity;
    }
}
