package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import ao.b_2;
import ao.l_2;

/**
 * Shows the progress bar for a shop image while it loads.
 */
class ShopDetailImageLoadingListener extends l_2 {
    final ShopDetailActivity.ShopDetailImageAdapter adapter;
    private final ProgressBar progressBar;

    ShopDetailImageLoadingListener(ShopDetailActivity.ShopDetailImageAdapter imageAdapter, ProgressBar pb) {
        adapter = imageAdapter;
        progressBar = pb;
    }

    /**
     * The two-argument callback shows the bar when loading starts.
     */
    @Override
    public void a(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Failure hides the bar too, so it never stays on after a failed load.
     */
    @Override
    public void a(String imageUri, View view, b_2 failReason) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }
}
