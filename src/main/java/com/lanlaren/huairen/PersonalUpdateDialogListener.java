/*
 * Avatar source dialog handler: item 0 calls takePhoto, item 1 calls pickImage, and any other
 * index is ignored.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class PersonalUpdateDialogListener implements android.content.DialogInterface.OnClickListener {

	final WCPersonalUpdateActivity activity;

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		default:
			break;

		case 0:
			activity.takePhoto();
			break;

		case 1:
			activity.pickImage();
			break;
		}
	}

	PersonalUpdateDialogListener(WCPersonalUpdateActivity activity) {
		super();
		this.activity = activity;
	}
}
