/*
 * Image-loading callback for one member avatar view. Only completion acts: it compares the loaded
 * URI with the view's tag. On a mismatch it shows the round default avatar, and in either case it
 * then clears the tag. Start and failure do nothing, so a failed load leaves the view as it was.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the circular default avatar when a finished load's URI no longer matches the view's tag.
 */
class ClubBaseinfoMemberAvatarLoadListener extends SimpleImageLoadingListener {

    ClubBaseinfoMemberAvatarLoadListener(final ClubBaseinfoActivity activity, final ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    final ClubBaseinfoActivity activity;
    private final ImageView imageView;

    @Override
    public void onLoadingStarted(String imageUri, View view)
    {
    }


    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap)
    {
        // 标签与地址不符时显示默认头像
        if (!imageUri.equals(this.imageView.getTag())) {
            this.imageView.setImageResource(R.drawable.icon_user_avatar40b_cir);
        }
        // The tag is cleared after every completion, whether it matched or not.
        this.imageView.setTag("");
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
    {
    }

}
