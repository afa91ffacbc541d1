/*
 * Sends the new user name when the dialog is clicked. It shows progress, puts the name into a
 * Bundle and POSTs it to usernameUpdate/updateNameApi, with the reply going to the activity's
 * UpdateNameResponseCallback.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.os.Bundle;

import com.lanlaren.huairen.net.utils.HttpUtils;

class UpdateNameDialogListener implements DialogInterface.OnClickListener {
	
	private final String name;
	
	final UpdateNameActivity activity;

	UpdateNameDialogListener(
			final UpdateNameActivity activity,
			final String name) {
		super();
		
		this.activity = activity;
		this.name = name;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		activity.showProcess(true);
		Bundle params = new Bundle();
        params.putString("name", name);
        if (activity.connectionService != null) {
        	activity.connectionService.startRequest("usernameUpdate/updateNameApi", 
					HttpUtils.HttpMethod.POST, params, activity.new UpdateNameResponseCallback());
		} else {
			activity.showProcess(false);
			activity.bindConnectionService();
		}
	}
	
}
