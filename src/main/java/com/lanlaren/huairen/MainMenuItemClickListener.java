/*
 * Handles taps on the home side menu: row 0 opens the user's own page and row 1 opens settings,
 * each after logging an analytics event. Rapid repeat taps and any other row do nothing.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;

class MainMenuItemClickListener implements AdapterView.OnItemClickListener {

    MainMenuItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (FastClickUtils.isFastClick()) {
            return;
        }

        switch (position) {
            case 0:
                // Only the personal page needs a session; settings open for anyone.
                if (!UserSession.getInstance().isLoggedIn()) {
                    AppHelper.showLoginRequiredDialog(activity);
                } else {
                    AppHelper.trackEvent(this.activity, "HomeMyPage");
                    Intent intent = new Intent(this.activity, MyActivity.class);
                    this.activity.startActivity(intent);
                }
                break;
            case 1:
                AppHelper.trackEvent(this.activity, "HomeSetting");
                // The intent in case 0 lives inside its else block, so this is a separate
                // declaration in the switch scope.
                Intent intent = new Intent(this.activity, SettingsActivity.class);
                this.activity.startActivity(intent);
                break;
            default:
                break;
        }
    }
}
