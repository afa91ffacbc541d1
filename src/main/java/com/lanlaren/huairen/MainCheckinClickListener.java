/*
 * Runs the home check-in for signed-in users, logging a HomeCheckin event first. A signed-out user
 * only gets the login prompt, and no check-in is attempted.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.model.UserSession;
import app.util.AppHelper;

class MainCheckinClickListener implements View.OnClickListener {

    MainCheckinClickListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;
    @Override
    public void onClick(View view)
    {
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(activity);
        } else {
            AppHelper.trackEvent(this.activity, "HomeCheckin");
            this.activity.checkin();
        }
    }

}
