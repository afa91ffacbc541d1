package com.lanlaren.huairen.net.utils;

/**
 * ConnectionThread posts every callback to the main thread; after an error method, onSuccess
 * still follows with a null or empty result.
 */
public interface RequestCallback {
	/**
	 *	向服务器请求成功，返回服务器的响应给用户
	 * @param result 服务器根据请求返回的数据
	 */
	void onSuccess(String result);
	/**
	 * IOException--->连接时发生错误或中断
	 */
	void onIOError();
	/**
	 * 连接时服务器响应超时
	 */
	void onTimeout();
	/**
	 * JSONException--->解析服务器返回的数据时发生错误
	 */
	void onJsonError();
}
