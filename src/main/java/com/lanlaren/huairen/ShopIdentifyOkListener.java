/*
 * OK button handler for a CreateShopCallback dialog; clicking finishes the ShopIdentifyActivity
 * reached through that callback.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopIdentifyOkListener implements DialogInterface.OnClickListener {
    final ShopIdentifyActivity.CreateShopCallback owner;

    ShopIdentifyOkListener(ShopIdentifyActivity.CreateShopCallback callback) {
        owner = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }
}
