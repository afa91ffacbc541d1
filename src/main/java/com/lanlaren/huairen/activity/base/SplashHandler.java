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
			// Message 513 triggers routing by version. All other messages are ignored.
			case 513: {
				activity.routeByVersion();
			}
			default:
				break;
			}
		}
	}

}
