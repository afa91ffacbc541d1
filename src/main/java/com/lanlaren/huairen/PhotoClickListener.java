/*
 * Opens the image pager from a photo page on the item creation screen. It passes the activity's
 * photo paths, the tapped index and the show-bottom flag, and starts the pager with request code
 * 1000. Taps that FastClickUtils reports as coming too fast are dropped.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.util.FastClickUtils;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

class PhotoClickListener implements View.OnClickListener {

	final ShopItemCreateActivity.PhotoPagerAdapter adapter;
	private final int position;

	PhotoClickListener(ShopItemCreateActivity.PhotoPagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {// 防止重复点击
			Intent intent = new Intent(adapter.activity, ImagePagerActivity.class);
			intent.putExtra("com.lanlaren.huairen.Images", adapter.activity.photoPaths);
			intent.putExtra("com.lanlaren.huairen.Image_Position", position);
			intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
			adapter.activity.startActivityForResult(intent, 1000);
		}
	}
}
