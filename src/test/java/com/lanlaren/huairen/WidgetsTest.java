package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.view.PageControl;
import com.lanlaren.huairen.wheel.widget.WheelView;

import app.util.AppHelper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class WidgetsTest extends AppTestCase {

    /** The home banners scroll by themselves every 5 s; the page dots follow the pager. */
    @Test
    public void pageControlFollowsTheHomeBannerPager() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> main.banners.size() == 3);
        assertEquals(3, main.bannerPager.getAdapter().getCount());
        assertEquals(0, currentPage(main.pageIndicator));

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
        shadowOf(boards).clickOnItem(0);
        ForumCreateActivity create = openStarted(forum);
        assertEquals("百姓杂谈", text(create, R.id.forum_create_category_textview));

        WheelView wheel = openBoardPicker(create);
        dragUpTo(wheel, 2);
        pickerButton(R.id.pick_title_btn_ok).performClick();
        assertEquals(2, AppHelper.getInstance().pageSize);
        assertEquals("你问我答", text(create, R.id.forum_create_category_textview));

        wheel = openBoardPicker(create);
        dragUpTo(wheel, 1);
        pickerButton(R.id.pick_title_btn_cancel).performClick();
        assertEquals(-1, AppHelper.getInstance().pageSize);
        assertEquals("你问我答", text(create, R.id.forum_create_category_textview));
    }

    /**
     * The own blacklist, opened from the own home page: a tap on a row offers an action sheet,
     * and its "移出黑名单" takes the user off the list, on the server too.
     */
    @Test
    public void actionSheetChoiceReachesTheBlacklistScreen() throws Exception {
        int blocked = signUp(server, "13900000002", "老李");
        int me = signUp(server, "13900000003", "小张");
        Bundle params = new Bundle();
        params.putInt("id", blocked);
        assertEquals(0, new JSONObject(HttpUtils.doPost("blacklist/createApi", params)).getInt("state"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomePageActivity.class);
        intent.putExtra("userId", me);
        intent.putExtra("username", "小张");
        MyHomePageActivity home = Robolectric.buildActivity(MyHomePageActivity.class, intent).setup().get();
        allowClick();
        home.findViewById(R.id.nav_title_btn_right).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("我的黑名单", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(0);
        MyBlacklistActivity blacklist = openStarted(home);

        PullToRefreshListView list = (PullToRefreshListView) blacklist.findViewById(R.id.my_visitors_pulltorefresh_listview);
        ListView rows = list.getRefreshableView();
        waitUntil(() -> rows.findViewById(R.id.listview_user_item_textview_user_name) != null);
        assertEquals("老李", text(rows, R.id.listview_user_item_textview_user_name));

        // row 0 is the pull-to-refresh header
        rows.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        Button remove = findButton(blacklist.getWindow().getDecorView(), "移出黑名单");
        assertNotNull("no action sheet", remove);
        remove.performClick();
        waitUntil(() -> rows.findViewById(R.id.listview_user_item_textview_user_name) == null);
        JSONObject answer = new JSONObject(HttpUtils.doPost("blacklist/indexApi", new Bundle()));
        assertEquals(0, answer.getJSONObject("data").getJSONArray("objs").length());
    }

    private static WheelView openBoardPicker(ForumCreateActivity create) {
        allowClick();
        create.findViewById(R.id.forum_create_category_linearlayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (WheelView) popup.getContentView().findViewById(R.id.pick_single_wheelview);
    }

    private static View pickerButton(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Drags the wheel up, slowly enough not to fling, until the given row sits in the middle, and
     * lets go.
     */
    private static void dragUpTo(WheelView wheel, int index) {
        ShadowLooper.idleMainLooper();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() - 1;
        long time = SystemClock.uptimeMillis();
        long down = time;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        while (wheel.getCurrentItem() < index) {
            assertTrue("the wheel does not follow the drag", y > 0);
            y -= 2;
            time += 100;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        time += 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(index, wheel.getCurrentItem());
    }

    /** The page whose dot the control lights. */
    private static int currentPage(PageControl control) throws Exception {
        Field field = PageControl.class.getDeclaredField("currentPage");
        field.setAccessible(true);
        return field.getInt(control);
    }
}
