/*
 * Click handler that closes ForumHomeActivity's popupWindow, whatever view was tapped and without
 * a fast-click check.
 */
package com.lanlaren.huairen;

import android.view.View;

class ForumHomeDismissListener implements View.OnClickListener {
    final ForumHomeActivity activity;

    ForumHomeDismissListener(ForumHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
    }
};
