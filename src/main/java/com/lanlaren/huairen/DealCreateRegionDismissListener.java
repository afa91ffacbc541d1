/*
 * When the price-type popup closes, reads the selection left in AppHelper.pageSize, stores it as
 * priceTypeIndex and writes the matching name into goodsPriceTypeEdit.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;

/**
 * Stores the zero-based price type index. A negative pageSize means nothing was picked.
 */
class DealCreateRegionDismissListener implements PopupWindow.OnDismissListener {

    final DealCreateActivity activity;

    DealCreateRegionDismissListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (AppHelper.getInstance().pageSize >= 0) {
            activity.priceTypeIndex = AppHelper.getInstance().pageSize;
            // The name lookup is one-based, so index 0 asks for getPriceTypeName(1).
            activity.goodsPriceTypeEdit.setText(AppHelper.getInstance().getPriceTypeName(activity.priceTypeIndex + 1));
        }
    }
}
