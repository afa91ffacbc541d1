/*
 * Dialog button handler that asks the item detail screen to flip its support state through
 * toggleSupport.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ToggleSupportListener implements DialogInterface.OnClickListener {

	final ShopItemDetailActivity activity;

	ToggleSupportListener(ShopItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.toggleSupport();
	}
}
