package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import ao.b_2;
import ao.l_2;

/**
 * Loader callbacks for the shop logo; only the bitmap-delivered callback acts.
 */
class ShopDetailLogoLoadListener extends l_2 {
    final ShopDetailActivity activity;

    ShopDetailLogoLoadListener(ShopDetailActivity act) {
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
        // If the logo's tag no longer equals this URI, the default picture is shown.
        if (imageUri.equals(activity.logoImage.getTag())) {

        } else {
            activity.logoImage.setImageResource(R.drawable.default_pic100b);
        }

        // The tag is cleared after every delivery, so later callbacks fall back to the default.
        activity.logoImage.setTag("");
    }
}
