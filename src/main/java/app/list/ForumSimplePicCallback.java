package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Completion listener for a ForumSimpleAdapter row picture. Only the completion hook has a body.
 */
class ForumSimplePicCallback extends l_2{
    private final ForumSimpleAdapter.ForumSimpleViewHolder holder;
    final ForumSimpleAdapter adapter;

    ForumSimplePicCallback(ForumSimpleAdapter adapter, ForumSimpleAdapter.ForumSimpleViewHolder holder) {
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

        // When the tag no longer matches this URL, the row now shows another post, so the
        // placeholder is put back. The tag is cleared afterwards.
        if (!imageUri.equals(holder.picView.getTag())) {
            holder.picView.setImageResource(R.drawable.default_pic600400);
        }

        holder.picView.setTag("");
    }

}
