/*
 * Listens for connectivity changes from NetworkChangeReceiver and updates the shared
 * NetworkChangeReceiver.enabled flag. On a disconnect, a new thread clears the flag and calls the
 * activity's refreshOnUiThread. On a wifi or mobile connection, the flag is set back to true and
 * notifyOnUiThread or dismissOnUiThread is called.
 */
package com.lanlaren.huairen.activity.base;

import com.lanlaren.huairen.net.NetworkChangeReceiver;

import app.util.Logger;

class BaseActivityNetworkListener implements NetworkChangeReceiver.ConnectivityListener {

	final BaseActivity activity;

	BaseActivityNetworkListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDisconnected() {
		Logger.write("BaseActivity", "网络已断开");
		new Thread(new NetworkRestoreRunnable(this)).start();
	}

	@Override
	public void onWifiConnected() {
		Logger.write("BaseActivity", "已切换到wifi网络");
		NetworkChangeReceiver.enabled = true;
		activity.notifyOnUiThread();
	}

	@Override
	public void onMobileConnected() {
		Logger.write("BaseActivity", "已切换到mobile网络");
		NetworkChangeReceiver.enabled = true;
		activity.dismissOnUiThread();
	}

}
