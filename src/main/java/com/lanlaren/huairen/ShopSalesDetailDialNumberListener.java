/*
 * Turns a choice in a dialog list of phone numbers into a dial request. The clicked index picks
 * the number, which is handed to the dialer as a tel: URI.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ShopSalesDetailDialNumberListener implements DialogInterface.OnClickListener {
	
	private final String[] phoneNumbers; 
	
	final ShopSalesDetailActivity activity;

	ShopSalesDetailDialNumberListener(
			final ShopSalesDetailActivity activity,
			final String[] phoneNumbers) {
		super();
		this.activity = activity;
		this.phoneNumbers = phoneNumbers;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		// Dialog button codes are negative, so they fall outside the array, as do indexes past the
		// end, and neither does anything.
		if (position >= 0 && position < phoneNumbers.length) {
			Intent intent= new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumbers[position]));
			activity.startActivity(intent);
		}
	}
	
}
