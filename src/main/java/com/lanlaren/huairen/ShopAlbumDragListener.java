/*
 * Keeps the order of photo URLs in step with the grid after a photo is dragged.
 */
package com.lanlaren.huairen;

import com.lanlaren.huairen.view.GDragViewGroup;

class ShopAlbumDragListener implements GDragViewGroup.ItemMoveListener {

	final WCShopManageAlbumActivity activity;

	public void onItemMoved(int from, int to) {
		// The URL is removed at from and reinserted at to: [a,b,c,d] moved from 0 to 2 gives
		// [b,c,a,d].
		String photoUrl = activity.photoUrls.remove(from);
		if (from < to) {
			activity.photoUrls.add(to, photoUrl);
		} else {
			activity.photoUrls.add(to, photoUrl);
		}
	}

	ShopAlbumDragListener(WCShopManageAlbumActivity activity) {
		this.activity = activity;
	}
}
