/*
 * Removes the photo at the stored grid position from the creating activity's photoItems, then
 * redraws the grid with updatePhotoGrid.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DealImageDeleteConfirmListener implements DialogInterface.OnClickListener {

    final DealImageDeleteClickListener parent;
    private final int position;

    DealImageDeleteConfirmListener(DealImageDeleteClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The position is fixed when the dialog opens, and the grid is redrawn only after the
        // removal.
        parent.activity.photoItems.remove(position);
        parent.activity.updatePhotoGrid();
    }
}
