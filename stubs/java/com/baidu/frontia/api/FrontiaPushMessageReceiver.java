// Stand-in for the Baidu Frontia SDK's push receiver com.baidu.frontia.api.FrontiaPushMessageReceiver
// (the SDK and its push service can't be had here). It turns the push service's broadcasts into
// these callbacks: the actions below, with the callbacks' arguments as extras of the same names.
// No push service runs here; whatever stands in for it (a test, adb) sends these broadcasts.
// No tag requests are made by the app, so no tag broadcasts are read.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_BIND = "com.baidu.frontia.api.action.BIND";
    public static final String ACTION_UNBIND = "com.baidu.frontia.api.action.UNBIND";
    public static final String ACTION_MESSAGE = "com.baidu.frontia.api.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.frontia.api.action.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.baidu.frontia.api.action.NOTIFICATION_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_BIND.equals(action)) {
            // A broadcast without an errorCode extra reads as 0, which the push SDK uses for
            // success.
            onBind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("appid"),
                    intent.getStringExtra("userId"), intent.getStringExtra("channelId"), intent.getStringExtra("requestId"));
        } else if (ACTION_UNBIND.equals(action)) {
            onUnbind(context, intent.getIntExtra("errorCode", 0), intent.getStringExtra("requestId"));
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
        } else if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
            onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("customContentString"));
        } else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("customContentString"));
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContentString);
}
