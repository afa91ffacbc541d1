/*
 * Opens the profile-edit screen from the home page. Checks run in order: a rapid repeat tap is
 * ignored, a signed-out user gets the login prompt, and an offline user gets a toast. The
 * HomeUpdatePerson event is logged only when the screen actually opens.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;

import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

class MainPersonalUpdateClickListener implements View.OnClickListener {

    MainPersonalUpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;
    @Override
    public void onClick(View view)
    {
        if (FastClickUtils.isFastClick()) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(activity);
        } else if (ScreenUtil.isNetworkUnavailable()) {
            WCApplication.showToast("请连接网络");
        } else {
            AppHelper.trackEvent(this.activity, "HomeUpdatePerson");
            Intent intent = new Intent(this.activity, WCPersonalUpdateActivity.class);
            this.activity.startActivity(intent);
        }
    }
}
