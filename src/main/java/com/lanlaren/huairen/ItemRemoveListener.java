/*
 * Turns a remove request from the drag-sort list into a confirmation dialog. Only the positive
 * button deletes, through DeleteConfirmListener with the captured position; cancel has no listener
 * and just closes the dialog.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;

import com.mobeta.android.dslv.DragSortListView;

class ItemRemoveListener implements DragSortListView.RemoveRequestListener {

	final ShopItemsActivity activity;

	ItemRemoveListener(ShopItemsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRemoveRequest(final int position) {

		new AlertDialog.Builder(activity)
				.setTitle("确定要删除吗？")
				.setMessage("该操作不可恢复哦")
				.setPositiveButton("确定",
						new DeleteConfirmListener(this, position))
				.setNegativeButton("取消", null).show();
	}
}
