/*
 * Handles image loads for the address picture on the detail screen. It compares each finished URI
 * with the tag stored on addressPicView.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DetailImageLoadingListener extends SimpleImageLoadingListener {
    final YellowPageDetailActivity activity;

    DetailImageLoadingListener(YellowPageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // On a match the view keeps what the loader drew; otherwise the 600x400 default picture is
        // shown instead of the stale image.
        if (!imageUri.equals(activity.addressPicView.getTag())) {
            activity.addressPicView.setImageResource(R.drawable.default_pic600400);
        }
        // Clearing the tag after every completion makes later completions fall into the
        // placeholder branch until the tag is set again.
        activity.addressPicView.setTag("");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
