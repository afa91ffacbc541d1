/*
 * Image-loading listener for a forum row's avatar that compares the finished URI with the URI
 * stored as the avatar view's tag. If they differ, the default avatar is shown instead; in every
 * case the tag is then cleared to "". Start and failure callbacks do nothing.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumHomeAvatarCallback extends SimpleImageLoadingListener{
    private final ForumHomeAdapter.ForumHomeViewHolder holder;
    final ForumHomeAdapter adapter;

    ForumHomeAvatarCallback(ForumHomeAdapter adapter, ForumHomeAdapter.ForumHomeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                  Bitmap loadedImage) {

        if (!imageUri.equals(holder.avatarView.getTag())) {
            holder.avatarView
                    .setImageResource(R.drawable.icon_user_avatar40b);
        }

        // After clearing, any later completion on this view for a non-empty URI fails the
        // comparison and falls back to the default avatar.
        holder.avatarView.setTag("");
    }

}
