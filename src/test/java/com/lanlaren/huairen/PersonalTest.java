/*
 * Walks the personal centre through its screens under Robolectric against the test server,
 * starting from the main screen's side panel or from a topic author's home page. Tests create
 * users with signUp, user or direct API calls, then drive taps, text entry and dialogs and check
 * toasts, titles and list rows. The results of child screens are handed back with receiveResult,
 * since Robolectric does not pass them between activities. The step helpers open the centre or one
 * of its menu rows, check in, reach a topic's author, take or pick photos, turn the area wheels
 * and log in; user lists are read through one shared list id.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanlaren.huairen.wheel.widget.WheelView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaren.huairen.net.utils.HttpUtils;

import app.model.AreaCache;
import app.model.User2;
import app.util.AppConfig2;
import app.model.UserSession;
import app.util.IdUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre jobs, each opened from the main screen's side panel (我的主页):
 * the level and score, the score history, the identity check, the profile, the hobby tags, the
 * password and the user name, a user's home page with follow and blacklist, the follow and fan
 * lists and the recent visitors.
 */
public class PersonalTest extends AppTestCase {

    /**
     * Each test starts without a session; the ones that need a user create it themselves.
     */
    @Before
    public void loggedOut() {
        UserSession.logout();
    }

    // ---- jobs

