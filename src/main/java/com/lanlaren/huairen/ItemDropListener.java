/*
 * Moves an item within the drag-sort adapter when a drag ends on a different row.
 */
package com.lanlaren.huairen;

import com.mobeta.android.dslv.DragSortListView;

import app.model.ShopItem;

class ItemDropListener implements DragSortListView.DropListener {

	final ShopItemsActivity activity;

	ItemDropListener(ShopItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void drop(int from, int to) {
		// Dropping on the original row changes nothing. Otherwise the item is removed and then
		// inserted at to: for [A,B,C,D,E], moving from 1 to 3 gives [A,C,D,B,E].
		if (from != to) {
			ShopItem item = activity.modifyAdapter.getItem(from);
			activity.modifyAdapter.notifyDataSetChanged();
			activity.modifyAdapter.remove(item);
			activity.modifyAdapter.insert(item, to);
		}
	}
}
