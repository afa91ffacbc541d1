/*
 * Button handler for a dialog raised from the item upload callback. It opens the contact-us screen
 * from the callback's activity with isSetToTop set to false.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

class ServerWarningListener implements DialogInterface.OnClickListener {

	final ShopItemCreateActivity.ItemUploadCallback callback;

	ServerWarningListener(ShopItemCreateActivity.ItemUploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(callback.activity, ContactUsActivity.class);
		intent.putExtra("isSetToTop", false);// 是否置顶
		callback.activity.startActivity(intent);
	}
}
