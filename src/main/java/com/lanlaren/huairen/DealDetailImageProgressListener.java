/*
 * Drives a ProgressBar for one pager photo. The bar becomes visible when loading starts and is
 * hidden when loading either completes or fails, so a failed load also hides it.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DealDetailImageProgressListener extends SimpleImageLoadingListener {

    final DealDetailActivity.PhotoPagerAdapter parent;
    private final ProgressBar progressBar;

    DealDetailImageProgressListener(DealDetailActivity.PhotoPagerAdapter parent, ProgressBar progressBar) {
        this.parent = parent;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        // GONE rather than INVISIBLE, so the bar takes no layout space once loading is done.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        progressBar.setVisibility(View.GONE);
    }
}
