/*
 * Dialog button handler that closes the event creation screen by calling finish on it.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class EventCreateCancelListener implements DialogInterface.OnClickListener
{

	final EventCreateActivity activity;

	EventCreateCancelListener(EventCreateActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
