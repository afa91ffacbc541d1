/*
 * Image-loading listener for a simple forum row's main picture. On completion it compares the
 * loaded URI with the picture view's tag. A mismatch resets the view to the large default picture,
 * and the tag is cleared to "" in every case. It ignores start and failure events.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ForumSimplePicCallback extends SimpleImageLoadingListener{
    private final ForumSimpleAdapter.ForumSimpleViewHolder holder;
    final ForumSimpleAdapter adapter;

    ForumSimplePicCallback(ForumSimpleAdapter adapter, ForumSimpleAdapter.ForumSimpleViewHolder holder) {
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

        // Only a new bind that stores a URI as the tag again can make the comparison above match
        // for this view.
        holder.picView.setTag("");
    }

}
