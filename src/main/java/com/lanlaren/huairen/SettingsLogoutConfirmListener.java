/*
 * Confirms logout: records a SettingLogout event, ends the user session, deletes the user's cache
 * directory, then opens the welcome screen and finishes settings.
 */
package com.lanlaren.huairen;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.UserSession;
import app.util.AppHelper;
import app.util.FileStore;
import app.util.Logger;
import app.util.PathUtil;

class SettingsLogoutConfirmListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsLogoutConfirmListener(SettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppHelper.trackEvent(activity,"SettingLogout");

        // 退出登录
        UserSession.logout();
        // The directory is deleted after the session ends, and deletePath's result is only logged,
        // so a failed delete does not stop the logout.
        Logger.write("SettingsActivity", "清除用户相关的缓存: " +
                FileStore.deletePath(PathUtil.getUserDir()));

        Intent intent = new Intent(activity, WCWelcomeActivity.class);
        activity.startActivity(intent);
        // Finishing after startActivity leaves the welcome screen in front with settings closed.
        activity.finish();
    }
}
