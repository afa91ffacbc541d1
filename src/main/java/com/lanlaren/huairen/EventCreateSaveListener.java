/*
 * Dialog button handler that calls createEvent on the event creation screen with the Bundle
 * captured when this listener was built.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

class EventCreateSaveListener implements DialogInterface.OnClickListener
{

	final EventCreateActivity activity;

	EventCreateSaveListener(EventCreateActivity activity, Bundle bundle) {
		this.activity = activity;
		this.bundle = bundle;
	}

	private final Bundle bundle;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.createEvent(bundle);
	}
}
