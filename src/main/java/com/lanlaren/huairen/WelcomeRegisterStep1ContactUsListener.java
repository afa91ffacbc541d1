/*
 * Dialog button handler that opens the contact-us screen from registration step one; the step-one
 * activity is not finished, so it stays underneath.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

class WelcomeRegisterStep1ContactUsListener implements
		DialogInterface.OnClickListener {

	final WCWelcomeRegisterStep1Activity welcomeRegisterStep1Activity;

	WelcomeRegisterStep1ContactUsListener(WCWelcomeRegisterStep1Activity welcomeRegisterStep1Activity) {
		this.welcomeRegisterStep1Activity = welcomeRegisterStep1Activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent home = new Intent();
		// setClass names the target by class, so the intent stays inside this app.
		home.setClass(welcomeRegisterStep1Activity, ContactUsActivity.class);
		welcomeRegisterStep1Activity.startActivity(home);
	}

}
