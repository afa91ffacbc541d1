/*
 * When the new/old popup closes, takes the index held in AppHelper.pageSize, stores it as
 * newOldIndex and shows the matching label in goodsNewOldEdit.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;

/**
 * Stores the zero-based new/old index. A negative pageSize means nothing was picked.
 */
class DealCreateStreetDismissListener implements PopupWindow.OnDismissListener {

    final DealCreateActivity activity;

    DealCreateStreetDismissListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (AppHelper.getInstance().pageSize >= 0) {
            activity.newOldIndex = AppHelper.getInstance().pageSize;

            // The label lookup is one-based: index 2 shows getNewOldPercentName(3).
            activity.goodsNewOldEdit.setText(AppHelper.getInstance().getNewOldPercentName(activity.newOldIndex + 1));
        }
    }
}
