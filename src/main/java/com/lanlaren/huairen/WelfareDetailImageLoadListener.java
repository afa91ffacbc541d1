/*
 * Image load callback for the welfare detail image: on completion it sets a placeholder unless the
 * loaded URI equals the view's tag.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WelfareDetailImageLoadListener extends SimpleImageLoadingListener {

	final WelfareDetailActivity welfareDetailActivity;

	WelfareDetailImageLoadListener(WelfareDetailActivity welfareDetailActivity) {
		this.welfareDetailActivity = welfareDetailActivity;
	}
	
	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null or different tag sets the placeholder resource; the tag is then cleared, so a
		// later completion matches only if the tag is set again.
		if (!imageUri.equals(welfareDetailActivity.imageView.getTag())) {
			welfareDetailActivity.imageView
					.setImageResource(R.drawable.default_pic70);
		}
		welfareDetailActivity.imageView.setTag("");
	}

}
