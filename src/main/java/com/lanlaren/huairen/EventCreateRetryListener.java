/*
 * Dialog button handler that calls updateEvent on the event creation screen with the Bundle
 * captured when this listener was built.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class EventCreateRetryListener implements DialogInterface.OnClickListener {

	final EventCreateActivity activity;
	EventCreateRetryListener(EventCreateActivity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}


	private final Bundle bundle;


	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.updateEvent(bundle);
	}
}
