/*
 * Confirm button handler that removes the photo at the captured position from the creation
 * screen's photos and then redraws the photo grid.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class ForumCreateDeleteConfirmListener implements DialogInterface.OnClickListener {


	final ForumCreateDeletePhotoItemListener owner;
	ForumCreateDeleteConfirmListener(ForumCreateDeletePhotoItemListener owner, int position) {
		this.owner = owner;
		this.position = position;
	}


	private final int position;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The position was fixed when the dialog opened. Refreshing the grid afterwards keeps the
		// cells in step with the shortened list.
		owner.activity.photos.remove(position);
		owner.activity.refreshPhotoGrid();
	}
}
