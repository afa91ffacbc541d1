/*
 * Image-loading callback for the event detail screen's club logo view. On completion it compares
 * the loaded URI with the view's tag and shows the default circle picture if they differ. Load
 * start and load failure are ignored.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class EventDetailCoverLoadListener  extends SimpleImageLoadingListener {


	final EventDetailActivity activity;

	EventDetailCoverLoadListener(EventDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The tag is emptied after each completion, so only the first completion after a tag is
		// set can match it.
		if(!imageUri.equals(activity.clubLogoView.getTag())){
			activity.clubLogoView.setImageResource(R.drawable.default_pic100b_circle);
		}
		activity.clubLogoView.setTag("");
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}
}
