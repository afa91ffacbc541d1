/*
 * When the popup closes, takes the value left in AppHelper's shared pageSize field as the chosen
 * area id and shows that area's name from AreaCache.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.model.AreaCache;
import app.util.AppHelper;

class ShopCreateCategoryDismissListener implements PopupWindow.OnDismissListener {
    final ShopCreateActivity activity;

    ShopCreateCategoryDismissListener(ShopCreateActivity act) {
        activity = act;
    }

    @Override
    public void onDismiss() {
        // A negative value applies nothing, so the earlier selection and label stay.
        if (AppHelper.getInstance().pageSize >= 0){
            activity.selectedAreaId = AppHelper.getInstance().pageSize;

            activity.areaText.setText(
                    AreaCache.getInstance().getName(activity.selectedAreaId));
        }
    }
}
