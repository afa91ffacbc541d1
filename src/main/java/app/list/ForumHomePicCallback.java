/*
 * Image-loading listener for a forum row's main picture. When loading finishes, it checks the URI
 * against the picture view's tag. On a mismatch it shows the large default picture, then it always
 * clears the tag to "". Start and failure callbacks are empty.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumHomePicCallback extends SimpleImageLoadingListener{
    private final ForumHomeAdapter.ForumHomeViewHolder holder;
    final ForumHomeAdapter adapter;

    ForumHomePicCallback(ForumHomeAdapter adapter, ForumHomeAdapter.ForumHomeViewHolder holder) {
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

        if (!imageUri.equals(holder.picView.getTag())) {
            holder.picView.setImageResource(R.drawable.default_pic600400);
        }

        // With the tag now "", the comparison above can match again only if a new bind stores this
        // URI again.
        holder.picView.setTag("");
    }

}
