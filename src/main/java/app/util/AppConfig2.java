/*
 * Holds the chat connection state as one shared object. init registers the network receiver and
 * tries to connect, save reconnects after login, and the connect callback sets needConnect from
 * the result. needConnect stays true until success is reported, and any error sets it back to
 * true.
 */
package app.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.lanlaren.huairen.WCApplication;
import com.lanlaren.huairen.net.NetworkChangeReceiver;

import app.model.UserSession;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 	App启动配置及融云连接状态
 * 
 */
public class AppConfig2 {

	private static AppConfig2 instance = null;

	/** 是否有未读的聊天消息 **/
	public boolean hasUnread = false;

	/** 融云尚未连接（或连接已断开），聊天前需先连接 **/
	public boolean needConnect = true;

	private AppConfig2() {
	}

	public static synchronized AppConfig2 getInstance() {
		if (instance == null) {
			instance = new AppConfig2();
		}
		return instance;
	}

	/**
	 * 	App启动时的初始化：监听网络变化，已登录时连接融云
	 */
	public void init() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// From API 33 the receiver is registered as not exported, so other apps cannot send it
		// broadcasts; older versions use the two-argument call.
		if (Build.VERSION.SDK_INT >= 33) {
			WCApplication.getInstance().registerReceiver(NetworkChangeReceiver.getInstance(), filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			WCApplication.getInstance().registerReceiver(NetworkChangeReceiver.getInstance(), filter);
		}

		connect();
	}

	/**
	 * 	登录（注册）成功后调用：用新的用户令牌连接融云
	 */
	public void save() {
		needConnect = true;
		connect();
	}

	/**
	 * 	用当前登录用户的融云令牌连接融云；未登录或没有令牌时不连接
	 */
	public void connect() {
		// Returns without touching needConnect, so a logged-out user keeps whatever state was last
		// set.
		if (!UserSession.getInstance().isLoggedIn() || RongIM.getInstance() == null) {
			return;
		}
		String token = UserSession.getInstance().getUser().getRct();
		if (!IdUtils.isNotEmpty(token)) {
			Logger.warn("AppConfig2", "没有融云令牌，无法连接");
			return;
		}
		// The result arrives later through the callback; needConnect is not checked here, so every
		// call starts a new connect.
		RongIM.connect(token, new RongConnectCallback());
	}

	/**
	 * 	融云连接结果
	 */
	class RongConnectCallback extends RongIMClient.ConnectCallback {

		@Override
		public void onSuccess(String userId) {
			Logger.write("AppConfig2", "融云连接成功: " + userId);
			needConnect = false;
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			Logger.error("AppConfig2", "融云连接失败: " + errorCode);
			needConnect = true;
		}

		@Override
		public void onTokenIncorrect() {
			Logger.error("AppConfig2", "融云令牌无效");
			needConnect = true;
		}
	}
}
