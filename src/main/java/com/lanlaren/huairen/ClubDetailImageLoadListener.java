package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

class ClubDetailImageLoadListener extends ao.l_2 {
    final ClubDetailActivity activity;

    ClubDetailImageLoadListener(ClubDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    /**
     * When a load finishes and the view's tag no longer names this URI, the default circle picture
     * is shown instead of the loaded image.
     */
    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // 加载的地址与标记不一致时显示默认头像
        if (!imageUri.equals(activity.logoView.getTag())) {
            activity.logoView.setImageResource(R.drawable.default_pic100b_circle);
        }
        // The tag is cleared after every completed load, whether or not the image was replaced.
        activity.logoView.setTag("");
    }

    @Override
    public void a(String imageUri, View view,
                  ao.b_2 failReason) {
    }
}
