package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Completion listener for a ForumHomeAdapter row avatar. The start and failure hooks do nothing.
 */
class ForumHomeAvatarCallback extends l_2{
    private final ForumHomeAdapter.ForumHomeViewHolder holder;
    final ForumHomeAdapter adapter;

    ForumHomeAvatarCallback(ForumHomeAdapter adapter, ForumHomeAdapter.ForumHomeViewHolder holder) {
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

        // A tag that differs from this URL means the row was rebound, so the default avatar is
        // restored. The tag is cleared afterwards in both cases.
        if (!imageUri.equals(holder.avatarView.getTag())) {
            holder.avatarView
                    .setImageResource(R.drawable.icon_user_avatar40b);
        }

        holder.avatarView.setTag("");
    }

}
