/*
 * Opens the home screen's panel through the activity whenever the attached view is clicked.
 */
package com.lanlaren.huairen;

import android.view.View;

class MainPanelClickListener implements View.OnClickListener {

    MainPanelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        this.activity.openPanel();
    }

}
