/*
 * Opens the full-screen image pager on a reply's pictures, starting at the tapped one. Each image
 * view gets its own listener that holds that picture's index.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.ForumPost;
import com.lanlaren.huairen.activity.base.ImagePagerActivity;
import app.util.FastClickUtils;

class ForumReplyImageClickListener implements View.OnClickListener {

    ForumReplyImageClickListener(final ForumReplyActivity activity, final ForumPost item, final int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    final ForumReplyActivity activity;

    private final ForumPost item;
    private final int position;

    @Override
    public void onClick(View view)
    {
        // Taps arriving too soon after the previous one are ignored, so the pager is not launched
        // twice.
        if (!FastClickUtils.isFastClick()) {
            final Intent intent = new Intent(this.activity, ImagePagerActivity.class);
            intent.putExtra("com.lanlaren.huairen.Images", this.item.getImages());
            // position indexes into the image list sent in the extra above, and the pager opens on
            // that picture.
            intent.putExtra("com.lanlaren.huairen.Image_Position", this.position);
            intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
            this.activity.startActivity(intent);
        }
    }

}
