// Stand-in for the RongIM SDK's io.rong.imlib.ipc.RongExceptionHandler (the real SDK can't be had
// here): a default uncaught-exception handler that logs the crash and hands it on to the handler
// that was the default before it.
package io.rong.imlib.ipc;

import android.content.Context;
import android.util.Log;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public RongExceptionHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Installed again by a new Application: hand on to the one the first was handing on to.
        if (current instanceof RongExceptionHandler) {
            current = ((RongExceptionHandler) current).previous;
        }
        this.previous = current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("RongExceptionHandler", "uncaught exception in " + thread.getName() + " of " + context.getPackageName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
