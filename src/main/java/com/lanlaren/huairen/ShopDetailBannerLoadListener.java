/*
 * Image-loader callback for the banner on ShopDetailActivity; start and failure do nothing, and
 * only completion touches the view.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ShopDetailBannerLoadListener extends SimpleImageLoadingListener {
    final ShopDetailActivity activity;

    ShopDetailBannerLoadListener(ShopDetailActivity act) {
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
        // When the loaded URI is not the one stored in the banner's tag, the default banner
        // drawable is set; the tag is then reset to an empty string in both branches.
        if (imageUri.equals(activity.bannerImage.getTag())) {

        } else {
            activity.bannerImage.setImageResource(R.drawable.welfare_0yuansales_default_bg);
        }

        activity.bannerImage.setTag("");
    }
}
