/*
 * Image load callback for the main image of the my-welfare detail screen; only completion acts,
 * checking the loaded URI against the view's tag.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WelfareMyDetailImageLoadListener extends SimpleImageLoadingListener {

	final WelfareMyDetailActivity welfareMyDetailActivity;

	WelfareMyDetailImageLoadListener(WelfareMyDetailActivity welfareMyDetailActivity) {
		this.welfareMyDetailActivity = welfareMyDetailActivity;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A tag that is null or differs from imageUri sets the default placeholder; the tag is
		// then cleared, so a later completion matches only if the tag is set again.
		if (!imageUri.equals(welfareMyDetailActivity.imageView.getTag())) {
			welfareMyDetailActivity.imageView
					.setImageResource(R.drawable.default_pic100b);
		}
		welfareMyDetailActivity.imageView.setTag("");
	}

}
