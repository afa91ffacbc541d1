/*
 * Confirm handler for deleting one album photo, removing the same index from both the grid view
 * and the URL list.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class AlbumDeleteConfirmListener implements DialogInterface.OnClickListener {

    /**
     * Index fixed when the dialog was built, not read again when the button is pressed.
     */
    private final int position;
    final AlbumItemClickListener parent;

    public void onClick(DialogInterface dialog, int which) {
        // Both removals use one index so the grid's children stay aligned with photoUrls; for
        // example, position 2 drops the third cell and the third URL.
        parent.activity.photoGrid.removeViewAt(position);
        parent.activity.photoUrls.remove(position);
    }

    AlbumDeleteConfirmListener(AlbumItemClickListener parent, int position) {
        this.parent = parent;
        this.position = position;
    }
}
