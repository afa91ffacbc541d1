/*
 * Runnable that hides the activity's network banner when run, and does nothing while the banner
 * field is still null.
 */
package com.lanlaren.huairen.activity.base;

import android.view.View;

class HideProgressRunnable implements Runnable {

	final BaseActivity activity;

	HideProgressRunnable(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.networkBanner != null) {
			activity.networkBanner.setVisibility(View.GONE);
		}
	}
}
