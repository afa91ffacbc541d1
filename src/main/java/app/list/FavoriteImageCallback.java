/*
 * Image-loading listener for a favourite row's logo that compares the finished URI with the URI
 * stored as the logo view's tag. If they differ, the logo is set to the default picture; in every
 * case the tag is then cleared to "". Start and failure events are ignored.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class FavoriteImageCallback extends SimpleImageLoadingListener{
    private final FavoriteShopItemAdapter.FavoriteViewHolder holder;
    final FavoriteShopItemAdapter adapter;

    FavoriteImageCallback(FavoriteShopItemAdapter adapter, FavoriteShopItemAdapter.FavoriteViewHolder holder) {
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

        if (!imageUri.equals(holder.logoView.getTag())) {
            holder.logoView.setImageResource(R.drawable.default_pic100b);
        }

        // Once the tag is "", a later completion on this view for any non-empty URI no longer
        // matches and resets the logo to the default.
        holder.logoView.setTag("");
    }

}
