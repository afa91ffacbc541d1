/*
 * Completion handler for a thumbnail in the editable item list, working like ItemImageLoadListener
 * but on the holder of ModifyItemListAdapter; the start and failure callbacks do nothing.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ModifyItemImageLoadListener extends SimpleImageLoadingListener {

	final ShopItemsActivity.ModifyItemListAdapter adapter;
	private final ShopItemsActivity.ModifyItemListAdapter.ModifyItemViewHolder holder;

	ModifyItemImageLoadListener(ShopItemsActivity.ModifyItemListAdapter adapter,
			ShopItemsActivity.ModifyItemListAdapter.ModifyItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// When the holder's tag differs from the URI that has just finished loading, the
		// placeholder drawable replaces the loaded image. In either case the tag is then reset to
		// an empty string, so later completions on this view compare against that empty tag.
		if (!imageUri.equals(holder.imageView.getTag()))
			holder.imageView.setImageResource(R.drawable.default_pic100b);
		holder.imageView.setTag("");
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}
}
