/*
 * Image load callback that ties a progress bar to one image load: the bar appears when loading
 * starts and is hidden on completion or failure.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WelfareDetailImageProgressListener extends SimpleImageLoadingListener {

	final WelfareDetailActivity.ImageOwner imageOwner;
	
	/**
	 * Bar supplied at construction; this listener changes only its visibility.
	 */
	private final ProgressBar progressBar;

	WelfareDetailImageProgressListener(WelfareDetailActivity.ImageOwner imageOwner, ProgressBar progressBar) {
		this.imageOwner = imageOwner;
		this.progressBar = progressBar;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// GONE rather than INVISIBLE, so the bar no longer takes layout space once the image has
		// loaded.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		progressBar.setVisibility(View.GONE);
	}

}
