/*
 * Cancel handler for dialogs of the shop album activity; onCancel is empty, so cancelling changes
 * no state.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class AlbumCancelListener implements android.content.DialogInterface.OnCancelListener {

	final WCShopManageAlbumActivity activity;

	public void onCancel(DialogInterface dialog) {
	}

	AlbumCancelListener(WCShopManageAlbumActivity activity) {
		this.activity = activity;
	}
}
