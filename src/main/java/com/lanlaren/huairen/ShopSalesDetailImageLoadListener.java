/*
 * On a finished load into the sales detail's moduleImage, sets the default placeholder when the
 * URI differs from the view's tag. Start and failure are ignored.
 */
package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class ShopSalesDetailImageLoadListener extends SimpleImageLoadingListener {
	
	final ShopSalesDetailActivity activity;

	ShopSalesDetailImageLoadListener(
			final ShopSalesDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (!imageUri.equals(activity.moduleImage.getTag())) {
			activity.moduleImage.setImageResource(R.drawable.default_pic70);
		}
		// The tag is cleared after every completion, matched or not, so any later completion
		// before a new tag is set counts as a mismatch.
		activity.moduleImage.setTag("");
	}
	
}
