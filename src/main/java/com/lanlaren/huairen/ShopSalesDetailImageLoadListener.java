package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Image callbacks for the sales detail's module image; only completion acts.
 */
class ShopSalesDetailImageLoadListener extends ao.l_2 {
	
	final ShopSalesDetailActivity activity;

	ShopSalesDetailImageLoadListener(
			final ShopSalesDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void a(String imageUri, View view) {
		
	}

	@Override
	public void a(String imageUri, View view, ao.b_2 failReason) {
		
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// A tag that differs from the finished URI means another image is expected, so the
		// placeholder is shown.
		if (!imageUri.equals(activity.moduleImage.getTag())) {
			activity.moduleImage.setImageResource(R.drawable.default_pic70);
		}
		// The tag is cleared after every completion.
		activity.moduleImage.setTag("");
	}
	
}
