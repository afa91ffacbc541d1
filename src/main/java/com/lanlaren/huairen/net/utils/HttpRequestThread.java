/*
 * Thread started from HttpConnectionService.onStart. The intent's action chooses GET or POST, the
 * intent's extras become the parameters, and the response body is broadcast through the service.
 */
package com.lanlaren.huairen.net.utils;

import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

class HttpRequestThread extends Thread {

	final HttpConnectionService service;
	private final Intent intent;
	private final String url;

	HttpRequestThread(HttpConnectionService service, Intent intent, String url) {
		this.service = service;
		this.intent  = intent;
		this.url     = url;
	}

	@Override
	public void run() {
		String result = "";
		try {
			// Any other action sends no request and no broadcast; a caught IOException or
			// TimeoutException also ends the thread without a broadcast.
			if ("action_doget_huairen".equals(intent.getAction())) {
				result = HttpUtils.doGet(url, intent.getExtras());
				//广播返回数据
				service.broadcastResult(result);
			} else if ("action_dopost_huairen".equals(intent.getAction())) {
				Bundle bundle	= intent.getExtras();
				// A nested Bundle stored under "bundle_file" switches the request to a multipart
				// upload.
				Bundle bundle_file = bundle.getBundle("bundle_file");
				if (bundle_file == null) {
					result = HttpUtils.doPost(url, intent.getExtras());
				} else {
					result = HttpUtils.doPostMultipart(url, bundle, bundle_file);
				}
				service.broadcastResult(result);
			}
		} catch (IOException e) {
		} catch (TimeoutException e) {
		}
	}
}
