/*
 * Image-loader callback for the avatar on MyHomePageActivity; only completion does any work, while
 * start and failure are empty.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class HomePageAvatarLoadListener extends SimpleImageLoadingListener {
    final MyHomePageActivity activity;

    HomePageAvatarLoadListener(MyHomePageActivity act) {
        activity = act;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The avatar's tag holds a URI; a completed load whose URI differs from it puts the
        // default round avatar in, and in both branches the tag is then cleared to an empty
        // string.
        if (imageUri.equals(activity.avatarView.getTag())) {

        } else {
            activity.avatarView.setImageResource(R.drawable.icon_user_avatar40b_cir);
        }

        activity.avatarView.setTag("");
    }
}
