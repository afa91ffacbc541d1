/*
 * Click handler that asks PictureWordDetailActivity to fetch its data again by calling its
 * loadData method.
 */
package com.lanlaren.huairen;

import android.view.View;

class PictureWordDetailClickListener implements View.OnClickListener {
    final PictureWordDetailActivity activity;

    PictureWordDetailClickListener(PictureWordDetailActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.loadData();
    }
}
