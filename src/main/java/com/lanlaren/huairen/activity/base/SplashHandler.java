package com.lanlaren.huairen.activity.base;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

	final SplashActivity activity;

	SplashHandler(SplashActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg != null) {
			switch (msg.what) {
			// LAUNCH_MAIN triggers routing by version. All other messages are ignored.
			case SplashActivity.LAUNCH_MAIN: {
				activity.routeByVersion();
			}
			default:
				break;
			}
		}
	}

}
