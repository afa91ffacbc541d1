/*
 * Handles the dialog button that sets activity.isDeleting to true before calling submitNotice, so
 * the flag is already set when the submit runs.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class NoticeConfirmListener implements DialogInterface.OnClickListener {
	final ClubEditNoticeActivity activity;
	NoticeConfirmListener(ClubEditNoticeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.isDeleting = true;
		activity.submitNotice();
	}
}
