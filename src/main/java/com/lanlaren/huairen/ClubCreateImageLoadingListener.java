package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Image callback for the club logo; only the completed-load callback acts.
 */
class ClubCreateImageLoadingListener extends ao.l_2 {
    final ClubCreateActivity activity;

    ClubCreateImageLoadingListener(ClubCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // The placeholder is shown when the finished URI is not the one named in the logo's tag.
        if (!imageUri.equals(activity.logoView.getTag())) {
            activity.logoView.setImageResource(R.drawable.default_pic100b);
        }
        // The tag is cleared after every completion.
        activity.logoView.setTag("");
    }

    @Override
    public void a(String imageUri, View view, ao.b_2 failReason) {
    }
}
