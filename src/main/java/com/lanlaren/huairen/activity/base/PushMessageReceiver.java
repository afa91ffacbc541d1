/*
 * Broadcast receiver that only writes each received intent and its action to the debug log and
 * does nothing else with it.
 */
package com.lanlaren.huairen.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger;

public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.writeDebug("PushMessageReceiver",
                ">>> Receive intent: \r\n" + intent + "【"
                        + intent.getAction() + "】");
    }
}
