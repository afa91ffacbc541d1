/*
 * Positive-button handler of the delete dialog built by ItemRemoveListener. It first stores the
 * captured row position on ShopItemsActivity as deletePosition, then asks that activity to delete
 * the item at that position.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final ItemRemoveListener listener;

	private final int position;

	DeleteConfirmListener(ItemRemoveListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.activity.deletePosition = position;
		listener.activity.deleteItemAt(position);
	}
}
