/*
 * Click handler that closes the deal home's category popup without any fast-click check.
 */
package com.lanlaren.huairen;

import android.view.View;

class DealHomeDismissCategoryListener implements View.OnClickListener {

    final DealHomeActivity activity;

    DealHomeDismissCategoryListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.categoryPopup.dismiss();
    }
}
