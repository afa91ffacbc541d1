/*
 * Checks that the splash screen starts nothing at first, then, once one second of main-looper time
 * has passed, finishes and hands over to a main screen that holds its banner pager.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanlaren.huairen.activity.base.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTestCase {

    @Test
    public void splashOpensTheMainScreenAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        // Running the main looper 1000 ms ahead releases the splash's delayed hand-over; before
        // this, the peek above finds no started activity.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        MainActivity main = openStarted(splash);
        assertNotNull(main.findViewById(R.id.main_banner_view_pager));
    }
}
