/*
 * Rejects a repeated tap if it comes less than 500 ms after the last accepted one, using a single
 * static timestamp shared by every caller.
 */
package app.util;

/**
 * 	快速点击工具类
 * 
 *
 */
public class FastClickUtils {

	/**
	 * 最近一次点击的时间
	 */
	private static long lastClickTime;

	/**
	 * 判断是否是快速点击（500毫秒内）, 快速点击return true, 否则返回false
	 * 
	 * @return
	 */
	public static boolean isFastClick() {
		// 当前时间与上次点击的间隔
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;

		// Only the last accepted click moves the timestamp: taps at t, t+300 and t+600 give
		// accepted, rejected (300 ms) and accepted (600 ms); a gap of zero or less, as after a
		// clock change, counts as not fast.
		if ((0 < timeD) && (timeD < 500)) {
			return true;
		}

		lastClickTime = time;

		return false;
	}
}
