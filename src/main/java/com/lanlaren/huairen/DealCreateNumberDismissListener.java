package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;

/**
 * A pageSize of 0 or more means a choice was made; a negative value leaves the field unchanged.
 */
class DealCreateNumberDismissListener implements PopupWindow.OnDismissListener {

    final DealCreateActivity activity;

    DealCreateNumberDismissListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (AppHelper.getInstance().pageSize >= 0) {
            activity.seatIndex = AppHelper.getInstance().pageSize;
            // The index is zero-based, but the text is one-based: index 2 shows "3".
            int seat = activity.seatIndex + 1;
            activity.seatNumberEdit.setText(seat + "");
        }
    }
}
