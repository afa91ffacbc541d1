/*
 * Image-loading callback for pictures inside replies. When a load finishes for a URI other than
 * the one now held in the view's tag, the view shows the default picture, because it has been
 * rebound to different content.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumReplyImageLoadListener extends SimpleImageLoadingListener {

    ForumReplyImageLoadListener(final ForumReplyActivity activity, final ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    final ForumReplyActivity activity;
    private final ImageView imageView;

    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
    }


    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
    {
        // 标签与地址不符时显示默认图片
        if (!imageUri.equals(this.imageView.getTag())) {
            // Example: the tag holds URI B while the load for URI A finishes, so the default
            // picture is shown in place of A's image.
            this.imageView.setImageResource(R.drawable.default_pic600400);
        }
        // The tag is reset after every completion, whether or not the default picture was applied.
        this.imageView.setTag("");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
    }


}
