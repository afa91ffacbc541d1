/*
 * Dialog button handler that sends the shop update by passing the Bundle given at construction to
 * ShopCreateActivity.postUpdate.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class ShopCreateSaveListener implements DialogInterface.OnClickListener {
    final ShopCreateActivity activity;
    private final Bundle bundle;

    ShopCreateSaveListener(ShopCreateActivity act, Bundle extras) {
        activity = act;
        bundle = extras;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.postUpdate(bundle);
    }
}
