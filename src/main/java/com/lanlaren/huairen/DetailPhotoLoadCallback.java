/*
 * Shows the progress bar of one photo page on the item detail screen while its image is loading.
 * The bar is hidden again when the load completes and also when it fails, so it does not keep
 * spinning after a bad URI.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DetailPhotoLoadCallback extends SimpleImageLoadingListener {

	final ShopItemDetailActivity.PhotoPagerAdapter adapter;
	private final ProgressBar progressBar;

	DetailPhotoLoadCallback(ShopItemDetailActivity.PhotoPagerAdapter adapter, ProgressBar progressBar) {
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