    @Test
    public void personalCentreShowsTheLevelThatFollowsTheScoreAndSharesTheApp() throws Exception {
        signUp(server, "13900001401", "老李");
        MyActivity my = openMy();
        assertEquals("老李", text(my, R.id.nav_title_title_text));
        assertEquals("Lv.1", text(my, R.id.user_level_view_textview_level));
        // The header shows the points still missing for the next level: 50 minus a score of 0
        // gives 50, and after the 5-point check-in 45.
        assertEquals("50", text(my, R.id.activity_my_header_textview_score));
        // Menu rows are read one below the list header; row 0 is the score line, row 1 the
        // identity check, row 4 the user name.
        assertEquals("我的成长积分: 0/50", menuRow(my, 0));
        assertEquals("我的身份认证（未认证）", menuRow(my, 1));
        assertEquals("修改用户名", menuRow(my, 4));

        checkInOnTheMainScreen();
        // The centre is opened anew so it reads the updated score.
        my = openMy();
        assertEquals("Lv.1", text(my, R.id.user_level_view_textview_level));
        assertEquals("45", text(my, R.id.activity_my_header_textview_score));
        assertEquals("我的成长积分: 5/50", menuRow(my, 0));

        tap(my, R.id.settings_about_us_linearlayout_share_app);
        Intent chooser = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("把怀仁装进口袋"));
    }

    @Test
    public void scoreHistoryListsTheCheckIn() throws Exception {
        signUp(server, "13900001402", "老李");
        checkInOnTheMainScreen();
        MyScoreDetailActivity scores = openMenuRow(openMy(), 0);
        assertEquals("我的积分记录", text(scores, R.id.nav_title_title_text));
        PullToRefreshListView list = (PullToRefreshListView) scores.findViewById(R.id.my_score_detail_pulltorefresh_listview);
        // One check-in gives exactly one history row, worth +5 as the check-in toast said.
        waitUntil(() -> rows(list) == 1);
        assertEquals("+5", text(row(list, 0), R.id.listview_my_score_detail_textview_score));
        assertEquals("每日签到", text(row(list, 0), R.id.listview_my_score_detail_textview_title));
    }

    @Test
    public void identityCheckUploadsTwoPhotosAndThenWaitsForReview() throws Exception {
        signUp(server, "13900001403", "老李");
        // The identity screen inserts a MediaStore row for each photo, so a provider must answer
        // that authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        WCUserIdentifyActivity identify = openMenuRow(openMy(), 1);
        Button submit = (Button) identify.findViewById(R.id.nav_title_btn_right);
        // The submit button appears once the screen has loaded the current record; a tap before
        // that would check nothing.
        waitUntil(() -> submit.getVisibility() == View.VISIBLE);
        assertEquals("身份认证", text(identify, R.id.nav_title_title_text));

        tap(identify, R.id.nav_title_btn_right);
        // Checks run in order: the name first; with name and ID number filled, the missing photo
        // is reported next.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(identify, R.id.user_identify_et_name, "李四");
        type(identify, R.id.user_identify_et_code, "140624199001011234");
        tap(identify, R.id.nav_title_btn_right);
        assertEquals("请拍摄本人半身照", ShadowToast.getTextOfLatestToast());

        takePhoto(identify, R.id.user_identify_iv_identityCard_1);
        takePhoto(identify, R.id.user_identify_iv_identityCard_2);
        tap(identify, R.id.nav_title_btn_right);
        // With both photos uploaded, submitting gives the review dialog; its negative button
        // closes the screen.
        assertEquals("请等待审核", awaitDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(identify.isFinishing());

        // opened again: the record waits for review, and the form shows what was sent
        WCUserIdentifyActivity again = openMenuRow(openMy(), 1);
        // The title turns to the pending state once the stored record has loaded, and the form is
        // filled from it.
        waitUntil(() -> "等待审核".equals(text(again, R.id.nav_title_title_text)));
        assertEquals("李四", text(again, R.id.user_identify_et_name));
        assertEquals("140624199001011234", text(again, R.id.user_identify_et_code));

        // once the operator has passed it (the data file's 5 s), the screen shows it read-only
        // and the personal centre counts it as verified
        long submitted = System.currentTimeMillis();
        // The clock starts after the form reopened, later than the submission itself, and 5100 ms
        // leaves 100 ms over the review delay.
        waitUntil(() -> System.currentTimeMillis() - submitted > 5100);
        WCUserIdentifyActivity passed = openMenuRow(openMy(), 1);
        waitUntil(() -> "认证通过".equals(text(passed, R.id.nav_title_title_text)));
        assertEquals("李四", text(passed, R.id.user_identify_et_name));
        // A passed record is shown with the name field disabled.
        assertFalse(passed.findViewById(R.id.user_identify_et_name).isEnabled());
        MyActivity my = openMy();
        assertEquals("我的身份认证（已认证）", menuRow(my, 1));
        allowClick();
        ((ListView) my.findViewById(R.id.my_listview)).performItemClick(null, 2, 2);
        assertEquals("已认证", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editProfileSavesSexPlaceAndANewAvatar() throws Exception {
        // a user made elsewhere logs in on the login screen of a fresh install, with no area list yet
        call("site/generateSecurityCodeApi", "phone", "13900001404", "kind", 1);
        // The server keeps the last code it sent to a number, so the account is made without going
        // through the sign-up screen.
        call("user/createApi", "phone", "13900001404", "code", server.lastSecurityCode("13900001404"),
                "username", "老李", "password", "secret1");
        UserSession.logout();
        // Clearing the AreaCache singleton by reflection makes the app act as if the area list was
        // never cached.
        Field areas = AreaCache.class.getDeclaredField("instance");
        areas.setAccessible(true);
        areas.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_title_btn_panel).performClick();
        // Panel item 0 while logged out brings the login prompt; its positive button starts the
        // welcome screen.
        tapItem((ListView) main.findViewById(R.id.main_panel_listview), 0);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        WCWelcomeActivity welcome = openStarted(main);
        logIn(welcome, "13900001404", "secret1");
        waitUntil(welcome::isFinishing);
        WCPersonalUpdateActivity update = openMenuRow(openMy(), 2);
        assertEquals("修改个人资料", text(update, R.id.nav_title_title_text));
        waitUntil(() -> true);

        type(update, R.id.personal_update_et_user_custom_location, "城关镇北街十一号大院");
        // The first text has 10 characters and is accepted; the second has 11 and makes the save
        // refuse with 最多10个字.
        type(update, R.id.personal_update_et_user_custom_location, "城关镇北街十一号大院东");
        tap(update, R.id.nav_title_btn_right);
        assertEquals("最多10个字", ShadowToast.getTextOfLatestToast());

        // Town wheel item 1 with its first village must name 云中镇 in the area field.
        pickArea(update, 1, 0);
        assertTrue(text(update, R.id.personal_update_et_user_area).contains("云中镇"));
        pickAvatar(update);
        // pickAvatar reset the toasts before the crop, so this upload toast belongs to the avatar.
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ((RadioButton) update.findViewById(R.id.personal_update_radiobtn_sex_female)).setChecked(true);
        type(update, R.id.personal_update_et_user_custom_location, "城关镇北街");
        tap(update, R.id.nav_title_btn_right);
        waitUntil(update::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The form tells its caller through the result intent that the personal data must be
        // reloaded.
        assertTrue(shadowOf(update).getResultIntent().getBooleanExtra("shouldReloadPersonal", false));

        // the server holds it: the form opened again after a fresh login shows it
        logInAgain("13900001404", "secret1");
        WCPersonalUpdateActivity again = openMenuRow(openMy(), 2);
        // Sex, location and area are read back as the fresh login's answer filled the form.
        assertTrue(((RadioButton) again.findViewById(R.id.personal_update_radiobtn_sex_female)).isChecked());
        assertEquals("城关镇北街", text(again, R.id.personal_update_et_user_custom_location));
        assertTrue(text(again, R.id.personal_update_et_user_area).contains("云中镇"));
        // After the upload the avatar is a URL on the test server.
        assertTrue(UserSession.getInstance().getUser().getAvatar().startsWith(server.baseUrl()));
    }

    @Test
    public void hobbyTagsArePickedUpToTheLimitAndANewOneIsProposed() throws Exception {
        signUp(server, "13900001405", "老李");
        WCPersonalUpdateActivity update = openMenuRow(openMy(), 2);
        assertEquals("点击设置爱好", text(update, R.id.personal_update_et_user_tags));
        tap(update, R.id.personal_update_et_user_tags);
        ShadowActivity.IntentForResult started = shadowOf(update).getNextStartedActivityForResult();
        MyPersonTagActivity tags = Robolectric.buildActivity(MyPersonTagActivity.class, started.intent).setup().get();
        GridView grid = (GridView) tags.findViewById(R.id.my_person_tag_main_gridview);
        // The grid is filled from the server; all 15 tags must be there before they are tapped.
        waitUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 15);

        for (int i = 0; i < 6; i++) {
            allowClick();
            // Taps 0 to 4 select five tags; tap 5 is refused with the limit toast and stays
            // unselected.
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多选5项", ShadowToast.getTextOfLatestToast());
        allowClick();
        // Tapping tag 1 again deselects it, leaving tags 0, 2, 3 and 4, the four named below.
        grid.performItemClick(null, 1, 1);

        tap(tags, R.id.my_person_tag_bottom_addbutton_relativelayout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("飞盘");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "提交成功，审核通过后即可选择该标签".equals(ShadowToast.getTextOfLatestToast()));

        tap(tags, R.id.nav_title_btn_right);
        waitUntil(tags::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The tag screen's result is handed to the form by hand, which then shows the four chosen
        // tags.
        shadowOf(update).receiveResult(started.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        assertEquals("【爱好】篮球, 羽毛球, 跑步, 登山", text(update, R.id.personal_update_et_user_tags));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndEmptyFields() throws Exception {
        signUp(server, "13900001406", "老李");
        WCUpdatePwdActivity pwd = openMenuRow(openMy(), 3);
        assertEquals("修改密码", text(pwd, R.id.nav_title_title_text));
        waitUntil(() -> true);

        // Checks run in order: old password empty, then confirmation empty, then a mismatch; all
        // three are local toasts.
        tap(pwd, R.id.nav_title_btn_right);
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.update_pwd_et_old, "secret1");
        type(pwd, R.id.update_pwd_et_new, "secret2");
        tap(pwd, R.id.nav_title_btn_right);
        assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.update_pwd_et_new_conf, "secret3");
        tap(pwd, R.id.nav_title_btn_right);
        assertEquals("输入密码不一致", ShadowToast.getTextOfLatestToast());

        type(pwd, R.id.update_pwd_et_old, "wrong12");
        type(pwd, R.id.update_pwd_et_new_conf, "secret2");
        tap(pwd, R.id.nav_title_btn_right);
        // A wrong old password with matching new ones is refused by the server; the screen stays
        // open.
        waitUntil(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());

        type(pwd, R.id.update_pwd_et_old, "secret1");
        tap(pwd, R.id.nav_title_btn_right);
        waitUntil(pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The old password now gets state 15 from the login API and the new one state 0.
        assertEquals(15, logIn("13900001406", "secret1").getInt("state"));
        assertEquals(0, logIn("13900001406", "secret2").getInt("state"));
    }

    @Test
    public void theUserNameChangesOnceOnly() throws Exception {
        signUp(server, "13900001407", "老李");
        MyActivity my = openMy();
        UpdateNameActivity name = openMenuRow(my, 4);
        assertEquals("修改用户名", text(name, R.id.nav_title_title_text));
        waitUntil(() -> true);

        tap(name, R.id.nav_title_btn_right);
        // An empty name fails the two-character minimum before any dialog.
        assertEquals("用户名最少2个字符", ShadowToast.getTextOfLatestToast());
        type(name, R.id.update_name_et_name, "李大山");
        tap(name, R.id.nav_title_btn_right);
        // A valid name first asks for confirmation, since the change is allowed once.
        assertEquals("用户名只能修改一次，请慎重！", latestDialogMessage());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(name::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The name screen's result is handed back to the centre, whose title then shows the new
        // name.
        shadowOf(my).receiveResult(name.getIntent(), shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("李大山", text(my, R.id.nav_title_title_text));

        UpdateNameActivity again = openMenuRow(my, 4);
        waitUntil(() -> true);
        type(again, R.id.update_name_et_name, "李小山");
        tap(again, R.id.nav_title_btn_right);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The server refuses the second change; the message comes in a dialog and the session
        // keeps the first new name.
        assertEquals("用户名只能修改一次，你已经修改过了", awaitDialogMessage());
        assertFalse(again.isFinishing());
        assertEquals("李大山", UserSession.getInstance().getUser().getUsername());
    }

    @Test
    public void aFollowedUserShowsInMyFollowListAndIInTheirFans() throws Exception {
        user("13900001408", "老王");
        call("forum/createApi", "title", "老王的帖", "content", "你好", "type", 1, "categoryId", 2);
        user("13900001409", "老李");
        call("forum/createApi", "title", "老李的帖", "content", "你好", "type", 1, "categoryId", 2);

        // Topics are listed newest first, so index 1 is the first user's topic and index 0 the
        // second's, as the titles confirm.
        MyHomePageActivity his = openAuthorOfTopic(1);
        assertEquals("老王", text(his, R.id.nav_title_title_text));
        assertEquals("关注", text(his, R.id.my_home_page_section_common_tags_textview_follow));
        tap(his, R.id.my_home_page_section_common_tags_textview_follow);
        waitUntil(() -> "已关注".equals(text(his, R.id.my_home_page_section_common_tags_textview_follow)));

        tap(his, R.id.my_home_page_section_number_linearlayout_followed_count);
        UserFollowsActivity fans = openStarted(his);
        assertEquals("粉丝", text(fans, R.id.nav_title_title_text));
        // The first user's fans hold only the current user.
        assertEquals(Arrays.asList("老李"), names(fans));

        MyHomePageActivity mine = openAuthorOfTopic(0);
        assertEquals("老李", text(mine, R.id.nav_title_title_text));
        tap(mine, R.id.my_home_page_section_number_linearlayout_following_count);
        UserFollowsActivity follows = openStarted(mine);
        assertEquals("关注", text(follows, R.id.nav_title_title_text));
        assertEquals(Arrays.asList("老王"), names(follows));
        // Each row of a follow list shows the follow state of its user.
        assertEquals("已关注", text(row(list(follows), 0), R.id.listview_user_item_textview_follow));

        // unfollowing asks first
        tap(his, R.id.my_home_page_section_common_tags_textview_follow);
        // Unfollowing asks with a dialog title, not a message.
        assertEquals("真的要取消关注吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "关注".equals(text(his, R.id.my_home_page_section_common_tags_textview_follow)));
        // the list opened again keeps its copy for a while: a pull down reloads it
        tap(his, R.id.my_home_page_section_number_linearlayout_followed_count);
        UserFollowsActivity fansAgain = openStarted(his);
        // The reopened list still holds its earlier copy, so setRefreshing forces the reload that
        // shows it empty.
        list(fansAgain).setRefreshing();
        assertEquals(Arrays.asList(), names(fansAgain));
    }

    @Test
    public void aHomePageOpensAChatAndTheUsersTopicsClubsAndDeals() throws Exception {
        // signUp returns the new user's id, used below to check the ids each intent carries.
        int bob = signUp(server, "13900001415", "老王");
        call("forum/createApi", "title", "老王的帖", "content", "你好", "type", 1, "categoryId", 2);
        user("13900001416", "老李");
        AppConfig2.getInstance().save();
        // The wait makes the chat tap happen only once needConnect is false after the save.
        waitUntil(() -> !AppConfig2.getInstance().needConnect);
        MyHomePageActivity his = openAuthorOfTopic(0);

        tap(his, R.id.my_home_page_section_common_tags_textview_chat);
        Intent chat = shadowOf(his).getNextStartedActivity();
        // The chat is addressed through a URI whose targetId is built by IdUtils from the user's
        // id.
        assertEquals(IdUtils.buildUserId(bob), chat.getData().getQueryParameter("targetId"));

        tap(his, R.id.my_home_page_section_number_linearlayout_forum_count);
        ForumMyListActivity topics = openStarted(his);
        PullToRefreshListView list = (PullToRefreshListView) topics.findViewById(R.id.forum_my_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        // The topics screen lists only this user's single topic.
        assertEquals("老王的帖", topics.forumData.getItems().get(0).getTitle());

        tap(his, R.id.my_home_page_section_number_linearlayout_club_count);
        Intent clubs = shadowOf(his).getNextStartedActivity();
        assertEquals(ClubMyListActivity.class.getName(), clubs.getComponent().getClassName());
        assertEquals(bob, clubs.getIntExtra("userId", 0));

        tap(his, R.id.my_home_page_module_deal_usedgoods_linearlayout);
        Intent deals = shadowOf(his).getNextStartedActivity();
        assertEquals(DealMyListActivity.class.getName(), deals.getComponent().getClassName());
        assertEquals(bob, deals.getIntExtra("userId", 0));
        // The used-goods entry opens the user's deals with dealKind 1; with none posted its
        // subtitle reads 0条.
        assertEquals(1, deals.getIntExtra("dealKind", 0));
        assertEquals("0条", text(his, R.id.my_home_page_module_deal_usedgoods_textview_subtitle));
        // he has no shop: the shop section stays hidden
        assertEquals(View.GONE, his.findViewById(R.id.my_home_page_section_shop_main_linearlayout).getVisibility());
    }

    @Test
    public void myVisitorsListTheUsersWhoViewedMyHomePage() throws Exception {
        User2 me = user("13900001410", "老李");
        call("forum/createApi", "title", "老李的帖", "content", "你好", "type", 1, "categoryId", 2);
        user("13900001411", "老王");
        // Opening the other user's page as the second user records a visit.
        MyHomePageActivity seen = openAuthorOfTopic(0);
        assertEquals("老李", text(seen, R.id.nav_title_title_text));

        // Putting the first user back on the session switches identity without a login.
        UserSession.getInstance().setUser(me);
        MyHomePageActivity mine = openAuthorOfTopic(0);
        // The visitor appears in the first slot of the page's visitor strip.
        assertEquals("老王", text(mine, R.id.my_home_page_section_header_visitorusers_user_1_textview_username));
        tap(mine, R.id.my_home_page_section_header_visitorusers_linearlayout_main);
        MyVisitorsActivity visitors = openStarted(mine);
        assertEquals("我的近日访客", text(visitors, R.id.nav_title_title_text));
        assertEquals(Arrays.asList("老王"), names(visitors));

        allowClick();
        // Position 1 is the first row after the list header.
        list(visitors).getRefreshableView().performItemClick(null, 1, 0);
        MyHomePageActivity his = openStarted(visitors);
        waitUntil(() -> "老王".equals(text(his, R.id.nav_title_title_text)));
    }

    @Test
    public void aBlockedUserIsInMyBlacklistUntilTakenOut() throws Exception {
        user("13900001412", "老王");
        call("forum/createApi", "title", "老王的帖", "content", "你好", "type", 1, "categoryId", 2);
        user("13900001413", "老李");
        call("forum/createApi", "title", "老李的帖", "content", "你好", "type", 1, "categoryId", 2);

        MyHomePageActivity his = openAuthorOfTopic(1);
        tap(his, R.id.nav_title_btn_right);
        // Item 0 of the page's action dialog blocks the user.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()));

        MyHomePageActivity mine = openAuthorOfTopic(0);
        // The right button appears on one's own page only after it has loaded.
        waitUntil(() -> mine.findViewById(R.id.nav_title_btn_right).isShown());
        tap(mine, R.id.nav_title_btn_right);
        // On one's own page, item 0 of that dialog opens the blacklist instead.
        assertEquals("我的黑名单", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MyBlacklistActivity blacklist = openStarted(mine);
        assertEquals(Arrays.asList("老王"), names(blacklist));

        allowClick();
        list(blacklist).getRefreshableView().performItemClick(null, 1, 0);
        waitUntil(() -> true);
        // Tapping a row offers a sheet; its 移出黑名单 button takes the user out, after which the list
        // reloads empty.
        clickSheetButton(blacklist, "移出黑名单");
        waitUntil(() -> names(blacklist).isEmpty());
    }

    @Test
    public void personalPagesNeedALogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_title_btn_panel).performClick();
        allowClick();
        ((ListView) main.findViewById(R.id.main_panel_listview)).performItemClick(null, 0, 0);
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a home page opened while logged out offers no follow without a login
        user("13900001414", "老王");
        call("forum/createApi", "title", "老王的帖", "content", "你好", "type", 1, "categoryId", 2);
        // Logging out after posting leaves a topic whose author page is opened with no session.
        UserSession.logout();
        MyHomePageActivity his = openAuthorOfTopic(0);
        assertEquals("老王", text(his, R.id.nav_title_title_text));
        tap(his, R.id.my_home_page_section_common_tags_textview_follow);
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
    }

    /* steps */

    /** Opens the main screen's side panel and taps 我的主页. */
    private MyActivity openMy() {
        // A new main screen each time makes the centre read the current session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_title_btn_panel).performClick();
        ListView panel = (ListView) main.findViewById(R.id.main_panel_listview);
        allowClick();
        panel.performItemClick(null, 0, 0);
        MyActivity my = openStarted(main);
        waitUntil(() -> true);
        return my;
    }

    /** Taps a row of the personal centre's menu and opens the screen it starts. */
    private static <T extends Activity> T openMenuRow(MyActivity my, int row) {
        ListView list = (ListView) my.findViewById(R.id.my_listview);
        allowClick();
        // Position 0 of the menu is a header, so row 0 is tapped at position 1.
        list.performItemClick(null, row + 1, row + 1);
        return openStarted(my);
    }

    private static String menuRow(MyActivity my, int row) {
        ListView list = (ListView) my.findViewById(R.id.my_listview);
        // The row view is built straight from the adapter at row + 1, so it can be read even when
        // off screen.
        View view = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) view.findViewById(R.id.listview_my_textview_title)).getText().toString();
    }

    private static void checkInOnTheMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.main_title_btn_checkin);
        // Only the first check-in of a day gives this toast; a second call for the same user would
        // wait in vain.
        waitUntil(() -> "签到成功，获得5积分".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Main screen, 话吧, the topic at this row of its list, the topic's author. */
    private static MyHomePageActivity openAuthorOfTopic(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowClick();
        ((GridView) main.findViewById(R.id.main_gridview_menu)).performItemClick(null, 0, 0);
        ForumActivity forum = openStarted(main);
        waitUntil(() -> forum.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.forum_viewpager + ":0") != null);
        ForumHomeActivity home = (ForumHomeActivity) forum.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.forum_viewpager + ":0");
        PullToRefreshListView topics = (PullToRefreshListView) home.getView().findViewById(R.id.forum_home_pulltorefresh_listview);
        // Waits until the list has more than index rows and has stopped refreshing, so the tap
        // lands on loaded data.
        waitUntil(() -> rows(topics) > index && !topics.isRefreshing());
        allowClick();
        // Position index + 1 skips the list header.
        topics.getRefreshableView().performItemClick(null, index + 1, 0);
        ForumDetailActivity detail = openStarted(forum);
        waitUntil(() -> detail.forumPage.loaded);
        PullToRefreshListView floors = (PullToRefreshListView) detail.findViewById(R.id.forum_detail_pulltorefresh_listview);
        ListView view = floors.getRefreshableView();
        // The topic body with its author is the last header view of the detail list, built from
        // the adapter.
        View header = view.getAdapter().getView(view.getHeaderViewsCount() - 1, null, view);
        allowClick();
        header.findViewById(R.id.forum_detail_item_linearlayout_user_info).performClick();
        MyHomePageActivity page = openStarted(detail);
        // The scroll view becomes visible once the home page has loaded.
        waitUntil(() -> page.findViewById(R.id.my_home_page_main_scrollview).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Takes a photo for the given slot: the camera writes a picture into the row the screen made. */
    private static void takePhoto(WCUserIdentifyActivity identify, int slot) throws Exception {
        // The provider learns where to write the picture before the tap that makes the row.
        MediaStoreProvider.path = picture(identify);
        tap(identify, slot);
        ShadowActivity.IntentForResult started = shadowOf(identify).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // Resetting the toasts makes the wait below see this photo's upload, not the previous one.
        ShadowToast.reset();
        // An empty result intent is passed, since the picture is already in the row's file.
        shadowOf(identify).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the area picker, turns its wheels to a town and a village and confirms. */
    private static void pickArea(WCPersonalUpdateActivity update, int town, int village) {
        tap(update, R.id.personal_update_rl_user_area);
        View content = null;
        // The picker opens in its own window, outside the activity's view tree, so all window
        // views are searched; the last match wins.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.findViewById(R.id.pick_title_btn_ok) != null) {
                content = window;
            }
        }
        assertTrue("no area picker", content != null);
        ((WheelView) content.findViewById(R.id.pick_double_wheelview_0)).setCurrentItem(town);
        ((WheelView) content.findViewById(R.id.pick_double_wheelview_1)).setCurrentItem(village);
        content.findViewById(R.id.pick_title_btn_ok).performClick();
        waitUntil(() -> true);
    }

    /** Picks a picture from the album for the avatar and hands back the crop. */
    private static void pickAvatar(WCPersonalUpdateActivity update) throws Exception {
        tap(update, R.id.personal_update_iv_avatar);
        // Item 1 of the avatar dialog chooses the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picture = new File(picture(update));
        shadowOf(update).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Cleared before the crop so the caller's wait sees the avatar's upload toast.
        ShadowToast.reset();
        // The crop request started after the album result is answered by crop with the same file.
        crop(update, shadowOf(update).getNextStartedActivityForResult().intent, picture);
    }

    /** Logs in on the server through the app's HTTP helper; the answer. */
    private static JSONObject logIn(String phone, String password) throws Exception {
        Bundle params = new Bundle();
        params.putString("phone", phone);
        params.putString("password", password);
        // as the login screen asks while the area list is not cached yet
        params.putString("shouldReturnInitialData", "1");
        // The raw answer is returned and the session is left as it was; callers read the state
        // themselves.
        return new JSONObject(HttpUtils.doPost("user/loginApi", params));
    }

    /** Logs in afresh, keeping what the server answers in the session as the login screen does. */
    private static void logInAgain(String phone, String password) throws Exception {
        JSONObject answer = logIn(phone, password);
        assertEquals(0, answer.getInt("state"));
        // The session keeps the answer's data together with the password.
        UserSession.getInstance().saveResponse(answer.getJSONObject("data"), password);
    }

    /** The names in a user list screen, once it has loaded. */
    private static List<String> names(Activity screen) {
        PullToRefreshListView list = list(screen);
        // Waits for refreshing to stop so the rows come from the finished load.
        waitUntil(() -> !list.isRefreshing());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            names.add(text(row(list, i), R.id.listview_user_item_textview_user_name));
        }
        return names;
    }

    private static PullToRefreshListView list(Activity screen) {
        // All the user lists used here share this list id: fans, follows, blacklist and visitors
        // alike.
        return (PullToRefreshListView) screen.findViewById(R.id.my_visitors_pulltorefresh_listview);
    }

    /* helpers */

    /** Waits for an alert dialog that shows a message (not a progress dialog); its message. */
    private static String awaitDialogMessage() {
        waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog too, so it is excluded; only a shown dialog with a
            // message counts.
            return latest != null && !(latest instanceof ProgressDialog) && latest.isShowing()
                    && shadowOf(latest).getMessage() != null;
        });
        return latestDialogMessage();
    }
}
