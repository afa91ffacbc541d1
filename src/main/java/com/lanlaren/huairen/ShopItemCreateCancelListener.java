/*
 * Dialog button handler that calls ShopItemCreateActivity.createItem, whichever button index
 * arrives.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopItemCreateCancelListener implements DialogInterface.OnClickListener {
    final ShopItemCreateActivity activity;

    ShopItemCreateCancelListener(ShopItemCreateActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.createItem();
    }
}
