/*
 * Sets the auto-scroll speed of the drag-sort item list from the drag depth w.
 */
package com.lanlaren.huairen;

import com.mobeta.android.dslv.DragSortListView;

class DragSpeedController implements DragSortListView.DragScrollProfile {

	final ShopItemsActivity activity;

	DragSpeedController(ShopItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public float getSpeed(float w, long t) {
		// Above 0.8 the speed is the item count divided by 0.001, that is the count times 1000, so
		// 20 items give 20000; at or below 0.8 the speed is 10 times w, so w = 0.5 gives 5.
		if (w > 0.8f) {
			// Traverse all views in a millisecond
			return activity.modifyAdapter.getCount() / 0.001f;
		} else {
			return 10.0f * w;
		}
	}
}
