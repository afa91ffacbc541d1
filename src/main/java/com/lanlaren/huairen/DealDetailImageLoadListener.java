package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Resets dealImage to the default picture when a loaded URL is not the one in its tag.
 */
class DealDetailImageLoadListener extends ao.l_2 {

    final DealDetailActivity activity;

    DealDetailImageLoadListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String s, View view) {
    }

    @Override
    public void a(String s, View view, Bitmap bitmap) {
        // when the image has been loaded
        if (!s.equals(activity.dealImage.getTag())) {
            activity.dealImage.setImageResource(R.drawable.default_pic600400);
        }
        // The tag is cleared after every completion. A later completion for a non-empty URL then
        // does not match.
        activity.dealImage.setTag("");
    }

    @Override
    public void a(String s, View view, ao.b_2 failReason) {

    }
}
