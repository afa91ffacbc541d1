/*
 * Static helpers that reach the running app through WCApplication.getInstance(): one reads the
 * installed version name from the package manager, one builds a lowercase hex MD5 digest of a
 * string, and one loads a drawable by its resource name. Each catches its own failures and returns
 * a fallback ("" or null) instead of throwing.
 */
package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import com.lanlaren.huairen.WCApplication;

import java.security.MessageDigest;

/**
 * 	App相关工具类
 * 
 *
 */
public class AppUtils {
	
	/**
	 * Lowercase HEX digits.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	private static Object lock = null;
	
	/**
	 * 	获取app版本号
	 * 
	 * @return
	 */
	public static String getAppVersionName() {
    	PackageManager manager = WCApplication.getInstance().getPackageManager();
		String version = "";
        try {
            // Flag 0 asks for no extra package data; if the lookup throws NameNotFoundException,
            // it is logged and the empty string set above is returned.
            PackageInfo info = manager.getPackageInfo(WCApplication.getInstance().getPackageName(), 0);
            version = info.versionName;
        } catch (NameNotFoundException e) {
        	Logger.exception("getAppVersionName", e);
        }
        
        return version;
	}
	
	/**
	 * 	计算字符串的MD5数字签名，返回十六进制编码的字符串
	 * 
	 * @param s
	 * @return
	 */
	public static final String md5Hex(String s) {
		char md5String[] = null;

		try {
			// getBytes() with no argument uses the platform default charset, so the digest of
			// non-ASCII text depends on that charset.
			byte[] bag = s.getBytes();
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bag);
			byte[] bt = md5.digest();
			int j = bt.length;
			md5String = new char[j * 2];
			int k = 0;

			// MD5 digests are 16 bytes, so the output is always 32 hex characters.
			for (int i = 0; i < j; i++) {
				byte byte0 = bt[i];
				// The byte is sign-extended when promoted to int, and the & 0xf mask drops those
				// extra bits: byte 0xA5 becomes 0xFFFFFFA5, >>> 4 gives 0x0FFFFFFA, and & 0xf
				// leaves 10, which is 'a'; the next line takes the low nibble 5, so the pair is
				// "a5".
				md5String[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
				md5String[k++] = HEX_DIGITS[byte0 & 0xf];
			}

			return new String(md5String).toLowerCase();
		} catch (Exception e) {
			// ignore the exception
		}

		// Reached when any exception is caught, for example a null s, so callers must handle a
		// null result.
		return null;
	}
	
	/**
	 * 	根据名字加载资源图片
	 * 
	 * @param name
	 * @return 
	 */
	public static Drawable getDrawableByName(String name) {
		Drawable wc_img = null;
		try {
			// getIdentifier returns 0 when no drawable of that name exists; getDrawable(0) then
			// throws, the catch swallows it, and null is returned.
			int imageResource = WCApplication.getInstance().getResources().getIdentifier(name, "drawable", WCApplication.getInstance().getPackageName());
			wc_img = WCApplication.getInstance().getResources().getDrawable(imageResource);
        } catch (Exception e) {
        	
        }
		return wc_img;
	}
	
}
