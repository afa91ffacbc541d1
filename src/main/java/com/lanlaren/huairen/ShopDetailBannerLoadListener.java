package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import ao.b_2;
import ao.l_2;

/**
 * Loader callbacks for the shop banner; only the bitmap-delivered callback acts.
 */
class ShopDetailBannerLoadListener extends l_2 {
    final ShopDetailActivity activity;

    ShopDetailBannerLoadListener(ShopDetailActivity act) {
        activity = act;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // If the banner's tag no longer equals this URI, the default banner background is shown.
        if (imageUri.equals(activity.bannerImage.getTag())) {

        } else {
            activity.bannerImage.setImageResource(R.drawable.welfare_0yuansales_default_bg);
        }

        // The tag is cleared after every delivery, so later callbacks for the URI get the default.
        activity.bannerImage.setTag("");
    }
}
