/*
 * Opens the full-screen image pager at the tapped photo. It passes the activity's whole
 * salesDetail image list, this page's index as the start position, and a flag to show the bottom
 * bar.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.util.FastClickUtils;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

class ShopSalesDetailImageClickListener implements View.OnClickListener {
	
	private final int position;
	
	final ShopSalesDetailActivity.PhotoPagerAdapter adapter;
	
	ShopSalesDetailImageClickListener(
			final ShopSalesDetailActivity.PhotoPagerAdapter adapter,
			final int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Taps that FastClickUtils flags as fast start nothing.
		if (!FastClickUtils.isFastClick()) {
			Intent intent = new Intent(adapter.activity, ImagePagerActivity.class);
			intent.putExtra("com.lanlaren.huairen.Images", adapter.activity.salesDetail.getImages());
			intent.putExtra("com.lanlaren.huairen.Image_Position", position);
			intent.putExtra("com.lanlaren.huairen.Show_Bottom", true);
			// Started for a result with request code 1000, so the outcome returns through the
			// activity's onActivityResult.
			adapter.activity.startActivityForResult(intent, 1000);
		}
	}
	
}
