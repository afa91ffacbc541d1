/*
 * When a popup window closes, copies a pending value from the shared AppHelper singleton into the
 * activity's startTime and shows it formatted by DateUtils.toChineseMonthDay.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;
import app.util.DateUtils;

class DealCreateCategoryDismissListener implements PopupWindow.OnDismissListener {

    final DealCreateActivity activity;

    DealCreateCategoryDismissListener(DealCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // A null nickname means nothing is pending, so the field stays unchanged. After copying,
        // nickname is reset to null so a later dismiss does not apply the same value again.
        if (AppHelper.getInstance().nickname != null) {
            activity.startTime = AppHelper.getInstance().nickname;
            activity.startTimeEdit.setText(DateUtils.toChineseMonthDay(activity.startTime));
            AppHelper.getInstance().nickname = null;
        }
    }
}
