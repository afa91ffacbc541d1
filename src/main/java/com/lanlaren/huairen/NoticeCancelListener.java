/*
 * Handles the dialog button that clears activity.isDeleting and then calls submitNotice, so the
 * flag is already in place when submitNotice runs.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class NoticeCancelListener implements DialogInterface.OnClickListener {
	final ClubEditNoticeActivity activity;
	NoticeCancelListener(ClubEditNoticeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.isDeleting = false;
		activity.submitNotice();
	}
}
