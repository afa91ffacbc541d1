/*
 * Turns a tapped item in the create-club image dialog into an action on the screen: index 0 calls
 * takePhoto, index 1 calls pickPhoto, and any other index does nothing.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ClubCreateChoiceListener implements DialogInterface.OnClickListener {
    final ClubCreateActivity activity;

    ClubCreateChoiceListener(ClubCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.takePhoto();
                break;
            case 1:
                activity.pickPhoto();
                break;
            default:
                break;
        }
    }
}
