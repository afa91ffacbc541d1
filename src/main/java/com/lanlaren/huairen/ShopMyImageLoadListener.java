/*
 * Handles finished image loads for a recycled shop-list row by comparing the loaded URI with the
 * tag on the holder's picture view. When the two differ, the default placeholder drawable is set
 * on the view. Start and failure callbacks do nothing.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ShopMyImageLoadListener extends SimpleImageLoadingListener {
	
	final ShopMyActivity.ShopListAdapter adapter;
	
	private final ShopMyActivity.ShopListAdapter.ViewHolder holder;

	ShopMyImageLoadListener(
			final ShopMyActivity.ShopListAdapter adapter,
			final ShopMyActivity.ShopListAdapter.ViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// equals is called on imageUri, so a null tag counts as a mismatch and gets the
		// placeholder.
		if (!imageUri.equals(holder.picture.getTag())) {
			holder.picture.setImageResource(R.drawable.default_pic100b);
		} else {
			// The tag is cleared only after the completion that matches it.
			holder.picture.setTag("");
		}
	}
	
}
