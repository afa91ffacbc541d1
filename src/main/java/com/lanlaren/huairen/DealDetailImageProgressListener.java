package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows the progress bar while an image loads.
 */
class DealDetailImageProgressListener extends ao.l_2 {

    final DealDetailActivity.DealDetailImageAdapter parent;
    private final ProgressBar progressBar;

    DealDetailImageProgressListener(DealDetailActivity.DealDetailImageAdapter parent, ProgressBar progressBar) {
        this.parent = parent;
        this.progressBar = progressBar;
    }

    @Override
    public void a(String s, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void a(String s, View view, Bitmap bitmap) {
        // Both the Bitmap overload and the failReason overload hide the bar, so it never stays
        // visible.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void a(String s, View view, ao.b_2 failReason) {
        progressBar.setVisibility(View.GONE);
    }
}
