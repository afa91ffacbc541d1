package com.lanlaren.huairen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * All three a overloads are empty, so this listener never reacts to a load.
 */
class AlbumImageLoadingListener extends ao.l_2 {

	final WCShopManageAlbumActivity activity;

	AlbumImageLoadingListener(WCShopManageAlbumActivity wcshopmanagealbumactivity) {
		super();
		activity = wcshopmanagealbumactivity;
	}

	@Override
	public void a(String s, View view) {
	}

	@Override
	public void a(String s, View view, ao.b_2 failreason) {
	}

	@Override
	public void a(String s, View view, Bitmap bitmap) {
	}
}
