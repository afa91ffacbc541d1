/*
 * Dialog button handler that calls ShopDetailActivity.handleConfirm, whichever button index it
 * receives.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopDetailDialogConfirmListener implements DialogInterface.OnClickListener {
    final ShopDetailActivity activity;

    ShopDetailDialogConfirmListener(ShopDetailActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.handleConfirm();
    }
}
