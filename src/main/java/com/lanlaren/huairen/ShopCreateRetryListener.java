/*
 * Dialog button handler that submits shop creation again by passing the Bundle given at
 * construction to ShopCreateActivity.postCreate.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class ShopCreateRetryListener implements DialogInterface.OnClickListener {
    final ShopCreateActivity activity;
    private final Bundle bundle;

    ShopCreateRetryListener(ShopCreateActivity act, Bundle extras) {
        activity = act;
        bundle = extras;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.postCreate(bundle);
    }
}
