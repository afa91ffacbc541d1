/*
 * After fast-click filtering, shows the category popup as a dropdown anchored to the clicked view.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class DealHomeFilterClickListener implements View.OnClickListener {

    final DealHomeActivity activity;

    DealHomeFilterClickListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!FastClickUtils.isFastClick()) {
            // A popup that is already showing is dismissed first, so it reappears anchored under
            // the view just clicked.
            if (activity.categoryPopup.isShowing()) {
                activity.categoryPopup.dismiss();
            }
            activity.categoryPopup.showAsDropDown(view);
        }
    }
}
