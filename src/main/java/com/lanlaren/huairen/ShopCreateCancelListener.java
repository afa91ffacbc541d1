/*
 * Dialog button handler that closes the shop creation screen by finishing ShopCreateActivity,
 * whatever button index it receives.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopCreateCancelListener implements DialogInterface.OnClickListener {
    final ShopCreateActivity activity;

    ShopCreateCancelListener(ShopCreateActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
