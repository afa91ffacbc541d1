/*
 * Image load callback for the avatar on the my-welfare detail screen; starting and failing do
 * nothing, and completion compares the loaded URI against the avatar view's tag.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class WelfareMyDetailAvatarLoadListener extends SimpleImageLoadingListener {

	final WelfareMyDetailActivity welfareMyDetailActivity;

	WelfareMyDetailAvatarLoadListener(WelfareMyDetailActivity welfareMyDetailActivity) {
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
		// If the tag is missing or names another URI, the default placeholder resource is set; the
		// tag is cleared afterwards either way.
		if (!imageUri.equals(welfareMyDetailActivity.avatarView.getTag())) {
			welfareMyDetailActivity.avatarView
					.setImageResource(R.drawable.default_pic70);
		}
		welfareMyDetailActivity.avatarView.setTag("");
	}

}
