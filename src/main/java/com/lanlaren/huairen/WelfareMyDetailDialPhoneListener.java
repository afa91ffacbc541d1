/*
 * Dialog list handler on the my-welfare detail screen that opens the dialer prefilled with the
 * number at the tapped row.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class WelfareMyDetailDialPhoneListener implements DialogInterface.OnClickListener {
	
	final WelfareMyDetailActivity welfareMyDetailActivity;
	
	private final String[] phoneNumbers;

	WelfareMyDetailDialPhoneListener(WelfareMyDetailActivity welfareMyDetailActivity, String[] phoneNumbers) {
		this.welfareMyDetailActivity = welfareMyDetailActivity;
		this.phoneNumbers = phoneNumbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Out-of-range indexes, including the negative values used for dialog buttons, are
		// ignored; row 0 dials phoneNumbers[0].
		if (which >= 0 && which < phoneNumbers.length) {
			Intent dial = new Intent();
			dial.setAction(Intent.ACTION_DIAL);
			dial.setData(Uri.parse("tel:" + phoneNumbers[which]));
			welfareMyDetailActivity.startActivity(dial);
		}
	}

}
