/*
 * Holds app-wide static settings: a private GConfig preferences store and a data directory under
 * external storage, both set when the class loads.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.lanlaren.huairen.WCApplication;

@SuppressLint("DefaultLocale")
public class AppConfig {
	private static AppConfig instance = null;

	private static float widthRatio = 0;
	private static float heightRatio = 0;

	/**
	 * Requires the application instance to exist before this class is first used.
	 */
	public static final SharedPreferences preferences = WCApplication
			.getInstance().getSharedPreferences("GConfig", Context.MODE_PRIVATE);

	/** 数据存储路径 **/
	public static final String dataDir = Environment
			.getExternalStorageDirectory()
			+ "/zaihuairen/data/";
}
