/*
 * Close handler for registration step one: hides the keyboard, then finishes the activity.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.ScreenUtil;

class WelcomeRegisterStep1CloseListener implements View.OnClickListener {

	final WCWelcomeRegisterStep1Activity welcomeRegisterStep1Activity;

	WelcomeRegisterStep1CloseListener(WCWelcomeRegisterStep1Activity welcomeRegisterStep1Activity) {
		this.welcomeRegisterStep1Activity = welcomeRegisterStep1Activity;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden through phoneEdit before finish, so it does not stay open after
		// this screen closes.
		ScreenUtil.hideKeyboard(welcomeRegisterStep1Activity.phoneEdit);
		welcomeRegisterStep1Activity.finish();
	}

}
