/*
 * Image-loader callback bound to one ImageView of a post's pictures; only completion acts, by
 * comparing the loaded URI with that view's tag.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumDetailImageLoadListener extends SimpleImageLoadingListener {
    final ForumDetailActivity activity;
    /**
     * The view that is checked and reset; it is held separately from the view argument the loader
     * passes in.
     */
    private final ImageView imageView;

    ForumDetailImageLoadListener(ForumDetailActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // If the completed URI is not the one in the view's tag, the view gets the
        // default_pic600400 placeholder instead.
        if (!imageUri.equals(imageView.getTag())) {
            imageView.setImageResource(R.drawable.default_pic600400);
        }
        // The tag is emptied after each completion, so it must be set again before this view is
        // reloaded.
        imageView.setTag("");
    }
};
