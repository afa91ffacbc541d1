/*
 * Builds and parses chat target IDs by putting a fixed prefix before a numeric user, class or
 * event ID, and holds two fixed coordinates plus small string helpers. Each parse method returns 0
 * unless the string starts with the matching prefix.
 */
package app.util;

import com.amap.api.maps.model.LatLng;

/***
 * 	ID构造相关工具类
 * 
 *
 */
public class IdUtils {

	/**
	 * LatLng takes latitude first, then longitude.
	 */
	public static final LatLng DEFAULT_LOCATION = new LatLng(39.818083, 113.128506);
	public static final LatLng BEIJING_CENTER = new LatLng(39.90403, 116.407525);
	
	/**
	 * 	根据用户ID构造聊天ID
	 * 
	 * @param uid
	 * @return
	 */
	public static String buildUserId(int uid) {
		return "wcus" + uid;
	}
	
	/**
	 * 	解析聊天ID，返回用户ID
	 * 
	 * @param targetId
	 * @return
	 */
	public static int parseUserId(String targetId) {
		// "wcus42" gives 42. replace removes every "wcus" in the string, not just the prefix, and
		// a non-numeric remainder such as "wcusx" makes parseInt throw NumberFormatException.
		return IdUtils.isNotEmpty(targetId) && targetId.startsWith("wcus") ? Integer.parseInt(targetId.replace("wcus", "")) : 0;
	}
	
	/**
	 * 	根据课堂ID构造聊天ID
	 * 
	 * @param cid
	 * @return
	 */
	public static String buildClassId(int cid) {
		return "wccl" + cid;
	}
	
	/**
	 * 	解析聊天ID，返回课堂ID
	 * 
	 * @param targetId
	 * @return
	 */
	public static int parseClassId(String targetId) {
		return IdUtils.isNotEmpty(targetId) && targetId.startsWith("wccl") ? Integer.parseInt(targetId.replace("wccl", "")) : 0;
	}
	
	/**
	 * 	根据活动ID构造聊天ID
	 * 
	 * @param eid
	 * @return
	 */
	public static String buildEventId(int eid) {
		return "wcev" + eid;
	}
	
	/**
	 * 	解析聊天ID，返回活动ID
	 * 
	 * @param targetId
	 * @return
	 */
	public static int parseEventId(String targetId) {
		return IdUtils.isNotEmpty(targetId) && targetId.startsWith("wcev") ? Integer.parseInt(targetId.replace("wcev", "")) : 0;
	}
	
	/**
	 * 	字符串拼接工具
	 * 
	 * @return
	 */
	public static String joinStrings(String[] a, String sep) {
		String r = "";

		try {
			if (a != null && a.length > 0) {
				for (String s : a) {
					// Each element gets a leading separator, so {"a","b"} with "," builds ",a,b";
					// null elements are appended as the text "null".
					r += sep + s;
				}
				// Removes the one leading separator: ",a,b" becomes "a,b".
				if (r.length() > 0)
					r = r.substring(sep.length());
			}
		} catch (Exception e) {
		}

		return r;
	}

	/**
	 * 	判断字符串是否不为空串
	 * 
	 * @return
	 */
	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * 	当字符串为null时，返回空串
	 * 
	 * @param s
	 * @return
	 */
	public static String nullToEmpty(String s) {
    	// Both null and "" map to "", so any non-empty string is returned unchanged.
    	return (s == null || s.length() <= 0) ? "" : s;
    }

	/**
	 * 	去掉聊天ID两端的空白，null时返回空串
	 * 
	 * @param targetId
	 * @return
	 */
	public static String cleanId(String targetId) {
		// Null becomes "" before trim, so this never throws on null.
		return nullToEmpty(targetId).trim();
	}
}
