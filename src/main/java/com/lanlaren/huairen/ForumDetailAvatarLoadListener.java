/*
 * Image-loader callback for the user avatar in ForumDetailActivity; start and failure are no-ops,
 * and only completion changes the view.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumDetailAvatarLoadListener extends SimpleImageLoadingListener {
    final ForumDetailActivity activity;

    ForumDetailAvatarLoadListener(ForumDetailActivity activity) {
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
        // A completion whose URI differs from the userAvatar tag replaces the image with the
        // default avatar drawable.
        if (!imageUri.equals(activity.userAvatar.getTag())) {
            activity.userAvatar.setImageResource(R.drawable.icon_user_avatar40b);
        }
        // The tag is emptied after each completion, so it has to be set again before the next load
        // for the match above to succeed.
        activity.userAvatar.setTag("");
    }
}
