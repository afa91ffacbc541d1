/*
 * Ties one photo page's progress bar to its image load. The bar is shown when loading starts and
 * hidden when loading fails or completes, so the bar is taken down on either outcome.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ShopSalesDetailImageProgressListener extends SimpleImageLoadingListener {
	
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
	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// GONE rather than INVISIBLE, so the bar also gives up its space in the layout.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}
	
}
