/*
 * When the seat popup closes with a selection in AppHelper.pageSize, stores it as selectedIndex
 * and asks for confirmation through DealDetailSeatConfirmListener before the remaining seats are
 * updated.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.widget.PopupWindow;

import app.util.AppHelper;

class DealDetailSeatDismissListener implements PopupWindow.OnDismissListener {

    final DealDetailActivity activity;

    DealDetailSeatDismissListener(DealDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {

        // A negative pageSize opens no dialog.
        if (AppHelper.getInstance().pageSize >= 0) {
            activity.selectedIndex = AppHelper.getInstance().pageSize;
            // Unlike the creation screen, this index is used as the seat count unchanged: index 3
            // means 3 seats, not 4.
            final int seat = activity.selectedIndex;
            new AlertDialog.Builder(activity)
                    .setTitle("确定更新座位数为" + seat + "？")
                    .setPositiveButton("确定", new DealDetailSeatConfirmListener(this, seat))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
