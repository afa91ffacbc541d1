/*
 * Shows the progress bar of one photo page on the item creation screen while its image is loading.
 * The bar is hidden again when the load completes and also when it fails, so a bad path does not
 * leave it spinning.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class PhotoLoadCallback extends SimpleImageLoadingListener {

	final ShopItemCreateActivity.PhotoPagerAdapter adapter;
	private final ProgressBar progressBar;

	PhotoLoadCallback(ShopItemCreateActivity.PhotoPagerAdapter adapter, ProgressBar progressBar) {
		this.adapter = adapter;
		this.progressBar = progressBar;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		progressBar.setVisibility(View.GONE);
	}
}
