/*
 * Builds and sends HTTP requests to paths under AppHelper.getBaseUrl(). doGet, doPost and
 * doPostMultipart each add platform and appVersion, open a connection with openConnection2, add a
 * Sid header when UserSession has a user, and return readResponse's text. Parameters travel in the
 * query string for GET, as a urlencoded body for doPost, and as form parts for doPostMultipart.
 */
package com.lanlaren.huairen.net.utils;

import android.os.Bundle;

import app.model.UserSession;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	public enum HttpMethod{
		GET, POST
	}
	
	/**
	 * Changes the caller's Bundle in place, and platform and appVersion remain in it afterward.
	 * For example, url "user/info" becomes "user/info?platform=Android&appVersion=" plus the
	 * encoded version name, with keys in the Bundle's key-set order, before the base URL is
	 * prepended.
	 */
	public static String doGet(String url, Bundle params) throws TimeoutException,IOException {
		Logger.writeDebug("Get 方式:", "[" + AppHelper.getBaseUrl() + url + "]");

		//初始化参数
		if (params == null) {
			params = new Bundle();
		}
		//添加常用参数
		params.putString("platform", "Android");
		params.putString("appVersion", AppUtils.getAppVersionName());

		//设置参数
		prepareParams(params);
		//连接网络、获取返回值
		HttpURLConnection connection = openConnection2(
				url + RequestEncoder.buildQuery(params),
				HttpMethod.GET);
		if (UserSession.getInstance().getUser() != null)
			connection.addRequestProperty("Sid", UserSession.getInstance().getUser().getSid());
		return readResponse(connection);
	}


	public static String doPostMultipart(String url, Bundle params, Bundle fileParams) throws  IOException {
		Logger.writeDebug("doPost4Multipart 方式", "[" + AppHelper.getBaseUrl() + url + "]");

		if (params == null) {
			params = new Bundle();
		}
		params.putString("platform", "Android");
		params.putString("appVersion", AppUtils.getAppVersionName());

		prepareParams(params);
		prepareParams(fileParams);
		
		// No query string here; every parameter goes in the body.
		HttpURLConnection connection = openConnection2(url, HttpMethod.POST);

		if (UserSession.getInstance().getUser() != null)
			connection.addRequestProperty("Sid", UserSession.getInstance().getUser().getSid());

		connection.setDoOutput(true);
		// RequestEncoder writes each part delimiter as this boundary with two more leading dashes,
		// and the closing line below also adds two trailing dashes, so all three strings must
		// change together.
		connection.addRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------265001916915724");
		OutputStream os = connection.getOutputStream();
		RequestEncoder.writeFormFields(os, params);
		RequestEncoder.writeFileParts(os, fileParams);
		String etrailer = "-----------------------------265001916915724--";
		os.write(etrailer.getBytes("UTF-8"));
		os.write("\r\n".getBytes("UTF-8"));
		os.flush();
		os.close();

		return readResponse(connection);
	}


	/**
	 * Only HTTP 200 counts as success. Any other code, 201 or 204 included, throws
	 * ConnectException after printing the error body's "data" field when that body parses as JSON.
	 */
	private static String readResponse(HttpURLConnection connection)throws IOException {
		String result = "";
		int httpCode = connection.getResponseCode();
		if (httpCode == 200) {
			result = StreamUtils.readStream(connection.getInputStream());
		} else {
			try {
				JSONObject json = new JSONObject(StreamUtils.readStream(connection.getErrorStream()));
				System.err.println(json.getString("data"));
			} catch (JSONException je) {
			}
			throw new ConnectException("HttpCode: " + connection.getResponseCode()
					+ "  HttpBody: " + StreamUtils.readStream(connection.getErrorStream()));
		}
		return result;
	}


	/**
	 * The path is appended directly to the base URL, so callers pass a relative path. Connect and
	 * read each time out after 45000 ms, and method.name() yields "GET" or "POST".
	 */
	public static HttpURLConnection openConnection2(String path,HttpMethod method)
			throws MalformedURLException, IOException {
		URL url = new URL(AppHelper.getBaseUrl()+ path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(45000);
		conn.setReadTimeout(45000);
		conn.setRequestMethod(method.name());
		return conn;
	}


	public static void prepareParams(Bundle params) {
	}

	/**
	 * Sends the same fields as doGet, but in the request body, for example a=1&b=2 rather than
	 * ?a=1&b=2.
	 */
	public static String doPost(String url, Bundle params) throws TimeoutException,IOException {
		Logger.writeDebug("Post 方式", "[" + AppHelper.getBaseUrl() + url + "]");

		if (params == null) {
			params = new Bundle();
		}
		params.putString("platform", "Android");
		params.putString("appVersion", AppUtils.getAppVersionName());

		HttpUtils.prepareParams(params);

		HttpURLConnection conn = openConnection2(url,HttpMethod.POST);

		if (UserSession.getInstance().getUser() != null) {
			conn.addRequestProperty("Sid",
					UserSession.getInstance().getUser().getSid());
		}

		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(RequestEncoder.encodeBody(params));

		return readResponse(conn);
	}

}
