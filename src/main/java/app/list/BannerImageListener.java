/*
 * Image-loader callback for a single banner ImageView; the view's tag, set to the requested URL
 * before loading, tells it whether a finished load still belongs to that view.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class BannerImageListener extends SimpleImageLoadingListener {

    private final ImageView image;

    BannerImageListener(ImageView image) {
        this.image = image;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A URL other than the tagged one means the view was rebound in the meantime, so the
        // placeholder replaces the stale bitmap. The tag is reset to an empty string after every
        // completion, whether or not it matched.
        if (!imageUri.equals(image.getTag())) {
            image.setImageResource(R.drawable.default_pic600400);
        }
        image.setTag("");
    }

}
