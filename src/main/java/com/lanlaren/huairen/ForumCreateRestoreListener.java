/*
 * Dialog button handler that calls sendCreateRequest on the forum creation screen with the Bundle
 * captured when this listener was built.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class ForumCreateRestoreListener implements DialogInterface.OnClickListener {


	final ForumCreateActivity activity;
	ForumCreateRestoreListener(ForumCreateActivity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}


	private final Bundle bundle;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendCreateRequest(bundle);
	}
}
