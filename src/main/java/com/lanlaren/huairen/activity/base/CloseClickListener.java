/*
 * Click handler that closes the image pager screen by calling finish on the activity it reaches
 * through the adapter it holds.
 */
package com.lanlaren.huairen.activity.base;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final ImagePagerActivity.ImagePagerAdapter listener;

	CloseClickListener(ImagePagerActivity.ImagePagerAdapter listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.imagePagerActivity.finish();
	}

}
