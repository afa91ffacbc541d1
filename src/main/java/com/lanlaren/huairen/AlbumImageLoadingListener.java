/*
 * Image-loader listener tied to the shop album activity, built on the library's
 * SimpleImageLoadingListener base class with the activity passed in at construction.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * All three callbacks are empty, so this listener never reacts to a load.
 */
class AlbumImageLoadingListener extends SimpleImageLoadingListener {

	/**
	 * Kept for the listener's lifetime, but none of the callbacks below reads it.
	 */
	final WCShopManageAlbumActivity activity;

	AlbumImageLoadingListener(WCShopManageAlbumActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String s, View view) {
	}

	@Override
	public void onLoadingFailed(String s, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
	}
}
