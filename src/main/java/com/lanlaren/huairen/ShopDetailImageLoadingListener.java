/*
 * Ties one ProgressBar to one image load: the bar is shown when loading starts and hidden when the
 * load fails or completes.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ShopDetailImageLoadingListener extends SimpleImageLoadingListener {
    final ShopDetailActivity.ShopDetailImageAdapter adapter;
    private final ProgressBar progressBar;

    ShopDetailImageLoadingListener(ShopDetailActivity.ShopDetailImageAdapter imageAdapter, ProgressBar pb) {
        adapter = imageAdapter;
        progressBar = pb;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure hides the bar as well, so a broken image does not leave the spinner showing.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }
}
