/*
 * Guarantees a non-null string: null becomes empty, and anything else is returned unchanged.
 */
package app.util;

/**
 * 	字符串工具类
 * 
 */
public class StringUtils {

	/**
	 * 	当字符串为null时，返回空串
	 * 
	 * @param s
	 * @return
	 */
	public static String nullToEmpty(String s) {
		return (s == null || s.length() <= 0) ? "" : s;
	}
}
