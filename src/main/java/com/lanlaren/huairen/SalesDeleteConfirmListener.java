/*
 * Dialog button handler that runs deleteSales on the item creation screen when the user confirms.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class SalesDeleteConfirmListener implements DialogInterface.OnClickListener {

	final ShopItemCreateActivity activity;

	SalesDeleteConfirmListener(ShopItemCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteSales();
	}
}
