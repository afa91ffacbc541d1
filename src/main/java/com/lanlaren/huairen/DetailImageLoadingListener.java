package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Image callback for the detail page's address picture; only the completed-load callback acts.
 */
class DetailImageLoadingListener extends ao.l_2 {
    final YellowPageDetailActivity activity;

    DetailImageLoadingListener(YellowPageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // The placeholder is shown when the finished URI is not the one named in the view's tag.
        if (!imageUri.equals(activity.addressPicView.getTag())) {
            activity.addressPicView.setImageResource(R.drawable.default_pic600400);
        }
        // The tag is cleared after every completion.
        activity.addressPicView.setTag("");
    }

    @Override
    public void a(String imageUri, View view, ao.b_2 failReason) {
    }
}
