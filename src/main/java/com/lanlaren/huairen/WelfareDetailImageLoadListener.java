package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

class WelfareDetailImageLoadListener extends ao.l_2 {

	final WelfareDetailActivity welfareDetailActivity;

	WelfareDetailImageLoadListener(WelfareDetailActivity welfareDetailActivity) {
		this.welfareDetailActivity = welfareDetailActivity;
	}
	
	@Override
	public void a(String imageUri, View view) {
	}

	@Override
	public void a(String imageUri, View view, ao.b_2 failReason) {
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// If the loaded URI no longer matches the view's tag, show the default picture; the tag is
		// cleared either way.
		if (!imageUri.equals(welfareDetailActivity.imageView.getTag())) {
			welfareDetailActivity.imageView
					.setImageResource(R.drawable.default_pic70);
		}
		welfareDetailActivity.imageView.setTag("");
	}

}
