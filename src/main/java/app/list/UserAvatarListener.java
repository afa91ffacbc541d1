/*
 * Image-loader callback for a user row's avatar that puts back the default avatar icon when a
 * finished load is for a URL other than the one tagged on the view.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class UserAvatarListener extends SimpleImageLoadingListener {

    private final UserListAdapter.UserListHolder holder;

    UserAvatarListener(UserListAdapter.UserListHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A mismatch means the row was rebound to another user; the tag is emptied after every
        // completion, matching or not.
        if (!imageUri.equals(holder.avatar.getTag())) {
            holder.avatar.setImageResource(R.drawable.icon_user_avatar40b);
        }
        holder.avatar.setTag("");
    }

}
