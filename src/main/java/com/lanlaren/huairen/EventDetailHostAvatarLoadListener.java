/*
 * Image-loading callback for the event detail screen's host avatar view. It shows the
 * icon_user_avatar40b default when the completed URI does not match the view's tag. Load start and
 * load failure are ignored.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class EventDetailHostAvatarLoadListener extends SimpleImageLoadingListener {


	final EventDetailActivity activity;

	EventDetailHostAvatarLoadListener(EventDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The tag check and clearing work as for the club logo: once the tag is empty, any further
		// completion resets the view to the default.
		if(!imageUri.equals(activity.avatarView.getTag())){
			activity.avatarView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		activity.avatarView.setTag("");
	}
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}
}
