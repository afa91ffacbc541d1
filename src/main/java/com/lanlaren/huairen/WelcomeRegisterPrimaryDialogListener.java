/*
 * Dialog button handler for the send-code response: on click it shows the soft keyboard for the
 * verification code field so the code can be typed at once.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

import app.util.ScreenUtil;

class WelcomeRegisterPrimaryDialogListener implements
		DialogInterface.OnClickListener {
	
	final WCWelcomeRegisterStep1Activity.SendCodeResponseHandler dialogOwner;

	WelcomeRegisterPrimaryDialogListener(WCWelcomeRegisterStep1Activity.SendCodeResponseHandler dialogOwner) {
		this.dialogOwner = dialogOwner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ScreenUtil.showKeyboard(dialogOwner.welcomeRegisterStep1Activity.codeEdit);
	}

}
