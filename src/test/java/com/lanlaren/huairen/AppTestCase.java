package com.lanlaren.huairen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lanlaren.huairen.net.utils.HttpConnectionService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Starts the backend stand-in for each test, points the app's base URL at it and lets the screens
 * bind the app's HttpConnectionService as they do on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("huairen.baseUrl", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        HttpConnectionService service = Robolectric.setupService(HttpConnectionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HttpConnectionService.class), service.onBind(null));
    }

    @After
    public void stopServer() {
        System.clearProperty("huairen.baseUrl");
        server.stop();
    }

    /** Runs the main looper until the condition holds: requests answer from their own threads. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", next != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
