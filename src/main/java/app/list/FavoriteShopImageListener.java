/*
 * Loading callback created by FavoriteShopAdapter for each shop logo. On completion it checks
 * whether the row's logo ImageView is still tagged with the finished URI, then clears the tag to
 * an empty string.
 */
package app.list;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlaren.huairen.R;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class FavoriteShopImageListener extends SimpleImageLoadingListener {

	final FavoriteShopAdapter adapter;

	private final FavoriteShopAdapter.ViewHolder holder;

	FavoriteShopImageListener(FavoriteShopAdapter a,
			FavoriteShopAdapter.ViewHolder h) {
		this.adapter = a;
		this.holder = h;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The recycled row now expects another image, so show the default one
		if (!imageUri.equals(holder.logo.getTag())) {
			holder.logo.setImageResource(R.drawable.default_pic70);
		}
		// The tag is cleared after every completion, whether or not it matched.
		holder.logo.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

}
