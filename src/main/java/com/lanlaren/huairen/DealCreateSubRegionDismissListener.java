package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;

/**
 * Stores the zero-based goods kind index. A negative pageSize means nothing was picked.
 */
class DealCreateSubRegionDismissListener implements PopupWindow.OnDismissListener {

    final DealCreateActivity activity;

    DealCreateSubRegionDismissListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        if (AppHelper.getInstance().pageSize >= 0) {
            activity.categoryIndex = AppHelper.getInstance().pageSize;
            // Name lookup is one-based: index 0 asks for getUsedGoodsKindName(1).
            activity.goodsKindEdit.setText(AppHelper.getInstance().getUsedGoodsKindName(activity.categoryIndex + 1));
        }
    }
}
