/*
 * Dialog button handler that closes the forum creation screen by calling finish on it.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ForumCreateCancelListener implements DialogInterface.OnClickListener
{


	final ForumCreateActivity activity;

	ForumCreateCancelListener(ForumCreateActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
