/*
 * Receives the unread message count from the Rong IM client and turns it into the shared hasUnread
 * flag, which is then passed on to HomeConfig. A failed query leaves the flag unchanged.
 */
package com.lanlaren.huairen;

import app.model.HomeConfig;
import io.rong.imlib.RongIMClient;
import app.util.AppConfig2;

class MainUnreadCountCallback extends RongIMClient.ResultCallback<Integer> {

    MainUnreadCountCallback(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    public void handleUnreadCount(Integer count) {
        // Zero or a negative count clears the flag. The count must not be null, since unboxing
        // null throws.
        if (count > 0) {
            AppConfig2.getInstance().hasUnread = true;
        } else {
            AppConfig2.getInstance().hasUnread = false;
        }
        HomeConfig.getInstance().updateGoudaFlag(AppConfig2.getInstance().hasUnread);
    }

    @Override
    public void onError(RongIMClient.ErrorCode error) {
    }

    @Override
    public void onSuccess(Object result) {
        handleUnreadCount((Integer) result);
    }
}
