/*
 * Image-loading callback for one avatar ImageView on the event detail screen. Unlike the other
 * event detail image listeners, it works on the view passed in rather than on an activity field.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class EventDetailAvatarLoadListener extends SimpleImageLoadingListener {


	final EventDetailActivity activity;
	private final ImageView imageView;

	EventDetailAvatarLoadListener(EventDetailActivity activity, ImageView view) {
		this.activity = activity;
		this.imageView = view;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// If the finished URI differs from the tag stored on this view, the circular default
		// avatar is shown. The tag is then cleared, so later completions on this same view also
		// reset it.
		if(!imageUri.equals(imageView.getTag())){
			imageView.setImageResource(R.drawable.icon_user_avatar40b_cir);
		}
		imageView.setTag("");
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}
}
