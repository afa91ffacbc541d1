/*
 * Runs HTTP requests on background threads in two modes. Bound clients reach the service through
 * LocalBinder and call startRequest, and they get RequestCallback calls on the main thread through
 * mainHandler. Started clients send an Intent that HttpRequestThread turns into a request, and the
 * response body is broadcast.
 */
package com.lanlaren.huairen.net.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

public class HttpConnectionService extends Service {
	public static int STATE_IDLE = 0;
	public static int STATE_BUSY = 1;

	public class LocalBinder extends Binder {
		public HttpConnectionService getService() {
			return HttpConnectionService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The intent can be null when the system restarts the service; in that case nothing is
		// started.
		if (intent != null) {
			String url = intent.getStringExtra("url");
			Bundle params = intent.getExtras();
			params.remove("url");
			new HttpRequestThread(this, intent, url).start();
		}
	}
	/**
	 *	发送广播以传递请求结果
	 */
	public void broadcastResult(String result) {
		// Receivers must register for this action and read the response body from the "result"
		// extra.
		Intent intent = new Intent("com.lanlaren.huairen.internet.service");
		intent.putExtra("result", result);
		sendBroadcast(intent);
	}
	/**
	 *	向服务器发送Get/Post请求
	 * @param url				 资源定位符
	 * @param method 请求放(@see{HttpUtils.HttpMethod.GET / HttpUtils.HttpMethod.POST})
	 * @param bundle		 请求参数（只有String类型）
	 * @param callback	 请求结果回调
	 */
	public void startRequest(final String url, HttpUtils.HttpMethod method, Bundle bundle, RequestCallback callback) {
		this.startRequest(url, method, bundle, null, callback);
	}

	/**
	 *	向服务器发送Get/Post请求
	 * @param url				 资源定位符
	 * @param method 请求放(@see{HttpUtils.HttpMethod.GET / HttpUtils.HttpMethod.POST})
	 * @param bundle		 请求参数
	 * @param callback	 请求结果回调
	 */
	public void startRequest(final String url, HttpUtils.HttpMethod method, Bundle bundle, Bundle fileBundle, RequestCallback callback) {
		// Each call starts its own thread; requests are neither queued nor limited in number.
		new ConnectionThread(this, callback, fileBundle, method, url, bundle).start();
	}
	/**
	 * Created when the service is constructed, which Android does on the main thread, so runnables
	 * posted to it run there.
	 */
	Handler mainHandler = new Handler();
	//回调给主线程
	class ResultPoster implements Runnable {
		RequestCallback callback;
		String result;
		public ResultPoster(RequestCallback callback, String result) {
			this.callback = callback;
			this.result   = result;
		}
		@Override
		public void run() {
			callback.onSuccess(result);
		}
	}
}
