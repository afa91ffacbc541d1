/*
 * Dialog list handler that opens the dialer for the phone number at the tapped row's index.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class WelfareDetailDialPhoneListener implements DialogInterface.OnClickListener {
	
	final WelfareDetailActivity welfareDetailActivity;
	
	private final String[] phoneNumbers;

	WelfareDetailDialPhoneListener(WelfareDetailActivity welfareDetailActivity, String[] phoneNumbers) {
		this.welfareDetailActivity = welfareDetailActivity;
		this.phoneNumbers = phoneNumbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative which values, such as button clicks, and indexes past the array are ignored;
		// row 2 of three numbers dials phoneNumbers[2].
		if (which >= 0 && which < phoneNumbers.length) {
			Intent dial = new Intent();
			dial.setAction(Intent.ACTION_DIAL);
			dial.setData(Uri.parse("tel:" + phoneNumbers[which]));
			welfareDetailActivity.startActivity(dial);
		}
	}

}
