/*
 * Dialog button handler that closes the item creation screen by finishing its activity; it saves
 * nothing itself.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {

	final ShopItemCreateActivity activity;

	ExitConfirmListener(ShopItemCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
