/*
 * Click handler for one picture of a post; it opens ImagePagerActivity with all of the post's
 * images and the index of the tapped one.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.ForumPost;
import app.util.FastClickUtils;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

class ForumDetailImageClickListener implements View.OnClickListener {
    final ForumDetailActivity activity;
    private final ForumPost item;
    /**
     * Index into item.getImages() of the image this listener was built for, sent as the position
     * extra; for example, 2 refers to the third image.
     */
    private final int position;

    ForumDetailImageClickListener(ForumDetailActivity activity, ForumPost item, int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A tap that FastClickUtils flags as too fast opens nothing, so a double tap does not
        // start two pagers.
        if (!FastClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, ImagePagerActivity.class);
            intent.putExtra("com.lanlaren.huairen.Images", item.getImages());
            intent.putExtra("com.lanlaren.huairen.Image_Position", position);
            intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
            activity.startActivity(intent);
        }
    }
}
