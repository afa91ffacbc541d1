/*
 * Shrinks a decoded bitmap so that its longest side is at most maxSize and keeps the aspect ratio.
 * maxSize is fixed at construction, and process is the only entry point.
 */
package app.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 图片预处理：把解码后的图片按比例缩小到最长边不超过给定像素，再交给内存缓存
 * 
 * Used as the preProcessor of a DisplayImageOptions. A bitmap that already fits is returned as is.
 */
public class BitmapSizeProcessor implements BitmapProcessor {

	private final int maxSize;

	/**
	 * @param maxSize 最长边的像素上限
	 */
	public BitmapSizeProcessor(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest <= maxSize) {
			return bitmap;
		}
		// The float cast avoids integer division, which would give 0. For example, 2048x1536 with
		// maxSize 1024 gives longest 2048 and scale 0.5, so the result is 1024x768.
		float scale = (float) maxSize / longest;
		// The minimum of 1 stops a very thin image from rounding a side down to 0, which
		// createScaledBitmap rejects.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}
}
