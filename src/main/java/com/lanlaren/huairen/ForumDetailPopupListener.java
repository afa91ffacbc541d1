/*
 * Click handler that shows ForumDetailActivity's popupWindow anchored below the clicked view.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class ForumDetailPopupListener implements View.OnClickListener {
    final ForumDetailActivity activity;

    ForumDetailPopupListener(ForumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            // An open popup is dismissed and shown again at the tapped view, so each accepted
            // click shows it rather than toggling it closed.
            if (activity.popupWindow.isShowing()) {
                activity.popupWindow.dismiss();
            }
            activity.popupWindow.showAsDropDown(v);
        }
    }
}
