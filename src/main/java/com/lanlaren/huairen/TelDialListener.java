/*
 * Handles a choice from a list of phone numbers by opening the dialer with the chosen number;
 * ACTION_DIAL only fills in the number and places no call.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class TelDialListener implements DialogInterface.OnClickListener {

	final ShopItemDetailActivity activity;
	private final String[] phoneNumbers;

	TelDialListener(ShopItemDetailActivity activity, String[] phoneNumbers) {
		this.activity = activity;
		this.phoneNumbers = phoneNumbers;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Indexes that fall outside the array, such as a negative value sent for a non-list
		// button, do nothing.
		if (which >= 0 && which < phoneNumbers.length) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumbers[which]));
			activity.startActivity(intent);
		}
	}
}
