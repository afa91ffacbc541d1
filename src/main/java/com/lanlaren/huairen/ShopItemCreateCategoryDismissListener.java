/*
 * When the popup closes, picks up a start time left in AppHelper's shared mobile field and shows
 * it in dotted date form.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;
import app.util.DateUtils;

class ShopItemCreateCategoryDismissListener implements PopupWindow.OnDismissListener {
    final ShopItemCreateActivity activity;

    ShopItemCreateCategoryDismissListener(ShopItemCreateActivity act) {
        activity = act;
    }

    @Override
    public void onDismiss() {
        if (AppHelper.getInstance().mobile != null) {
            activity.startTime = AppHelper.getInstance().mobile;
            activity.startTimeEdit.setText(DateUtils.toDotDate(activity.startTime));
            // Clearing the field makes each value apply once, so a later dismiss without a new
            // pick changes nothing.
            AppHelper.getInstance().mobile = null;
        }
    }
}
