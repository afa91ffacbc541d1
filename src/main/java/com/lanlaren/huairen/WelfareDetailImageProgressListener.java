package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows progressBar while an image loads and hides it on both success and failure.
 */
class WelfareDetailImageProgressListener extends ao.l_2 {

	final WelfareDetailActivity.ImageOwner imageOwner;
	
	private final ProgressBar progressBar;

	WelfareDetailImageProgressListener(WelfareDetailActivity.ImageOwner imageOwner, ProgressBar progressBar) {
		this.imageOwner = imageOwner;
		this.progressBar = progressBar;
	}
	
	@Override
	public void a(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void a(String imageUri, View view, ao.b_2 failReason) {
		// Failure must hide it too, or the spinner stays visible.
		progressBar.setVisibility(View.GONE);
	}

}
