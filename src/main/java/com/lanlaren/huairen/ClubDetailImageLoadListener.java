/*
 * Load callback for the club detail logo that checks each finished load against the URI stored in
 * the logo view's tag, then clears the tag.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ClubDetailImageLoadListener extends SimpleImageLoadingListener {
    final ClubDetailActivity activity;

    ClubDetailImageLoadListener(ClubDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // 加载的地址与标记不一致时显示默认头像
        if (!imageUri.equals(activity.logoView.getTag())) {
            activity.logoView.setImageResource(R.drawable.default_pic100b_circle);
        }
        // Clearing the tag makes it a one-shot marker: a later completion for the same URI no
        // longer matches, so it also falls back to the default image unless the tag is set again.
        activity.logoView.setTag("");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                  FailReason failReason) {
    }
}
