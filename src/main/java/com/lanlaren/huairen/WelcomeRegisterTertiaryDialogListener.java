/*
 * Dialog button handler for the check-code response: on click it reopens the soft keyboard on the
 * verification code field so another code can be entered.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

import app.util.ScreenUtil;

class WelcomeRegisterTertiaryDialogListener implements
		DialogInterface.OnClickListener {
	
	final WCWelcomeRegisterStep1Activity.CheckCodeResponseHandler dialogOwner;

	WelcomeRegisterTertiaryDialogListener(WCWelcomeRegisterStep1Activity.CheckCodeResponseHandler dialogOwner) {
		this.dialogOwner = dialogOwner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ScreenUtil.showKeyboard(dialogOwner.welcomeRegisterStep1Activity.codeEdit);
	}

}
