/*
 * Image-loader callback for a recommended row's main picture that resets it to the
 * default_pic600400 placeholder when the finished URL differs from the view's tag.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class RecommendPicListener extends SimpleImageLoadingListener {

    private final RecommendAdapter.RecommendHolder holder;

    RecommendPicListener(RecommendAdapter.RecommendHolder holder) {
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
        // A different URL means the row now holds another item; either way the tag is emptied
        // afterwards.
        if (!imageUri.equals(holder.pic.getTag())) {
            holder.pic.setImageResource(R.drawable.default_pic600400);
        }
        holder.pic.setTag("");
    }

}
