/*
 * Dialog button handler for the send-code response that shows the soft keyboard for the phone
 * number field, so the phone number can be edited straight away.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

import app.util.ScreenUtil;

class WelcomeRegisterSecondaryDialogListener implements
		DialogInterface.OnClickListener {
	
	final WCWelcomeRegisterStep1Activity.SendCodeResponseHandler dialogOwner;

	WelcomeRegisterSecondaryDialogListener(WCWelcomeRegisterStep1Activity.SendCodeResponseHandler dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ScreenUtil.showKeyboard(dialogOwner.welcomeRegisterStep1Activity.phoneEdit);
	}

}
