/*
 * Opens a full-screen image pager for a tapped shop image, handing over all of the shop's images
 * plus the tapped position.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

import app.util.FastClickUtils;

class ShopDetailImageClickListener implements View.OnClickListener {
    final ShopDetailActivity.ShopDetailImageAdapter adapter;
    private final int position;

    ShopDetailImageClickListener(ShopDetailActivity.ShopDetailImageAdapter imageAdapter, int pos) {
        adapter = imageAdapter;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // Taps that FastClickUtils flags as fast are dropped.
        if (!FastClickUtils.isFastClick()) {
            Intent intent = new Intent(adapter.activity, ImagePagerActivity.class);
            // The whole image set goes with the start index, so the pager opens at the tapped
            // image; Show_Bottom is set to true.
            intent.putExtra("com.lanlaren.huairen.Images",
                    adapter.activity.shop.getImages());
            intent.putExtra("com.lanlaren.huairen.Image_Position",
                    position);
            intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
            // Started for a result with request code 1000, so a result handler in the activity
            // must match that code.
            adapter.activity.startActivityForResult(intent,
                    1000);
        }
    }
}
