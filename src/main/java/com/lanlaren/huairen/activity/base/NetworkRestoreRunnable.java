/*
 * Runs on its own thread after a disconnect: it clears the shared NetworkChangeReceiver.enabled
 * flag, then asks the activity to refresh through its UI-thread helper.
 */
package com.lanlaren.huairen.activity.base;

import com.lanlaren.huairen.net.NetworkChangeReceiver;

class NetworkRestoreRunnable implements Runnable {

	final BaseActivityNetworkListener listener;

	NetworkRestoreRunnable(BaseActivityNetworkListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		NetworkChangeReceiver.enabled = false;
		listener.activity.refreshOnUiThread();
	}

}
