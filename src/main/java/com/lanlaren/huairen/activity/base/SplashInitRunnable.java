/*
 * Runnable whose run calls ScreenUtil.init() and does nothing else.
 */
package com.lanlaren.huairen.activity.base;

import app.util.ScreenUtil;

class SplashInitRunnable implements Runnable {

	final SplashActivity activity;

	SplashInitRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ScreenUtil.init();
	}

}
