/*
 * Handles image loads for the club logo view. It uses the view's tag to tell whether a finished
 * load still belongs to that view.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ClubCreateImageLoadingListener extends SimpleImageLoadingListener {
    final ClubCreateActivity activity;

    ClubCreateImageLoadingListener(ClubCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // When the loaded URI matches the tag, the view is left as the loader filled it; otherwise
        // the placeholder replaces the result.
        if (!imageUri.equals(activity.logoView.getTag())) {
            activity.logoView.setImageResource(R.drawable.default_pic100b);
        }
        // The tag is cleared after every completion, so later completions show the placeholder
        // unless the tag is set again.
        activity.logoView.setTag("");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
