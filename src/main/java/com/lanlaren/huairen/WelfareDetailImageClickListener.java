/*
 * Click handler for a welfare image that opens the full-screen image pager at this image's
 * position, with the bottom bar flag set.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.util.FastClickUtils;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

class WelfareDetailImageClickListener implements View.OnClickListener {

	final WelfareDetailActivity.ImageOwner imageOwner;
	
	/**
	 * Index of this image within welfare.getImages(), fixed when the listener is created.
	 */
	private final int imagePosition;

	WelfareDetailImageClickListener(WelfareDetailActivity.ImageOwner imageOwner, int imagePosition) {
		this.imageOwner = imageOwner;
		this.imagePosition = imagePosition;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped by FastClickUtils, so only one pager is started.
		if (!FastClickUtils.isFastClick()) {
			Intent imagePager = new Intent(imageOwner.welfareDetailActivity,
					ImagePagerActivity.class);
			imagePager.putExtra("com.lanlaren.huairen.Images",
					imageOwner.welfareDetailActivity.welfare.getImages());
			imagePager.putExtra("com.lanlaren.huairen.Image_Position", imagePosition);
			imagePager.putExtra("com.lanlaren.huairen.Show_Bottom", true);
			imageOwner.welfareDetailActivity.startActivityForResult(imagePager, 1000);
		}
	}

}
