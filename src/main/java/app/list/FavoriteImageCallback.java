package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import ao.b_2;
import ao.l_2;

/**
 * Completion listener for a favorite row logo. The start and failure hooks are empty.
 */
class FavoriteImageCallback extends l_2{
    private final FavoriteShopAdapter.FavoriteViewHolder holder;
    final FavoriteShopAdapter adapter;

    FavoriteImageCallback(FavoriteShopAdapter adapter, FavoriteShopAdapter.FavoriteViewHolder holder) {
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

        // A tag that differs from this URL means the row was rebound, so default_pic100b is shown
        // again. The tag is cleared in both cases.
        if (!imageUri.equals(holder.logoView.getTag())) {
            holder.logoView.setImageResource(R.drawable.default_pic100b);
        }

        holder.logoView.setTag("");
    }

}
