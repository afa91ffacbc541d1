/*
 * Formats today's date in the default time zone, with the month and day not padded with zeros.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 	日历相关工具类
 * 
 */
public class CalendarUtils {

	/**
	 * 	获取当前日期：yyyy年M月d日
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy年M月d日").format(new Date());
	}
}
