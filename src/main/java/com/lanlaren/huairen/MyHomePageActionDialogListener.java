/*
 * Handles the choice in the profile menu dialog. It dismisses the dialog first. On one's own
 * profile it opens the blacklist; on anyone else's it adds that user to or removes them from the
 * blacklist.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class MyHomePageActionDialogListener implements DialogInterface.OnClickListener {

    MyHomePageActionDialogListener(MyHomePageActivity activity) {
        this.activity = activity;
    }

    final MyHomePageActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        if (this.activity.isSelf()) {
            this.activity.openBlacklist();
            return;
        }

        // 对方
        // 1. 增加黑名单，2，取消黑名单
        if (this.activity.user.getIsInMyBlacklist() > 0) {
            // Any value of getIsInMyBlacklist above 0 counts as already blacklisted, so this
            // branch removes the user; 0 or below adds them.
            this.activity.removeSelfFromBlacklist();
        } else {
            this.activity.addSelfToBlacklist();
        }
    }

}
