/*
 * Broadcast receiver that, on each delivery, reads the active network from ConnectivityManager and
 * reports it to one listener as disconnected, Wi-Fi or mobile. Callers take the shared instance
 * from getInstance and set the listener on it before broadcasts arrive. Until a listener is set,
 * each broadcast is only logged.
 */
package com.lanlaren.huairen.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.Logger;

/**
 * 用于监听网络变化，这里主要用于监听网络的连接与断开，以及判断是否是wifi
 */
public class NetworkChangeReceiver extends BroadcastReceiver {  

	public static boolean enabled = true;

	private static NetworkChangeReceiver instance = null;
	//网络变化监听
	private ConnectivityListener listener = null;
	//设置网络监听器
	public void setListener(ConnectivityListener listener) {
		this.listener = listener;
	}
	private NetworkChangeReceiver() {}
	/**
	 * Lazily creates the single instance; it is synchronized so two threads cannot each create a
	 * receiver.
	 */
	public static synchronized NetworkChangeReceiver getInstance() {
		if (instance == null) {
			instance = new NetworkChangeReceiver();
		}
		return instance;
	}

	/**
	 *	监听网络变化，并按连接类型通知监听器
	 */
	@Override  
	public void onReceive(Context context, Intent intent) {  
		Logger.write("NetworkChangeReceiver", "网络状态发生变化...");
		// 获取连接管理器对象
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (listener != null) {
			// No active network means disconnected; an active network of any type other than wifi
			// or mobile notifies nothing.
			if (info == null) {
				//没有连接
				listener.onDisconnected();
			} else {
				//有连接...
				if (info.getTypeName().equalsIgnoreCase("wifi")) {
					listener.onWifiConnected();
				} else if (info.getTypeName().equalsIgnoreCase("mobile")) {
					listener.onMobileConnected();
				}
			}
		}
	}

	public interface ConnectivityListener {
		//网络未连接
		void onDisconnected();
		//wifi连接上
		void onWifiConnected();
		//手机网络连接上
		void onMobileConnected();
	}
}
