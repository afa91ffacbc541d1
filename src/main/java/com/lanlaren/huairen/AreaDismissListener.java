/*
 * Copies the choice made in the area popup into the create form when the popup closes. The chosen
 * index is read from the shared AppHelper singleton's pageSize field.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.model.AreaCache;
import app.util.AppHelper;

class AreaDismissListener implements PopupWindow.OnDismissListener {
    final YellowPageCreateActivity activity;

    AreaDismissListener(YellowPageCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // A negative value means nothing was picked, so the stored index and the text field keep
        // their old values.
        if (AppHelper.getInstance().pageSize >= 0) {
            activity.areaIndex = AppHelper.getInstance().pageSize;
            activity.areaInput.setText(AreaCache.getInstance().getName(activity.areaIndex));
        }
    }
}
