/*
 * Positive button of the seat-count dialog. It passes the seat number fixed at construction to the
 * detail activity's updateRemainingSeats, ignoring the button index.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;

class DealDetailSeatConfirmListener implements DialogInterface.OnClickListener {

    final DealDetailSeatDismissListener parent;
    private final int seat;

    DealDetailSeatConfirmListener(DealDetailSeatDismissListener parent, int seat) {
        this.parent = parent;
        this.seat = seat;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        parent.activity.updateRemainingSeats(seat);
    }
}
