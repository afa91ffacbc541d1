/*
 * Image-loading listener for a menu grid icon that checks the finished URI against the icon view's
 * tag when loading completes. If they differ, the default menu icon is shown. The tag is always
 * cleared to "" afterwards. Start and failure events are ignored.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class MenuIconCallback extends SimpleImageLoadingListener{
    private final MenuGridAdapter.MenuGridViewHolder holder;
    final MenuGridAdapter owner;

    MenuIconCallback(MenuGridAdapter owner, MenuGridAdapter.MenuGridViewHolder holder) {
        this.owner = owner;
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

        if (!imageUri.equals(holder.iconView.getTag())) {
            holder.iconView.setImageResource(R.drawable.menu2_default);
        }

        // With an empty tag, any later completion with a non-empty URI resets the icon to the
        // default.
        holder.iconView.setTag("");
    }

}
