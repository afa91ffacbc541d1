/*
 * Positive-button handler of the delete confirmation. It reaches the detail activity through the
 * click listener that created it and calls deleteYellowPage.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DetailDeleteConfirmListener implements DialogInterface.OnClickListener {
    final DetailDeleteClickListener listener;

    DetailDeleteConfirmListener(DetailDeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.activity.deleteYellowPage();
    }
}
