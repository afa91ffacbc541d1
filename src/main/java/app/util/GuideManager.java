/*
 * Stores and reads serialized integer markers under paths from PathUtil through
 * FileStore.loadOrSave, with a null value for reads and a background SaveFileTask for writes. The
 * "version" marker holds the last recorded app version; getUpdateStatus compares it with
 * ScreenUtil.getVersionCode() to tell a first launch from an upgrade. A separate "wcguide" marker,
 * read but not written in this class, decides whether the guide has been shown.
 */
package app.util;

import java.io.Serializable;

/***
 * 	引导页及版本记录的读写
 * 
 */
public class GuideManager {
	
	private static Thread saveThread = null;
	
	private static final int VERSION_GUIDE_TYPE_RAW = 5371162;
	
	public static int readVersionFile() {
		int version = -1;
		
		try {
			String path = decodeKey("version") + "/wcguide.info";
			// Any exception, including a failed cast or a null result being unboxed into the int,
			// gives -1, which getUpdateStatus takes as a first launch.
			version = (Integer)FileStore.loadOrSave(path, null);
		} catch (Exception e) {
			version = -1;
		}

		return version;
	}
	
	private static String decodeKey(String key) {
		PathUtil.getCacheDir2();
		return PathUtil.getPath(key, VERSION_GUIDE_TYPE_RAW, true);
	}
	
	/**
	 * 	异步方式写入序列化文件
	 * 
	 * @param data
	 */
	public static void saveAsync(Serializable data) {
		String key = "version";
		String path = decodeKey(key) + "/wcguide.info";
		// The write runs on a new thread, so a read right after this call may still see the old
		// value; saveThread only holds the most recently started thread.
		saveThread = new Thread(new SaveFileTask(path, data));
		saveThread.start();
	}
	
	public static int readWcguideFile() {
		int version = -1;
		
		try {
			String path = decodeKey("wcguide") + "/wcguide.info";
			version = (Integer)FileStore.loadOrSave(path, null);
		} catch (Exception e) {
			version = -1;
		}

		return version;
	}
	
	public static boolean isWcguideShown() {
		// Any value from 1 up counts as shown; -1 from a failed read does not.
		return GuideManager.readWcguideFile() > 0;
	}
	
	/**	
	 * 	获取更新状态
	 * 	
	 * @return	0 表示无更新
	 * 			1 表示首次启动app
	 * 			2 表示更新启动app
	 */
	public static int getUpdateStatus() {
		if (GuideManager.readVersionFile() < 0) {	//	首次使用app
			return 1;
		} else if (ScreenUtil.getVersionCode() > GuideManager.readVersionFile()) {	//	更新app
			return 2;
		}
		
		return 0;
	}
}
