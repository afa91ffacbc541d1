/*
 * Click handler that reloads the user shown on MyHomePageActivity by calling its loadUser method.
 */
package com.lanlaren.huairen;

import android.view.View;

class HomePageClickListener implements View.OnClickListener {
    final MyHomePageActivity activity;

    HomePageClickListener(MyHomePageActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.loadUser();
    }
}
