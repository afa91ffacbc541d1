/*
 * Runnable that makes the activity's network banner visible, skipping the call while the banner
 * field is null.
 */
package com.lanlaren.huairen.activity.base;

import android.view.View;

class ShowProgressRunnable implements Runnable {

	final BaseActivity activity;

	ShowProgressRunnable(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.networkBanner != null) {
			activity.networkBanner.setVisibility(View.VISIBLE);
		}
	}

}
