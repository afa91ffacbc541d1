/*
 * Image-loader callback for the creator avatar in ClubBaseinfoActivity; start and failure do
 * nothing, and only completion touches the view.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ClubBaseinfoAvatarLoadListener extends SimpleImageLoadingListener {
    final ClubBaseinfoActivity activity;

    ClubBaseinfoAvatarLoadListener(ClubBaseinfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // When the finished URI is not the one stored in the avatar's tag, the avatar is
        // overwritten with the default drawable.
        if (!imageUri.equals(activity.creatorAvatar.getTag())) {
            activity.creatorAvatar.setImageResource(R.drawable.icon_user_avatar40b);
        }
        // The tag is cleared after every completion, so it must be set again before the next load
        // for the match above to succeed.
        activity.creatorAvatar.setTag("");
    }
};
