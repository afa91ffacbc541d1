/*
 * Image-loader callback for one shop picture slot on MyHomePageActivity, chosen by the index given
 * at construction; only completion does any work.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class HomePageImageLoadListener extends SimpleImageLoadingListener {
    final MyHomePageActivity activity;
    /**
     * Index into activity.shopPics; it must lie within that array or completion throws
     * ArrayIndexOutOfBoundsException.
     */
    private final int index;

    HomePageImageLoadListener(MyHomePageActivity act, int i) {
        activity = act;
        index = i;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A URI differing from the slot's tag puts the default picture in; the tag is cleared to
        // an empty string afterwards in both cases.
        if (imageUri.equals(activity.shopPics[index].getTag())) {

        } else {
            activity.shopPics[index].setImageResource(R.drawable.default_pic70);
        }

        activity.shopPics[index].setTag("");
    }
}
