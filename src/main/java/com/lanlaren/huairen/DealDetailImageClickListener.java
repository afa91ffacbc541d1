/*
 * Opens the image pager for the photos of the deal shown on the detail screen, starting at the
 * photo this listener was created for.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

import app.util.FastClickUtils;

class DealDetailImageClickListener implements View.OnClickListener {

    final DealDetailActivity.PhotoPagerAdapter parent;
    private final int position;

    DealDetailImageClickListener(DealDetailActivity.PhotoPagerAdapter parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Clicks that FastClickUtils.isFastClick reports as fast are dropped, so no pager is
        // started for them.
        if (!FastClickUtils.isFastClick()) {
            Intent intent = new Intent(parent.activity, ImagePagerActivity.class);
            // The deal's full image list is sent along with the tapped position, so the pager
            // starts on that photo.
            intent.putExtra("com.lanlaren.huairen.Images", parent.activity.deal.getImages());
            intent.putExtra("com.lanlaren.huairen.Image_Position", position);
            intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
            // Started for a result with request code 8000, so the detail activity receives the
            // pager's result under that code.
            parent.activity.startActivityForResult(intent, 8000);
        }
    }
}
