/*
 * Positive button of the delete dialog. It reaches the detail activity through its parent click
 * listener and calls deleteDeal, ignoring the button index.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DealDetailDeleteConfirmListener implements DialogInterface.OnClickListener {

    final DealDetailDeleteClickListener parent;

    DealDetailDeleteConfirmListener(DealDetailDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.activity.deleteDeal();
    }
}
