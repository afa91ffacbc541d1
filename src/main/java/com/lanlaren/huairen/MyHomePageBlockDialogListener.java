/*
 * Confirms a profile dialog by unfollowing the user shown, using the activity's user id at the
 * time of the click.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class MyHomePageBlockDialogListener implements DialogInterface.OnClickListener {

    MyHomePageBlockDialogListener(MyHomePageActivity activity) {
        this.activity = activity;
    }

    final MyHomePageActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.unfollow(this.activity.user.getId());
    }

}
