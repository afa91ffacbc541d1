/*
 * Dialog button handler that calls ShopDetailActivity.handleDialogAction; the button index is not
 * passed on.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopDetailDialogListener implements DialogInterface.OnClickListener {
    final ShopDetailActivity activity;

    ShopDetailDialogListener(ShopDetailActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleDialogAction();
    }
}
