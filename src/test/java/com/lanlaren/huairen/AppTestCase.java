package com.lanlaren.huairen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.os.Bundle;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;

import app.model.UserSession;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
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

    /**
     * Runs the main looper, its clock going on, until the condition holds: requests answer from
     * their own threads, and a list's manual refresh starts once its header has scrolled in.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Registers a user on the server through the app's own HTTP helper and keeps the answer in the
     * session, as the register screen does; returns the session's user id.
     */
    public static int signUp(StubServer server, String phone, String username) throws Exception {
        Bundle params = new Bundle();
        params.putString("phone", phone);
        params.putString("kind", "1");
        HttpUtils.doPost("site/generateSecurityCodeApi", params);
        params.putString("code", server.lastSecurityCode(phone));
        params.putString("username", username);
        params.putString("password", "secret1");
        JSONObject answer = new JSONObject(HttpUtils.doPost("user/createApi", params));
        assertTrue(answer.toString(), answer.getInt("state") == 0);
        UserSession.getInstance().saveResponse(answer.getJSONObject("data"), username);
        return UserSession.getInstance().getUser().getId();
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
