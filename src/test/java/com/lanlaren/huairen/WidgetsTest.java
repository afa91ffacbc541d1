/*
 * Tests for two custom widgets, each driven through a real screen under Robolectric: the home
 * banner pager with its PageControl dots, and the WheelView in the forum post screen's board
 * picker. The banner test advances the main looper's clock to fire the pager's timed auto-scroll
 * and checks the pager and the dots after each step. The picker test sends hand-built touch events
 * to drag the wheel, then reads the pick from AppHelper's pageSize and from the screen's category
 * text. The lit dot is read by reflection from PageControl's private currentPage field.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.lanlaren.huairen.view.PageControl;
import com.lanlaren.huairen.wheel.widget.WheelView;

import app.util.AppHelper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class WidgetsTest extends AppTestCase {

    /** The home banners scroll by themselves every 5 s; the page dots follow the pager. */
    @Test
    public void pageControlFollowsTheHomeBannerPager() throws Exception {
        // setup() takes the activity through create, start and resume, so its banner loading and
        // the scroll timer begin before the test looks at them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Exactly three banners are required before counting, because the wrap-round check below
        // assumes that the third advance goes from page 2 back to page 0.
        waitUntil(() -> main.banners.size() == 3);
        assertEquals(3, main.bannerPager.getAdapter().getCount());
        assertEquals(0, currentPage(main.pageIndicator));

        // Idling the main looper for 5 seconds moves the clock on by one auto-scroll period, so
        // the pager advances exactly one page per call: 0 to 1, then 1 to 2, then back to 0.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, main.bannerPager.getCurrentItem());
        assertEquals(1, currentPage(main.pageIndicator));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, currentPage(main.pageIndicator));
        // after the last banner the pager wraps round to the first
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, main.bannerPager.getCurrentItem());
        assertEquals(0, currentPage(main.pageIndicator));
    }

    /**
     * Writing a post from the forum: the board picker's wheel, dragged two rows up and confirmed,
     * hands its pick through AppHelper to the screen's dismiss listener; cancel keeps the board.
     */
    @Test
    public void wheelPickerPickReachesTheForumPostScreen() throws Exception {
        signUp(server, "13900000001", "小王");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForumActivity forum = openSection(main, 0);
        allowClick();
        forum.findViewById(R.id.nav_title_btn_right).performClick();
        AlertDialog boards = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 0 of the board dialog starts the post screen with the first board already
        // set, which the category text then shows.
        shadowOf(boards).clickOnItem(0);
        ForumCreateActivity create = openStarted(forum);
        assertEquals("百姓杂谈", text(create, R.id.forum_create_category_textview));

        WheelView wheel = openBoardPicker(create);
        // A drag to row 2 followed by OK must store 2 in AppHelper's pageSize and put the third
        // board's name into the category text.
        dragUpTo(wheel, 2);
        pickerButton(R.id.pick_title_btn_ok).performClick();
        assertEquals(2, AppHelper.getInstance().pageSize);
        assertEquals("你问我答", text(create, R.id.forum_create_category_textview));

        wheel = openBoardPicker(create);
        dragUpTo(wheel, 1);
        // Cancel leaves pageSize at -1 even though the wheel was turned to row 1. The category
        // text keeps the earlier pick, so a cancel never overwrites a confirmed board.
        pickerButton(R.id.pick_title_btn_cancel).performClick();
        assertEquals(-1, AppHelper.getInstance().pageSize);
        assertEquals("你问我答", text(create, R.id.forum_create_category_textview));
    }

    /**
     * Asserting that the newest popup is showing makes a tap that opened nothing fail here, rather
     * than later on a null wheel.
     */
    private static WheelView openBoardPicker(ForumCreateActivity create) {
        allowClick();
        create.findViewById(R.id.forum_create_category_linearlayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (WheelView) popup.getContentView().findViewById(R.id.pick_single_wheelview);
    }

    /**
     * Only the newest popup window is searched, so this must be called while the picker opened by
     * openBoardPicker is still the latest one.
     */
    private static View pickerButton(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Drags the wheel up, slowly enough not to fling, until the given row sits in the middle, and
     * lets go.
     */
    private static void dragUpTo(WheelView wheel, int index) {
        // Pending work runs first so that the wheel's width and height are settled before the
        // touch points are taken from them.
        ShadowLooper.idleMainLooper();
        float x = wheel.getWidth() / 2f;
        // The touch starts one pixel above the bottom edge, which keeps it inside the view and
        // leaves the whole height free for the upward drag.
        float y = wheel.getHeight() - 1;
        long time = SystemClock.uptimeMillis();
        long down = time;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each step moves 2 px over 100 ms, which is 20 px per second. The loop stops on the first
        // move that makes the current item reach the index. The y > 0 guard fails the test if the
        // finger reaches the top without enough turning, instead of looping forever.
        while (wheel.getCurrentItem() < index) {
            assertTrue("the wheel does not follow the drag", y > 0);
            y -= 2;
            time += 100;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // A 500 ms pause with no movement comes before the release, so lifting the finger carries
        // no speed that could start a fling past the target row.
        time += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the release lets the wheel finish settling, so the assertion checks the row
        // it rests on.
        ShadowLooper.idleMainLooper();
        assertEquals(index, wheel.getCurrentItem());
    }

    /** The page whose dot the control lights. */
    private static int currentPage(PageControl control) throws Exception {
        // The field is looked up by name, so renaming currentPage in PageControl makes this throw
        // NoSuchFieldException when the test runs.
        Field field = PageControl.class.getDeclaredField("currentPage");
        field.setAccessible(true);
        return field.getInt(control);
    }
}
