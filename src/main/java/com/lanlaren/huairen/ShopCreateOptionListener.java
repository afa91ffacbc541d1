/*
 * Handles the photo source dialog: choice 0 calls takePhoto, choice 1 calls pickPhoto, and any
 * other index does nothing.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopCreateOptionListener implements DialogInterface.OnClickListener {
    final ShopCreateActivity activity;

    ShopCreateOptionListener(ShopCreateActivity act) {
        activity = act;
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
        }
    }
}
