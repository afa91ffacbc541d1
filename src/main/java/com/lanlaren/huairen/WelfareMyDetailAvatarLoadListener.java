package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

class WelfareMyDetailAvatarLoadListener extends ao.l_2 {

	final WelfareMyDetailActivity welfareMyDetailActivity;

	WelfareMyDetailAvatarLoadListener(WelfareMyDetailActivity welfareMyDetailActivity) {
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
		// A URI that no longer matches the avatar's tag gets the default picture; the tag is then
		// cleared regardless.
		if (!imageUri.equals(welfareMyDetailActivity.avatarView.getTag())) {
			welfareMyDetailActivity.avatarView
					.setImageResource(R.drawable.default_pic70);
		}
		welfareMyDetailActivity.avatarView.setTag("");
	}

}
