/*
 * Resolves absolute paths under the app's internal files, cache or external storage roots, chosen
 * by a TYPE_GET_FILE_FROM_* code given to getPath, which every other method here except
 * getCacheDir2 goes through. getPath joins root and name with a slash and can create directories;
 * exceptions are caught and logged, and the path as set so far is returned.
 */
package app.util;

import android.os.Environment;

import com.lanlaren.huairen.WCApplication;

import java.io.File;

/**
 * 文件路径工具类
 */
public class PathUtil {

	/**
	 * 当前用户目录名
	 **/
	private static final String PATH_DIR_CUR_USER = "curuser";

	/** 路径类型 **/
	public static final int TYPE_GET_FILE_FROM_SYSTEM = 5371162;
	public static final int TYPE_GET_FILE_FROM_CACHE = 5371163;
	private static final int TYPE_GET_FILE_FROM_DOWNLOAD_TEMP = 5371164;
	public static final int TYPE_GET_FILE_FROM_SD = 5371165;

	private static final int TYPE_GET_FILE_FROM_DATACACHE = 5371166;
	private static final int TYPE_GET_FILE_FROM_NOCLEARDATACACHE = 5371167;

	/**
	 * 当前用户目录
	 * 
	 * @return
	 */
	public static String getUserDir() {
		// Passes true, so the curuser directory is created under the files directory if absent.
		return getPath(PathUtil.PATH_DIR_CUR_USER,
				TYPE_GET_FILE_FROM_SYSTEM, true);
	}

	/**
	 * 当前用户文件目录
	 * 
	 * @return
	 */
	public static String getUserPath(String fileName) {
		// With true, mkdirs makes the whole path a directory, so getUserPath("a.dat") returns
		// <files>/curuser/a.dat and leaves a directory by that name.
		return getPath(PATH_DIR_CUR_USER + "/" + fileName,
				TYPE_GET_FILE_FROM_SYSTEM, true);
	}

	/**
	 * 获取文件的完整路径
	 * 
	 * @param fileName
	 *            目标文件名称
	 * @param filePathTpye
	 *            文件路径类型，请参考PathUtil.TYPE_GET_FILE_FROM_*类型
	 * @param InCreate
	 *            true：如果目录不存在，则创建该目录
	 * @return
	 */
	public static String getPath(String fileName, int filePathTpye,
			boolean InCreate) {

		// Stays empty when no case assigns it, such as an unknown type code or unmounted external
		// storage.
		String path = "";

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);

		try {
			String basePath;

			File file = null;
			switch (filePathTpye) {

			case TYPE_GET_FILE_FROM_SYSTEM:

				basePath = WCApplication.getInstance().getFilesDir()
						.getAbsolutePath();

				path = basePath + "/" + fileName;

				if (InCreate) {
					file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
				}

				break;
			case TYPE_GET_FILE_FROM_CACHE:

				basePath = WCApplication.getInstance().getCacheDir()
						.getAbsolutePath();

				path = basePath + "/" + fileName;

				if (InCreate) {
					file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
				}

				break;
			case TYPE_GET_FILE_FROM_DOWNLOAD_TEMP:

				// This is read before the mount check; if getExternalCacheDir returns null the
				// dereference throws and the catch returns an empty path.
				basePath = WCApplication.getInstance().getExternalCacheDir()
						.getAbsolutePath();

				if (sdCardExist) {
					path = basePath + "/" + fileName;

					if (InCreate) {
						file = new File(path);
						if (!file.exists()) {
							file.mkdirs();
						}
					}
				}

				break;
			case TYPE_GET_FILE_FROM_SD:

				basePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				String fileHead = "zaihuairen";

				basePath += "/" + fileHead;

				// For example, with storage unmounted a request for "img" returns an empty string
				// instead of <sd>/zaihuairen/img.
				if (sdCardExist) {
					path = basePath + "/" + fileName;

					if (InCreate) {
						file = new File(path);
						if (!file.exists()) {
							file.mkdirs();
						}
					}
				}

				break;
			case TYPE_GET_FILE_FROM_DATACACHE:
				basePath = WCApplication.getInstance().getCacheDir()
						.getAbsolutePath();
				path = basePath + "/dataCache/" + fileName;

				// The dataCache parent is created whatever InCreate says.
				File temp = new File(basePath + "/dataCache/");
				if (!temp.exists()) {
					temp.mkdirs();
				}

				if (InCreate) {
					file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				break;
			case TYPE_GET_FILE_FROM_NOCLEARDATACACHE:
				basePath = WCApplication.getInstance().getCacheDir()
						.getAbsolutePath();
				path = basePath + File.separator + "nocleardatacache"
						+ File.separator + fileName;

				// Always creates the fixed nocleardatacache/imagecache folder, unrelated to
				// fileName, before the optional mkdirs of the requested path.
				File temp2 = new File(
						basePath + File.separator + "nocleardatacache"
								+ File.separator + "imagecache"
								+ File.separator);
				if (!temp2.exists()) {
					temp2.mkdirs();
				}
				

				if (InCreate) {
					file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
				}
				break;
			}
		} catch (Exception e) {
			// Logs and falls through, returning whatever path was assigned before the failure.
			Logger.error("FilePathUtil.getFullPath() error", e.toString());
		}

		return path;
	}

	/**
	 * 获取应用缓存目录的绝对路径
	 * 
	 * @return
	 */
	public static String getCacheDir2() {

		// Returns the internal cache root directly, with no getPath call and no directory
		// creation.
		String basePath = WCApplication.getInstance().getCacheDir()
				.getAbsolutePath();

		return basePath;
	}

	/**
	 * 公用目录
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getCommonPath(String fileName) {
		// No separator is added, so "x" resolves to <files>/commonx, created as a directory.
		return getPath("common" + fileName, TYPE_GET_FILE_FROM_SYSTEM, true);
	}

}
