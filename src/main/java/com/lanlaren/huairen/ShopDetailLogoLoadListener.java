/*
 * Image-loader callback for the logo on ShopDetailActivity; start and failure do nothing, and only
 * completion touches the view.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ShopDetailLogoLoadListener extends SimpleImageLoadingListener {
    final ShopDetailActivity activity;

    ShopDetailLogoLoadListener(ShopDetailActivity act) {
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
        // A loaded URI that differs from the logo's tag puts the default logo drawable in; the tag
        // is then cleared to an empty string in both branches.
        if (imageUri.equals(activity.logoImage.getTag())) {

        } else {
            activity.logoImage.setImageResource(R.drawable.default_pic100b);
        }

        activity.logoImage.setTag("");
    }
}
