/*
 * Drives the main screen under Robolectric against the test server: the menu grid and side panel,
 * the exit prompt, the unread badges for chat and forum, check-in, the header banners, the weather
 * screen, QR scanning from a picked image, push broadcasts and an expired login. Each test starts
 * logged out, and tests that need a user sign one up first with their own number. Shared state
 * such as chat unread status and the push ids is reset in finally blocks, so later tests start
 * clean. The private helpers post a forum topic, open the forum and wait for its list, deliver a
 * push broadcast and draw a QR code into a PNG file.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.zxing.activity.CaptureActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import app.model.HomeConfig;
import app.model.UserSession;
import app.util.AppHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs: check-in, the header banners, the weather, scanning a QR
 * code, push messages, the edit-profile shortcut and the login expiry prompt.
 */
public class MainScreenTest extends AppTestCase {

    /**
     * The session outlives a single test, so each one begins without a user; tests that need one
     * call signUp first.
     */
    @Before
    public void loggedOut() {
        UserSession.logout();
    }

    @Test
    public void theHubOpensItsSectionsAndAsksBeforeLeaving() {
        MainActivity main = openMain();
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        allowClick();
        // Position 4 starts the deal screen with dealKind 5; grid positions count from the first
        // cell, with no header offset.
        menu.performItemClick(null, 4, 4);
        Intent carpool = shadowOf(main).getNextStartedActivity();
        assertEquals(DealActivity.class.getName(), carpool.getComponent().getClassName());
        assertEquals(5, carpool.getIntExtra("dealKind", 0));

        // the messages need a login
        allowClick();
        // Logged out, position 13 only shows the login prompt; the null next activity shows
        // nothing was started behind the dialog.
        menu.performItemClick(null, 13, 13);
        assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // the side panel opens the settings; back closes the panel first
        main.findViewById(R.id.main_title_btn_panel).performClick();
        ListView panel = (ListView) main.findViewById(R.id.main_panel_listview);
        allowClick();
        panel.performItemClick(null, 1, 1);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The first back press only hides the panel; the exit prompt comes from the second press
        // below.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.main_panel_linearlayout).getVisibility());

        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出在怀仁吗?", shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the button posted to the main looper, so isFinishing is read after they
        // have taken effect.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void unreadChatMessagesMarkTheMessagesEntry() throws Exception {
        signUp(server, "13900000075", "有新消息");
        // A received message saved locally counts as unread for conversation 88, which is what the
        // badge on menu cell 13 reflects.
        Message message = new Message(Conversation.ConversationType.PRIVATE, "88", TextMessage.obtain("在吗"));
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        RongIM.getInstance().getRongIMClient().saveMessage(message);
        try {
            MainActivity main = openMain();
            GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
            // Only cell 13 gets the badge; cell 12 staying GONE shows the unread count is not
            // spread to a neighbouring entry.
            waitUntil(() -> menu.getChildAt(13).findViewById(R.id.main_menu_item_textview_new).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, menu.getChildAt(12).findViewById(R.id.main_menu_item_textview_new).getVisibility());
        } finally {
            // Clearing the unread status keeps the badge from showing in later tests that open the
            // main screen.
            RongIM.getInstance().getRongIMClient().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "88");
        }
    }

    @Test
    public void checkinWhileLoggedOutAsksToLogIn() {
        MainActivity main = openMain();
        main.findViewById(R.id.main_title_btn_checkin).performClick();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，请先登录", shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's action start the welcome screen before openStarted
        // looks for it.
        ShadowLooper.idleMainLooper();
        assertEquals(WCWelcomeActivity.class, openStarted(main).getClass());
    }

    @Test
    public void checkinShowsTheScoreAndIsRefusedTheSameDay() throws Exception {
        signUp(server, "13900000071", "签到人");
        MainActivity main = openMain();

        main.findViewById(R.id.main_title_btn_checkin).performClick();
        waitUntil(() -> "签到成功，获得5积分".equals(ShadowToast.getTextOfLatestToast()));
        // One successful check-in counts one day on the session's user.
        assertEquals(1, UserSession.getInstance().getUser().getCheckInDays());

        main.findViewById(R.id.main_title_btn_checkin).performClick();
        waitUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second check-in leaves the count at 1.
        assertEquals(1, UserSession.getInstance().getUser().getCheckInDays());
    }

    @Test
    public void bannerTapOpensItsTargetAndTheBannersScrollByThemselves() throws Exception {
        // a first start: no banners kept from before
        HomeConfig.getInstance().updateFromJson(new JSONObject("{\"headerBanners\":[]}"));
        MainActivity main = openMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_banner_view_pager);
        // A child page appears only after the adapter has been filled, so its count is read after
        // the load.
        waitUntil(() -> pager.getChildCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());

        // the first banner is a web page
        pager.getChildAt(0).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        WCWebViewActivity web = openStarted(main);
        assertEquals(server.baseUrl() + "page/article/1", web.getIntent().getStringExtra("webUrlString"));
        assertEquals("在怀仁上线啦", web.getIntent().getStringExtra("webTitle"));

        // one interval moves on by one banner
        int shown = pager.getCurrentItem();
        // Advancing the looper 5000 ms moves the pager one step; the modulo covers the wrap, e.g.
        // from item 2 the pager must show item 0.
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals((shown + 1) % 3, pager.getCurrentItem());
    }

    @Test
    public void weatherShowsTheServersWeather() {
        MainActivity main = openMain();
        allowClick();
        main.findViewById(R.id.main_title_btn_weather).performClick();
        WeatherActivity weather = openStarted(main);

        TextView temperature = weather.findViewById(R.id.weather_page1_today_textview_temperature);
        // The pager's visibility is awaited too, so the page views below are read only once the
        // whole answer is on screen.
        waitUntil(() -> "3".equals(temperature.getText().toString()) && weather.viewPager.getVisibility() == View.VISIBLE);
        assertEquals("晴", text(weather, R.id.weather_page1_today_textview_weather));
        assertEquals("6°C / -8°C", text(weather, R.id.weather_page1_today_textview_hot_and_cold));
        assertEquals("西北风3级", text(weather, R.id.weather_page1_today_textview_wind));
        assertEquals("多云", text(weather, R.id.weather_page2_trend_top_textview_weather2));
        assertEquals("小雪", text(weather, R.id.weather_page2_trend_bottom_textview_weather3));
        // the main screen's button shows the temperature too
        assertEquals("3°", ((TextView) main.findViewById(R.id.main_title_btn_weather)).getText().toString());

        // the tabs switch the pages; refresh loads again; back returns
        weather.findViewById(R.id.weather_tab_today).performClick();
        // The today tab shows pager page 1 and the trend tab page 0, so the tabs are not in page
        // order.
        assertEquals(1, weather.viewPager.getCurrentItem());
        weather.findViewById(R.id.weather_tab_trend).performClick();
        assertEquals(0, weather.viewPager.getCurrentItem());
        // Blanking the temperature first makes the next wait prove the refresh filled it again;
        // with 3 still shown it would pass at once.
        temperature.setText("");
        weather.findViewById(R.id.nav_title_weather_right_refresh).performClick();
        waitUntil(() -> "3".equals(temperature.getText().toString()));
        weather.findViewById(R.id.nav_title_weather_left_btn_back).performClick();
        assertTrue(weather.isFinishing());
    }

    @Test
    public void aQrImageGivesItsTextOnTheResultScreen() throws Exception {
        signUp(server, "13900000072", "扫码人");
        MainActivity main = openMain();
        main.findViewById(R.id.main_title_btn_scan).performClick();
        CaptureActivity capture = openStarted(main);

        // The capture screen asks for an image with ACTION_PICK; the result below hands it the
        // generated PNG's file URI.
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        String text = "在怀仁 http://example.com/shop/8";
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrImage(text))));

        // After decoding, the capture screen finishes itself and starts the text result screen
        // with the decoded content.
        assertTrue(capture.isFinishing());
        QRScanTextResultActivity result = openStarted(capture);
        assertEquals(text, text(result, R.id.qr_scan_text_result_tv_content));
    }

    @Test
    public void pushOpensTheScreenItsKindNamesAndBindingKeepsItsIds() {
        Application app = RuntimeEnvironment.getApplication();

        // a clicked notification opens the screen of its kind
        push(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICKED).putExtra("title", "天气")
                .putExtra("customContentString", "{\"kind\":5}"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromNotificationClicked", false));

        // a pass-through message goes through the main screen, which opens the screen of its kind
        push(new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).putExtra("message", "新文章")
                .putExtra("customContentString", "{\"kind\":11}"));
        // A pass-through message only starts the main screen; building that screen with the same
        // intent is what starts the article list for kind 11.
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(WCArticleListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // binding keeps the push ids where registration and login read them
        push(new Intent(FrontiaPushMessageReceiver.ACTION_BIND).putExtra("errorCode", 0)
                .putExtra("userId", "u-71").putExtra("channelId", "c-71"));
        try {
            assertEquals("u-71", AppHelper.getInstance().pushUserId);
            assertEquals("c-71", AppHelper.getInstance().pushChannelId);
        } finally {
            // The ids live on the shared AppHelper instance, so they are cleared even when an
            // assertion above fails.
            AppHelper.getInstance().pushUserId = null;
            AppHelper.getInstance().pushChannelId = null;
        }
    }

    @Test
    public void editProfileShortcutOpensTheProfileForm() throws Exception {
        signUp(server, "13900000073", "改资料");
        MainActivity main = openMain();
        main.findViewById(R.id.main_title_btn_panel).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_panel_linearlayout).getVisibility());

        allowClick();
        main.findViewById(R.id.main_panel_btn_update_person).performClick();
        WCPersonalUpdateActivity update = openStarted(main);
        assertEquals("修改个人资料", text(update, R.id.nav_title_title_text));
    }

    @Test
    public void anExpiredLoginOnAnyScreenBringsTheLoginPromptOnTheMainScreen() throws Exception {
        signUp(server, "13900000074", "过期人");
        // A session id the server does not know makes the next authenticated request fail as an
        // expired login.
        UserSession.getInstance().getUser().setSid("expired");
        MainActivity main = openMain();

        allowClick();
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        // Cell 12 opens the replies screen, whose first request meets the stale session.
        menu.performItemClick(null, 12, 12);
        Activity replies = openStarted(main);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "您还没有登录，请先登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
        // The started screen is the replies screen; the expiry shows as the toast and the login
        // prompt, not as a different screen.
        assertEquals(WCCommentMyReplyActivity.class, replies.getClass());
    }

    @Test
    public void aNewForumTopicMarksTheForumEntryUntilTheForumIsOpened() throws Exception {
        signUp(server, "13900000077", "发帖人");
        // The first topic is seen by opening the forum, so only the second one should count as
        // new.
        createTopic("旧话题");
        openForum(openMain()).finish();
        createTopic("新话题");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GridView menu = (GridView) controller.get().findViewById(R.id.main_gridview_menu);
        // A fresh main screen shows the badge on cell 0 for the unseen topic and none on cell 5.
        waitUntil(() -> menu.getChildAt(0).findViewById(R.id.main_menu_item_textview_new).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, menu.getChildAt(5).findViewById(R.id.main_menu_item_textview_new).getVisibility());

        ForumActivity forum = openForum(controller.get());
        // Pausing and stopping the main screen, then restarting it after the forum closes, follows
        // the real return path; the badge must clear on that restart.
        controller.pause().stop();
        forum.finish();
        controller.restart().resume();
        waitUntil(() -> menu.getChildAt(0).findViewById(R.id.main_menu_item_textview_new).getVisibility() == View.GONE);
    }

    private static void createTopic(String title) throws Exception {
        Bundle params = new Bundle();
        params.putString("type", "1");
        params.putString("categoryId", "2");
        params.putString("title", title);
        params.putString("content", title + "的内容");
        // A state other than 0 fails the test here at once, rather than leaving a later badge wait
        // to time out.
        assertEquals(0, new JSONObject(HttpUtils.doPost("forum/createApi", params)).getInt("state"));
    }

    /** Opens the forum from the menu, pulls its list (a minute-old list is kept) and waits for the topics. */
    private static ForumActivity openForum(MainActivity main) {
        allowClick();
        ((GridView) main.findViewById(R.id.main_gridview_menu)).performItemClick(null, 0, 0);
        ForumActivity forum = openStarted(main);
        // FragmentPagerAdapter tags its fragments android:switcher plus the pager id and position,
        // so this finds the home fragment of page 0 once the pager has made it.
        String tag = "android:switcher:" + R.id.forum_viewpager + ":0";
        waitUntil(() -> forum.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ForumHomeActivity home = (ForumHomeActivity) forum.getSupportFragmentManager().findFragmentByTag(tag);
        ((PullToRefreshListView) home.getView().findViewById(R.id.forum_home_pulltorefresh_listview)).setRefreshing();
        waitUntil(() -> home.forumData.loaded);
        return forum;
    }

    private static void push(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcast receivers run on the main looper, so idling it lets each push take effect
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** A PNG file holding the given text as a QR code, as a photo of one would. */
    private static File qrImage(String text) throws Exception {
        // The UTF-8 hint keeps the Chinese part of the text intact in the code; 240 by 240 is the
        // requested size in pixels.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules become black and the rest white, a plain black-on-white image read
                // back from a file.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        // The temporary file is removed when the JVM exits, so repeated runs do not pile up
        // images.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
