package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

class WelfareMyDetailImageLoadListener extends ao.l_2 {

	final WelfareMyDetailActivity welfareMyDetailActivity;

	WelfareMyDetailImageLoadListener(WelfareMyDetailActivity welfareMyDetailActivity) {
		this.welfareMyDetailActivity = welfareMyDetailActivity;
	}
	
	@Override
	public void a(String imageUri, View view) {
	}

	@Override
	public void a(String imageUri, View view, ao.b_2 failReason) {
	}

	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
		// If the URI no longer matches the image view's tag, show the default picture; the tag is
		// cleared either way.
		if (!imageUri.equals(welfareMyDetailActivity.imageView.getTag())) {
			welfareMyDetailActivity.imageView
					.setImageResource(R.drawable.default_pic100b);
		}
		welfareMyDetailActivity.imageView.setTag("");
	}

}
