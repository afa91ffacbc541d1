/*
 * Plain holder whose public fields callers fill directly; icon is optional.
 */
package com.lanlaren.huairen;

import android.graphics.drawable.Drawable;

/**
 * An image to open full screen (AppHelper.openImage): its URL and, when one is already shown, a
 * drawable to show while it loads.
 */
public class ImageInfo {
	public Drawable icon;
	public String url;
}
