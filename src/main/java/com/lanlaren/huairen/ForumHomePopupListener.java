/*
 * Click handler that shows ForumHomeActivity's popupWindow below the tapped view.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class ForumHomePopupListener implements View.OnClickListener {
    final ForumHomeActivity activity;

    ForumHomePopupListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            // A popup already showing is dismissed and re-shown at the new anchor, so repeated
            // taps never close it.
            if (activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
            activity.popupWindow.showAsDropDown(v);
        }
    }
};
