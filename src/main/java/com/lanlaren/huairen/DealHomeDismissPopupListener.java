/*
 * Click handler that closes the deal home's search popup, with no fast-click check and no
 * isShowing test.
 */
package com.lanlaren.huairen;

import android.view.View;

class DealHomeDismissPopupListener implements View.OnClickListener {

    final DealHomeActivity activity;

    DealHomeDismissPopupListener(DealHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchPopup.dismiss();
    }
}
