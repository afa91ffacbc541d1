/*
 * Completion handler for a thumbnail in the shop item list; the start and failure callbacks do
 * nothing.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ItemImageLoadListener extends SimpleImageLoadingListener {

	final ShopItemsActivity.ItemListAdapter adapter;
	private final ShopItemsActivity.ItemListAdapter.ItemViewHolder holder;

	ItemImageLoadListener(ShopItemsActivity.ItemListAdapter adapter,
			ShopItemsActivity.ItemListAdapter.ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// If the view's tag does not equal the URI that has just finished loading, the placeholder
		// drawable is set instead of the loaded image. In either case the tag is then reset to an
		// empty string.
		if (!imageUri.equals(holder.imageView.getTag()))
			holder.imageView.setImageResource(R.drawable.default_pic100b);
		holder.imageView.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}
}
