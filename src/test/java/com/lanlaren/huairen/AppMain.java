/*
 * Runs the app's launch flow once from a plain main method. main hands the nested Launch case to
 * JUnitCore, which gives it AppTestCase's per-test server and bound HTTP service. Launch then
 * builds the splash screen and advances the main looper by a second so the splash can start its
 * next screen. It opens that screen and prints the visible texts of both windows, gathered by
 * texts.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlaren.huairen.activity.base.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: opens the app from its launcher under Robolectric (the splash, then the
 * main screen it starts) and prints what the main screen shows. Not a test (Surefire runs *Test only).
 */
public class AppMain {

    /**
     * Extending AppTestCase gives the launch the same server, base URL and bound service that the
     * tests get.
     */
    public static class Launch extends AppTestCase {
        @Test
        public void launch() throws Exception {
            System.out.println("Stub server: " + server.baseUrl());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Splash: " + texts(splash.getWindow().getDecorView()));
            // Advances the looper clock by 1000 ms so a start the splash posted with a delay has
            // run; if nothing was started yet, openStarted fails with "no screen started".
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
            Activity main = openStarted(splash);
            // The condition already holds, so this only drains the main looper once, letting the
            // new screen's posted work land before its views are read.
            waitUntil(() -> true);
            System.out.println(main.getClass().getSimpleName() + ": " + texts(main.getWindow().getDecorView()));
        }
    }

    /**
     * Depth-first walk. A view that is not visible returns "" and hides its whole subtree. Each
     * TextView with text, buttons included, adds "[text] ", so a title over one button reads
     * "[Title] [OK] ".
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static void main(String[] args) {
        // Set only when absent, so a -D value given on the command line still wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Going through JUnitCore lets the Robolectric runner and the @Before/@After steps apply;
        // each failure is printed with its stack trace.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED " + f.getTestHeader() + "\n" + f.getTrace());
        }
        // Robolectric leaves a non-daemon main thread running: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
