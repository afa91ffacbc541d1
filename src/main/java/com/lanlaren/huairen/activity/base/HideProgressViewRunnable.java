/*
 * Has the same effect as HideProgressRunnable: running it sets the activity's network banner to
 * GONE, or does nothing if the banner is null.
 */
package com.lanlaren.huairen.activity.base;

import android.view.View;

class HideProgressViewRunnable implements Runnable {

	final BaseActivity activity;

	HideProgressViewRunnable(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.networkBanner != null) {
			activity.networkBanner.setVisibility(View.GONE);
		}
	}

}
