/*
 * Records whether push is bound, in a private preferences file, so the flag survives restarts.
 */
package com.baidu.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 	推送相关工具类
 * 
 */
public class Utils {

	private static final String PREFS_NAME = "push_config";
	private static final String KEY_BIND = "bind_flag";

	/**
	 * 	保存是否已绑定云推送
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the caller until the value is stored. Its boolean
		// result is ignored.
		sp.edit().putBoolean(KEY_BIND, flag).commit();
	}
}
