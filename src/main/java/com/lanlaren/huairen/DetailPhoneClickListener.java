/*
 * On a tap of the first item in the phone dialog, opens the dialer prefilled with the yellow-page
 * entry's number.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The phone dialog of a yellow-page entry lists its one number; tapping it opens the dialer.
 */
class DetailPhoneClickListener implements DialogInterface.OnClickListener {

	final YellowPageDetailActivity activity;

	DetailPhoneClickListener(YellowPageDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Any other which value, including button codes, is ignored.
		if (which == 0) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// The phone is read from the activity's entry at tap time.
			intent.setData(Uri.parse("tel:" + activity.yellowPage.getPhone()));
			activity.startActivity(intent);
		}
	}
}
