/*
 * Image-loader callback that links one ProgressBar to one image load. The bar becomes visible when
 * loading starts and is hidden when the load completes or fails.
 */
package com.lanlaren.huairen.activity.base;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import com.lanlaren.huairen.WCApplication;

class ImageLoadListener extends SimpleImageLoadingListener {

	private final ProgressBar progressBar;
	final ImagePagerActivity.ImagePagerAdapter listener;

	ImageLoadListener(ImagePagerActivity.ImagePagerAdapter listener, ProgressBar progressBar) {
		this.listener = listener;
		this.progressBar = progressBar;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// A failed load also shows a toast. A cancelled load falls through to the base listener's
		// empty callback, so the bar keeps whatever visibility it had.
		WCApplication.showToast("加载失败");
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}

}
