/*
 * Puts a loaded Drawable into an ImageView, first reshaping its bitmap into a circle or a rounded
 * square when the CallbackType asks for that.
 */
package com.lanlaren.huairen.net.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.util.ScreenUtil;

public class ImageCallback {
	
	private CallbackType type;
	
	public ImageCallback() {
		// The no-argument form sets the drawable unchanged.
		type = CallbackType.ImageCallbackType_None;
	}
	
	public ImageCallback(CallbackType type) {
		this.type = type;
	}
	
	public void onImageLoaded(ImageView imageView, Drawable imageDrawable) {
		// A null drawable leaves the view as it was.
		if (imageDrawable != null) {
			switch (type) {
			case ImageCallbackType_ToCircle: //圆形图片
				// The three reshaping cases need a BitmapDrawable; any other Drawable subclass
				// here throws ClassCastException.
				imageView.setImageBitmap(ScreenUtil.toCircle(((BitmapDrawable)imageDrawable).getBitmap()));
				break;
			case ImageCallbackType_ToSquareCorner_WithBorder://圆角图片（带边框）
				imageView.setImageBitmap(ScreenUtil.toSquareCorner(((BitmapDrawable)imageDrawable).getBitmap(), true));
				break;
			case ImageCallbackType_ToSquareCorner_NoBorder://圆角图片（无边框）
				imageView.setImageBitmap(ScreenUtil.toSquareCorner(((BitmapDrawable)imageDrawable).getBitmap(), false));
				break;
			default: //默认
				imageView.setImageDrawable(imageDrawable);
				break;
			}
			
		}
	}
	
	public static enum CallbackType {
		ImageCallbackType_None,
		ImageCallbackType_ToCircle,
		ImageCallbackType_ToSquareCorner_WithBorder,
		ImageCallbackType_ToSquareCorner_NoBorder
	}
}
