/*
 * Opens the full-screen image pager from a photo page on the item detail screen. It passes the
 * item's image list, the tapped index and a flag to show the bottom bar, and starts the pager for
 * a result with request code 1000. Taps that FastClickUtils reports as coming too fast are
 * dropped.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.util.FastClickUtils;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

class DetailPhotoClickListener implements View.OnClickListener {

	final ShopItemDetailActivity.PhotoPagerAdapter adapter;
	private final int position;

	DetailPhotoClickListener(ShopItemDetailActivity.PhotoPagerAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {// 防止重复点击
			Intent intent = new Intent(adapter.activity, ImagePagerActivity.class);
			intent.putExtra("com.lanlaren.huairen.Images", adapter.activity.item.getImages());
			intent.putExtra("com.lanlaren.huairen.Image_Position", position);
			intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
			adapter.activity.startActivityForResult(intent, 1000);
		}
	}
}
