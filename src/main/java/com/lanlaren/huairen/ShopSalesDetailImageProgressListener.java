package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows a spinner while a pager photo loads.
 */
class ShopSalesDetailImageProgressListener extends ao.l_2 {
	
	final ShopSalesDetailActivity.PhotoPagerAdapter adapter;
	
	private final ProgressBar progressBar;

	ShopSalesDetailImageProgressListener(
			final ShopSalesDetailActivity.PhotoPagerAdapter adapter,
			final ProgressBar progressBar) {
		super();
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public void a(String imageUri, View view) {
		// Shown when loading starts.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void a(String imageUri, View view, ao.b_2 failReason) {
		// Hidden on failure too, so the spinner never stays up.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// Hidden once the bitmap arrives.
		progressBar.setVisibility(View.GONE);
	}
	
}
