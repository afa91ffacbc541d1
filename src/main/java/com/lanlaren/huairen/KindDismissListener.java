/*
 * Copies the category picked in the kind popup into the create form when the popup closes. The
 * index comes from AppHelper's shared pageSize field.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;

class KindDismissListener implements PopupWindow.OnDismissListener {
    final YellowPageCreateActivity activity;

    KindDismissListener(YellowPageCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // A negative value means no choice was made, so kindIndex and the text field stay as they
        // were.
        if (AppHelper.getInstance().pageSize >= 0) {
            activity.kindIndex = AppHelper.getInstance().pageSize;
            activity.kindInput.setText(AppHelper.getInstance().getYellowPageCategoryAt(activity.kindIndex));
        }
    }
}
