/*
 * Worker thread behind HttpConnectionService.startRequest. It runs one GET, POST or multipart POST
 * through HttpUtils and reports back through the service's mainHandler.
 */
package com.lanlaren.huairen.net.utils;

import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

class ConnectionThread extends Thread {

	final HttpConnectionService service;
	private final RequestCallback callback;
	private final HttpUtils.HttpMethod method;
	private final String url;
	private final Bundle params;
	private final Bundle fileParams;

	ConnectionThread(HttpConnectionService service, RequestCallback callback, 
					 Bundle fileParams, HttpUtils.HttpMethod method, String url, Bundle params) {
		this.service    = service;
		this.callback   = callback;
		this.fileParams = fileParams;
		this.method     = method;
		this.url        = url;
		this.params     = params;
	}

	@Override
	public void run() {
		if (service.mainHandler == null)
			service.mainHandler = new Handler();
		// Stays null if HttpUtils throws, so the trailing onSuccess then receives null.
		String result = null;
		try {
			// A non-null file bundle forces a multipart POST, whatever method was passed.
			if (fileParams == null) {
				switch (method) {
				case GET: //GET
					result = HttpUtils.doGet(url, params);
					break;
				case POST: //POST
					result = HttpUtils.doPost(url, params);
					break;
				default:
					result = "HttpConnectionUtils.doConnServer.Thread.run.switch.default....!!!";
					break;
				}
			} else {
				result = HttpUtils.doPostMultipart(url, params, fileParams);
			}

			//判断返回是否为空
			if (result == null || result.equals(""))
				throw new JSONException("json--> " + result + " <--");
		} catch (IOException e) {
			//网络连接错误
			service.mainHandler.post(new Runnable() {
				// Non-200 responses arrive as ConnectException from readResponse, and
				// HttpURLConnection connect or read timeouts arrive as SocketTimeoutException;
				// both are IOExceptions, so both end here.
				public void run() { callback.onIOError(); }
			});
		} catch (TimeoutException e) {
			//连接超时了
			service.mainHandler.post(new Runnable() {
				public void run() { callback.onTimeout(); }
			});
		} catch (JSONException e) {
			//JSON格式错误
			service.mainHandler.post(new Runnable() {
				// Reached when the body is null or empty. For example, a 200 response with no
				// bytes gives "", so onJsonError runs and is then followed by onSuccess("").
				public void run() { callback.onJsonError(); }
			});
		} finally {
			// Posted from finally, so it runs on the main thread after any error callback too,
			// with result possibly null. Error callbacks are posted to the main thread as well.
			service.mainHandler.post(service.new ResultPoster(callback, result));
		}
	}
}
