// Stand-in for the RongIM SDK's io.rong.imkit.PushNotificationManager (the real SDK can't be had
// here). The real one turns RongCloud pushes into notifications; this stand-in has no push
// channel, so the app's own handler (which builds its notification itself) is the only caller.
package io.rong.imkit;

import io.rong.notification.PushNotificationMessage;

public class PushNotificationManager {

    private static final PushNotificationManager instance = new PushNotificationManager();

    public static PushNotificationManager getInstance() {
        return instance;
    }

    public void onReceivePush(PushNotificationMessage message) {
        // No RongCloud push service stands behind this stand-in: nothing more to do.
    }
}
