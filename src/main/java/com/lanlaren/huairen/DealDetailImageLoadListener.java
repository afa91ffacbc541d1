/*
 * Image-loading callback for the detail screen's addressImageView. Only completion does anything;
 * the start and failure callbacks are empty.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DealDetailImageLoadListener extends SimpleImageLoadingListener {

    final DealDetailActivity activity;

    DealDetailImageLoadListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // when the image has been loaded
        if (!s.equals(activity.addressImageView.getTag())) {
            // If the finished URI no longer equals the tag on addressImageView, the view shows the
            // default picture instead. The tag is overwritten afterwards in both cases.
            activity.addressImageView.setImageResource(R.drawable.default_pic600400);
        }
        activity.addressImageView.setTag("");
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {

    }
}
