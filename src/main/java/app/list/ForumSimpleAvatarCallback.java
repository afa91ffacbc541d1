package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Completion listener for a ForumSimpleAdapter row avatar. Only the completion hook has a body.
 */
class ForumSimpleAvatarCallback extends l_2{
    private final ForumSimpleAdapter.ForumSimpleViewHolder holder;
    final ForumSimpleAdapter adapter;

    ForumSimpleAvatarCallback(ForumSimpleAdapter adapter, ForumSimpleAdapter.ForumSimpleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, b_2 failReason) {

    }

    @Override
    public void a(String imageUri, View view,
                  Bitmap loadedImage) {

        // A tag differing from this URL means the row was rebound while loading, so the default
        // avatar returns. The tag is cleared either way.
        if (!imageUri.equals(holder.avatarView.getTag())) {
            holder.avatarView
                    .setImageResource(R.drawable.icon_user_avatar40b);
        }

        holder.avatarView.setTag("");
    }

}
