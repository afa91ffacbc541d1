/*
 * Cancel handler for a dialog owned by ShopInfoTask; cancelling finishes the ShopIdentifyActivity
 * reached through that task.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ShopIdentifyCancelListener implements DialogInterface.OnCancelListener {
    final ShopIdentifyActivity.ShopInfoTask owner;

    ShopIdentifyCancelListener(ShopIdentifyActivity.ShopInfoTask task) {
        owner = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.activity.finish();
    }
}
