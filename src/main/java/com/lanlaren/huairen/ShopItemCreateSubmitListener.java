/*
 * Dialog button handler that calls ShopItemCreateActivity.updateItem, ignoring which button index
 * was pressed.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopItemCreateSubmitListener implements DialogInterface.OnClickListener {
    final ShopItemCreateActivity activity;

    ShopItemCreateSubmitListener(ShopItemCreateActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.updateItem();
    }
}
