// Stand-in for the RongIM SDK's io.rong.imkit.RongContext (the real SDK can't be had here): the
// kit's Context, a wrapper over the application that RongIM.init was given.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        Context app = context.getApplicationContext();
        instance = new RongContext(app != null ? app : context);
    }

    /** Null before RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }
}
