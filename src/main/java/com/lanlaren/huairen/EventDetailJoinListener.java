/*
 * Dialog button handler that calls cancelEvent on the event detail screen.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class EventDetailJoinListener implements DialogInterface.OnClickListener
{

	final EventDetailActivity activity;

	EventDetailJoinListener(EventDetailActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.cancelEvent();
	}
}
