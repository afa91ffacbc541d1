/*
 * Image-loading listener for a simple forum row's avatar. When a load completes, it checks whether
 * the finished URI equals the avatar view's tag. On a mismatch it shows the default avatar, and it
 * always clears the tag to "" afterwards. The start and failure hooks are empty.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumSimpleAvatarCallback extends SimpleImageLoadingListener{
    private final ForumSimpleAdapter.ForumSimpleViewHolder holder;
    final ForumSimpleAdapter adapter;

    ForumSimpleAvatarCallback(ForumSimpleAdapter adapter, ForumSimpleAdapter.ForumSimpleViewHolder holder) {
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

        // From here on the tag is "", so another completion for a non-empty URI on this view
        // resets the avatar to the default.
        holder.avatarView.setTag("");
    }

}
