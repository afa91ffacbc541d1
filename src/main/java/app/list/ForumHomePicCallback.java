package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Completion listener for a ForumHomeAdapter row picture. The start and failure hooks do nothing.
 */
class ForumHomePicCallback extends l_2{
    private final ForumHomeAdapter.ForumHomeViewHolder holder;
    final ForumHomeAdapter adapter;

    ForumHomePicCallback(ForumHomeAdapter adapter, ForumHomeAdapter.ForumHomeViewHolder holder) {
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

        // If the tag no longer holds this URL, the row was rebound meanwhile, so the placeholder
        // is restored. The tag is then cleared either way.
        if (!imageUri.equals(holder.picView.getTag())) {
            holder.picView.setImageResource(R.drawable.default_pic600400);
        }

        holder.picView.setTag("");
    }

}
