/*
 * Dialog button handler that calls quitEvent on the event detail screen.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class EventDetailCancelListener implements DialogInterface.OnClickListener
{

	final EventDetailActivity activity;

	EventDetailCancelListener(EventDetailActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.quitEvent();
	}
}
