/*
 * Turns a picked photo into a smaller JPEG in the app cache directory. compressImage first reads
 * only the image bounds. It then picks a power-of-two sample size so that neither side exceeds
 * MAX_SIDE, decodes at that size, and passes the bitmap to saveBitmapToCache. saveBitmapToCache
 * writes a timestamp-named file. Both methods return the absolute file path, or null when a step
 * fails.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 	图片压缩及缓存工具类
 * 
 */
public class ImageUtils {

	/** 压缩后图片的最大边长 **/
	private static final int MAX_SIDE = 1024;

	/** JPEG压缩质量 **/
	private static final int QUALITY = 80;

	/**
	 * 	将选取的照片缩小并压缩为JPEG，保存到缓存目录
	 * 
	 * @param context
	 * @param srcPath	原图路径
	 * @return	缓存文件路径，失败时返回null
	 */
	public static String compressImage(Context context, String srcPath) {
		if (srcPath == null) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);

		// Doubles until both sides fit. For example, 3000x2000 tests 3000, then 1500, then 750, so
		// sampleSize ends at 4 and the decoder yields about 750x500.
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// Bounds-only mode must be switched off here, or the second decode would again return no
		// bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;

		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		return saveBitmapToCache(context, bitmap);
	}

	/**
	 * 	将图片以JPEG格式保存到缓存目录
	 * 
	 * @param context
	 * @param bitmap
	 * @return	缓存文件路径，失败时返回null
	 */
	public static String saveBitmapToCache(Context context, Bitmap bitmap) {
		// Every call creates a new file named from the current millisecond.
		File file = new File(context.getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Logger.exception("saveBitmapToCache", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
