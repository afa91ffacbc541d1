package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件存储工具类 文件存储器FileStore，格式化文件目录管理，使用文件存储对象
 */
public class FileStore {

	// 存储writer. Locked on the class, so two saves of one file never write it at once.
	public static synchronized boolean saveObject(Object bean, String beanFullfilePath) {
		// Returns false on any exception during delete, create or write. Errors while closing are
		// only logged and never change the result.
		boolean isSuccess = true;
		ObjectOutputStream oos = null;
		FileOutputStream os = null;
		try {
			File file = new File(beanFullfilePath);
			// The old file is removed before the new object is written, so if writeObject fails no
			// earlier copy remains.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(beanFullfilePath);
			oos = new ObjectOutputStream(os);
			oos.writeObject(bean);

			oos.close();
			os.close();
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			// The streams are closed again here so they are released even when writeObject throws.
			// Closing an already closed stream does nothing.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.error("从文件中直接读一个对象，关闭io错误", e.toString());
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					Logger.error("从文件中直接读一个对象，关闭io错误", e.toString());
				}
			}
		}
		return isSuccess;
	}

	/**
	 * 移除某个文件夹中的所有文件 (移除一个目录, 递归移除其子目录和文件. 目录可以是文件和文件夹)
	 * 
	 * @param filePath
	 *            File的绝对路径
	 * @return true:删除成功;flase:删除失败
	 */
	public static boolean deletePath(String filePath) {

		// A path that does not exist yields false, not true.
		boolean isSucc = false;

		try {

			File f = new File(filePath);

			if (!f.exists()) {
				return isSucc;
			}

			if (f.isFile()) {
				isSucc = deleteFile(filePath); // 删除文件
			} else {
				isSucc = deleteDirectory(filePath); // 递归删除目录中的子目录下
			}

		} catch (Exception e) {
			isSucc = false;
		}

		return isSucc;
	}

	@SuppressWarnings("resource")
	public static Object loadObject(String beanFullfilePath) {
		// Stays null on any failure, such as a missing file, a class that cannot be resolved or a
		// corrupt stream, so callers cannot tell "no file" from "stored null".
		Object result = null;

		FileInputStream is = null;
		ObjectInputStream ois = null;
		try {
			is = new FileInputStream(beanFullfilePath);
			ois = new ObjectInputStream(is);
			result = ois.readObject();
			ois.close();
			is.close();
		} catch (Exception e) {
			// 出错时返回已读取到的对象（可能为null）
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.error("从文件中直接读一个对象，关闭io错误", e.toString());
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					Logger.error("从文件中直接读一个对象，关闭io错误", e.toString());
				}
			}
		}

		return result;
	}

	/**
	 * Locks on the class, as saveObject does, so its loads are serialized against every save. A
	 * null obj means load; otherwise it saves, discards the save result and returns null.
	 */
	public static synchronized Object loadOrSave(String beanFullfilePath,
			Object obj) {

		Object result = null;
		if (obj == null) {
			result = loadObject(beanFullfilePath);
		} else {
			saveObject(obj, beanFullfilePath);
		}

		return result;
	}

	/**
	 * 移除一个文件
	 * 
	 * @param strFileName
	 *            需要移除的文件
	 */
	private static boolean deleteFile(String strFileName) {

		boolean isSucc = false;

		File file = new File(strFileName);

		if (file.isFile() && file.exists()) {

			file.delete();

			isSucc = true;

		}

		return isSucc;
	}

	/**
	 * 移除一个目录
	 * 
	 * @param strDirName
	 *            目录的绝对路径
	 */
	private static boolean deleteDirectory(String strDirName) {

		boolean isSucc = false;

		// The separator is appended before the File is built, so "a/b" and "a/b/" are handled the
		// same.
		if (!strDirName.endsWith(File.separator)) {
			strDirName += File.separator;
		}

		// if the File represented by the pathname does not exist or is not a
		// directory
		File dirFile = new File(strDirName);

		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return isSucc;
		}

		isSucc = true;

		File[] files = dirFile.listFiles();

		// Stops at the first child that cannot be removed, leaving the rest and this directory in
		// place.
		for (int i = 0; i < files.length; i++) {

			if (files[i].isFile()) { // 删除子文件

				isSucc = deleteFile(files[i].getAbsolutePath());
				if (!isSucc) {
					break;
				}

			} else { // 删除子目录

				isSucc = deleteDirectory(files[i].getAbsolutePath());
				if (!isSucc) {
					break;
				}

			}

		}

		if (!isSucc) {
			return isSucc;
		}

		// The directory is deleted only after its children, because File.delete fails on a
		// non-empty directory.
		isSucc = false;

		if (dirFile.delete()) { // 删除当前目录
			isSucc = true;
		}

		return isSucc;

	}

}
