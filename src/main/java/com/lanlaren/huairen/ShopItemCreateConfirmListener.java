/*
 * Dialog button handler that calls ShopItemCreateActivity.updateSales, ignoring which button index
 * was pressed.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopItemCreateConfirmListener implements DialogInterface.OnClickListener {
    final ShopItemCreateActivity activity;

    ShopItemCreateConfirmListener(ShopItemCreateActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateSales();
    }
}
