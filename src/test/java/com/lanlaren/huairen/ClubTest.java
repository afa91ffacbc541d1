/*
 * Drives the club section's screens end to end against the per-test server. Each test seeds its
 * data through the API as one user (createClub, createEvent or direct posts), switches the session
 * user with as, then opens fresh screens from the main grid. It picks ViewPager pages by their
 * fragment tags, follows each started activity, and hands results back by hand where a screen
 * needs them. The session user is cleared before each test, and every change made through the
 * server is awaited with waitUntil before it is asserted.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanlaren.huairen.net.utils.HttpUtils;

import app.model.User2;
import app.util.AppConfig2;
import app.model.UserSession;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClubTest extends AppTestCase {

    @Before
    public void signedOut() {
        // UserSession is reached through a static getInstance and can outlive one test, so each
        // test starts signed out until its first user call.
        UserSession.logout();
    }

    // ---- jobs

    @Test
    public void clubSectionShowsEventsAndHotClubsAndItsMyTabNeedsALogin() throws Exception {
        // alice seeds a club and an event, then logs out, so the section is seen signed out.
        user("13800000001", "alice");
        int club = createClub("登山队", 0);
        createEvent("周末爬山", club);
        UserSession.logout();

        ClubActivity section = openClubSection();
        ClubHomeActivity home = page(section, 0);
        PullToRefreshListView events = listOf(home.getView(), R.id.club_home_pulltorefresh_listview);
        waitUntil(() -> rows(events) == 1);
        assertEquals("登山队", text(home.getView(), R.id.club_home_header_module_clubs_1_textview_title));

        // Signed out, the tab shows the log-in prompt instead of switching pages, as the pager
        // check confirms.
        click(section.tab1);
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
        assertEquals(0, pager(section).getCurrentItem());

        // Rows of the home fragment start their screens from the section activity that hosts it,
        // so openStarted reads the start from section.
        tapRow(events, 0);
        EventDetailActivity detail = openStarted(section);
        waitUntil(() -> "周末爬山".equals(text(detail.getWindow().getDecorView(), R.id.event_detail_baseinfo_textview_title)));
    }

    @Test
    public void joiningAClubThatNeedsApprovalSendsTheTextAndTheCreatorsApprovalShowsTheNewMember() throws Exception {
        User2 alice = user("13800000001", "alice");
        // joinLimit 1: in these tests a join then waits for the creator's approval, which brings
        // up the dialog below.
        createClub("登山队", 1);
        user("13800000002", "bob");

        ClubActivity section = openClubSection();
        ClubDetailActivity detail = openHotClub(section, 0);
        click(detail.findViewById(R.id.club_detail_bottom_bar_textview_join_club));
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("加入该俱乐部需要通过审核，请填写验证信息", String.valueOf(shadowOf(verify).getTitle()));
        ((EditText) shadowOf(verify).getView()).setText("我是bob");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "已发出验证申请".equals(ShadowToast.getTextOfLatestToast()));

        // Page 1 of the pager is where bob's pending applications are listed.
        click(page(section, 1).getView().findViewById(R.id.club_my_relativelayout_my_apply));
        ClubEventMyApplyForMemberActivity mine = openStarted(section);
        PullToRefreshListView applied = listOf(decor(mine), R.id.clubevent_myapply_formember_pulltorefresh_listview);
        waitUntil(() -> rows(applied) == 1);
        assertEquals("加入俱乐部: 登山队", text(row(applied, 0), R.id.listview_clubevent_myapply_formember_textview_title));
        assertEquals("等待验证", text(row(applied, 0), R.id.listview_clubevent_myapply_formember_textview_status));

        // After switching back to alice, a new section is opened so every screen loads as her.
        as(alice);
        ClubBaseinfoActivity info = openBaseinfo(openHotClub(openClubSection(), 0));
        click(info.findViewById(R.id.club_baseinfo_waiting_for_apply_relativelayout_main));
        ClubEventWaitingForPassMemberActivity waiting = openStarted(info);
        PullToRefreshListView applications = listOf(decor(waiting), R.id.clubevent_myapply_formember_pulltorefresh_listview);
        waitUntil(() -> rows(applications) == 1);
        View application = row(applications, 0);
        assertEquals("bob", text(application, R.id.listview_clubevent_waitingforpass_member_item_textview_user_name));
        assertEquals("我是bob", text(application, R.id.listview_clubevent_waitingforpass_member_item_textview_subtitle));
        tapRow(applications, 0);
        // Tapping an application opens an action sheet in the same window, found by its button
        // text.
        clickSheetButton(waiting, "同意");
        waitUntil(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));

        click(info.findViewById(R.id.club_baseinfo_members_relativelayout));
        ClubEventMembersActivity members = openStarted(info);
        PullToRefreshListView memberList = listOf(decor(members), R.id.my_visitors_pulltorefresh_listview);
        // Two members after approval, bob at row 1; the title counts them.
        waitUntil(() -> rows(memberList) == 2);
        assertEquals("bob", text(row(memberList, 1), R.id.listview_user_item_textview_user_name));
        assertEquals("2人", text(decor(members), R.id.nav_title_title_text));

        tapRow(memberList, 1);
        clickSheetButton(members, "删除该会员");
        confirm("真的要删除该会员吗？");
        waitUntil(() -> rows(memberList) == 1);
        assertEquals("1人", text(decor(members), R.id.nav_title_title_text));
    }

    @Test
    public void browseAllClubsAndMyClubsAndOpenOneFromMyList() throws Exception {
        user("13800000001", "alice");
        createClub("登山队", 0);
        createClub("骑行社", 0);

        ClubActivity section = openClubSection();
        ClubHomeActivity home = page(section, 0);
        click(home.getView().findViewById(R.id.club_home_header_relativelayout_more_club));
        ClubListActivity all = openStarted(section);
        PullToRefreshListView clubs = listOf(decor(all), R.id.club_list_pulltorefresh_listview);
        waitUntil(() -> rows(clubs) == 2);

        click(page(section, 1).getView().findViewById(R.id.club_my_relativelayout_my_club_list));
        ClubMyListActivity mine = openStarted(section);
        PullToRefreshListView myClubs = listOf(decor(mine), R.id.club_my_list_pulltorefresh_listview);
        waitUntil(() -> rows(myClubs) == 2);
        // The first title is read from the screen's model because the server sets the order; the
        // club page must then show that same title.
        String first = mine.clubListData.getItems().get(0).getTitle();
        tapRow(myClubs, 0);
        ClubDetailActivity detail = openStarted(mine);
        waitUntil(() -> first.equals(text(decor(detail), R.id.club_detail_header_textview_title)));
    }

    @Test
    public void aClubsBaseInfoAndItsMenuShareAndReport() throws Exception {
        user("13800000001", "alice");
        createClub("登山队", 0);
        user("13800000002", "bob");

        // bob, not the creator, views alice's club; location, slogan and description come from
        // createClub's address, brief and description.
        ClubBaseinfoActivity info = openBaseinfo(openHotClub(openClubSection(), 0));
        waitUntil(() -> "登山队".equals(text(decor(info), R.id.club_baseinfo_club_textview_title)));
        assertEquals("alice", text(decor(info), R.id.club_baseinfo_creater_textview_user_name));
        assertEquals("城关", text(decor(info), R.id.club_baseinfo_baseinfo_textview_location));
        assertEquals("登山队的口号", text(decor(info), R.id.club_baseinfo_baseinfo_textview_slogan));
        assertEquals("登山队的简介", text(decor(info), R.id.club_baseinfo_baseinfo_textview_desc));
        assertEquals("1人", text(decor(info), R.id.club_baseinfo_members_textview_member_count));

        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "分享");
        // Sharing goes through a chooser; the shared text sits in the chooser's EXTRA_INTENT and
        // is built from the brief, the server's page path and the club id.
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("登山队的口号 " + server.baseUrl() + "page/club/" + info.clubId, share.getStringExtra(Intent.EXTRA_TEXT));

        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "举报");
        // The report screen is only checked as started, not opened.
        Intent report = shadowOf(info).getNextStartedActivity();
        assertEquals(WCReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(12, report.getIntExtra("kind", 0));
        assertEquals(info.clubId, report.getIntExtra("objectId", 0));
    }

    @Test
    public void createAClubWithALogoThenEditItAndItsNotice() throws Exception {
        user("13800000001", "alice");
        ClubActivity section = openClubSection();
        click(page(section, 0).getView().findViewById(R.id.club_home_header_relativelayout_more_club));
        ClubListActivity all = openStarted(section);
        click(all.findViewById(R.id.club_list_bottom_addbutton_relativelayout));
        ClubCreateActivity create = openStarted(all);

        // An empty form is checked logo first, then name, before any confirm dialog shows.
        click(create.findViewById(R.id.club_create_btn_do));
        assertEquals("请设置俱乐部Logo", ShadowToast.getTextOfLatestToast());
        // Once pickLogo hands back the crop, the screen uploads it, which ends in the 上传成功 toast.
        pickLogo(create);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        click(create.findViewById(R.id.club_create_btn_do));
        assertEquals("请填写俱乐部名", ShadowToast.getTextOfLatestToast());
        type(create, R.id.club_create_et_club_title, "登山队");
        type(create, R.id.club_create_et_club_location, "城关");
        type(create, R.id.club_create_et_club_brief, "一起爬山");
        type(create, R.id.club_create_et_club_desc, "每周六出发");
        click(create.findViewById(R.id.club_create_btn_do));
        confirm("确定要创建吗？");
        waitUntil(create::isFinishing);
        PullToRefreshListView clubs = listOf(decor(all), R.id.club_list_pulltorefresh_listview);
        // Robolectric does not deliver results on its own, so the create screen's result is handed
        // to the list, which then shows the new club.
        shadowOf(all).receiveResult(create.getIntent(), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitUntil(() -> rows(clubs) == 1);
        assertTrue(all.clubData.getItems().get(0).getContent().startsWith(server.baseUrl()));

        tapRow(clubs, 0);
        // The club page is started from the list; waitForClub waits for its header before the
        // base-info entry is tapped.
        ClubBaseinfoActivity info = openBaseinfo(waitForClub(openStarted(all)));
        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "修改基本资料");
        ClubCreateActivity edit = openStarted(info);
        assertEquals("一起爬山", ((EditText) edit.findViewById(R.id.club_create_et_club_brief)).getText().toString());
        type(edit, R.id.club_create_et_club_brief, "一起去爬山");
        click(edit.findViewById(R.id.club_create_btn_do));
        confirm("确定要修改吗？");
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The edit screen's result is not handed back here, so reload pulls the base-info scroll
        // view to fetch the club again.
        reload(info);
        assertEquals("一起去爬山", text(decor(info), R.id.club_baseinfo_baseinfo_textview_slogan));

        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "编辑俱乐部公告");
        ClubEditNoticeActivity notice = openStarted(info);
        click(notice.findViewById(R.id.club_edit_notice_btn_update));
        assertEquals("请填写公告内容吧", ShadowToast.getTextOfLatestToast());
        type(notice, R.id.club_edit_notice_et_content, "周六八点集合");
        click(notice.findViewById(R.id.club_edit_notice_btn_update));
        // The notice dialog's title is not checked, so whatever dialog is latest gets pressed.
        confirmAny();
        waitUntil(notice::isFinishing);
        shadowOf(info).receiveResult(notice.getIntent(), Activity.RESULT_OK, shadowOf(notice).getResultIntent());
        // Handing back the notice screen's result alone updates the notice text, without a reload.
        assertEquals("周六八点集合", text(decor(info), R.id.club_baseinfo_club_textview_notice));

        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "编辑俱乐部公告");
        notice = openStarted(info);
        assertEquals("周六八点集合", ((EditText) notice.findViewById(R.id.club_edit_notice_et_content)).getText().toString());
        click(notice.findViewById(R.id.club_edit_notice_btn_delete));
        confirm("确定删除公告吗？");
        ClubEditNoticeActivity deleting = notice;
        waitUntil(deleting::isFinishing);
        assertEquals("已删除公告", ShadowToast.getTextOfLatestToast());
        reload(info);
        // Deleting the notice hides its whole block once the club is reloaded.
        assertEquals(View.GONE, info.findViewById(R.id.club_baseinfo_club_linearlayout_notice).getVisibility());
    }

    @Test
    public void joinAnOpenClubAtOnceThenQuitItAndTheCreatorDissolvesIt() throws Exception {
        User2 alice = user("13800000001", "alice");
        createClub("登山队", 0);
        user("13800000002", "bob");

        ClubDetailActivity detail = openHotClub(openClubSection(), 0);
        click(detail.findViewById(R.id.club_detail_bottom_bar_textview_join_club));
        // joinLimit 0: the join is immediate, the bar switches to the joined buttons and the chat
        // count includes bob.
        waitUntil(() -> "成功加入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.club_detail_bottom_bar_linearlayout_joinedbuttons).getVisibility());
        assertEquals("群聊(2)", text(decor(detail), R.id.club_detail_bottom_bar_textview_to_chat));

        ClubBaseinfoActivity info = openBaseinfo(detail);
        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "退出该俱乐部");
        confirmAny();
        waitUntil(info::isFinishing);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        // Quitting finishes base info with a result. Handing it to the club page, under the
        // request the page made to open base info, makes the club page finish too.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertTrue(detail.isFinishing());

        as(alice);
        ClubActivity section = openClubSection();
        info = openBaseinfo(openHotClub(section, 0));
        // With bob gone, alice's club is back to one member.
        assertEquals("1人", text(decor(info), R.id.club_baseinfo_members_textview_member_count));
        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "解散该俱乐部");
        confirm("真的要解散该俱乐部吗？解散后无法恢复！");
        ClubBaseinfoActivity dissolving = info;
        waitUntil(dissolving::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());

        click(page(section, 0).getView().findViewById(R.id.club_home_header_relativelayout_more_club));
        ClubListActivity all = openStarted(section);
        // Zero rows is also the state before the list loads, so the wait is on updatedAt, which
        // shows that the load finished.
        waitUntil(() -> all.clubData.getUpdatedAt() != null);
        assertEquals(0, rows(listOf(decor(all), R.id.club_list_pulltorefresh_listview)));
    }

    @Test
    public void theCreatorRejectsAnApplicantOntoTheBlacklistAndTakesHimOff() throws Exception {
        User2 alice = user("13800000001", "alice");
        int club = createClub("登山队", 1);
        user("13800000002", "bob");
        Bundle apply = new Bundle();
        apply.putInt("coe", 1);
        apply.putInt("id", club);
        apply.putString("message", "我是bob");
        // bob's application goes straight to the API, so the test starts at the creator's review.
        post("club/applyForJoinApi", apply);

        as(alice);
        ClubBaseinfoActivity info = openBaseinfo(openHotClub(openClubSection(), 0));
        click(info.findViewById(R.id.club_baseinfo_waiting_for_apply_relativelayout_main));
        ClubEventWaitingForPassMemberActivity waiting = openStarted(info);
        PullToRefreshListView applications = listOf(decor(waiting), R.id.clubevent_myapply_formember_pulltorefresh_listview);
        waitUntil(() -> rows(applications) == 1);
        tapRow(applications, 0);
        clickSheetButton(waiting, "拒绝并拉入黑名单");
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reason).getView()).setText("人满了");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reason dialog's view is its EditText; after it is confirmed, the row's status
        // changes in place.
        waitUntil(() -> "被拒绝".equals(text(row(applications, 0), R.id.listview_clubevent_waitingforpass_member_item_textview_status)));

        click(info.findViewById(R.id.nav_title_btn_right));
        clickSheetButton(info, "俱乐部内的黑名单");
        ClubEventBlacklistActivity blacklist = openStarted(info);
        PullToRefreshListView banned = listOf(decor(blacklist), R.id.clubevent_blacklist_pulltorefresh_listview);
        waitUntil(() -> rows(banned) == 1);
        tapRow(banned, 0);
        clickSheetButton(blacklist, "移出黑名单");
        // Taking bob off the blacklist empties it.
        waitUntil(() -> rows(banned) == 0);
    }

    @Test
    public void aClubsTopicsListTheOnesPostedInIt() throws Exception {
        user("13800000001", "alice");
        int club = createClub("登山队", 0);
        Bundle topic = new Bundle();
        topic.putString("title", "装备清单");
        topic.putString("content", "带水");
        topic.putInt("type", 1);
        topic.putInt("categoryId", 7);
        // cid carries the club id of the new topic.
        topic.putInt("cid", club);
        post("forum/createApi", topic);

        ClubDetailActivity detail = openHotClub(openClubSection(), 0);
        // The club page counts the topic before its list is opened.
        assertEquals("1", text(decor(detail), R.id.club_detail_header_textview_forum_count));
        click(detail.findViewById(R.id.club_detail_header_relativelayout_forum));
        ClubEventForumActivity topics = openStarted(detail);
        PullToRefreshListView list = listOf(decor(topics), R.id.forum_my_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        assertEquals("装备清单", topics.forumData.getItems().get(0).getTitle());
    }

    @Test
    public void createAnEventFromMyEmptyEventListAfterTheFormAsksForAStartTime() throws Exception {
        user("13800000001", "alice");
        ClubActivity section = openClubSection();
        click(page(section, 1).getView().findViewById(R.id.club_my_relativelayout_my_create_event));
        EventMyListActivity mine = openStarted(section);
        PullToRefreshListView events = listOf(decor(mine), R.id.club_my_list_pulltorefresh_listview);
        // An empty list shows this tip, so its text also proves the first load finished.
        waitUntil(() -> "点击右上角按钮,即可发起活动".equals(text(decor(mine), R.id.listview_no_data_textview_tip)));
        assertEquals("我发起的活动", text(decor(mine), R.id.nav_title_title_text));

        click(mine.findViewById(R.id.nav_title_btn_right));
        EventCreateActivity create = openStarted(mine);
        type(create, R.id.event_create_et_event_title, "周末爬山");
        click(create.findViewById(R.id.event_create_btn_do));
        assertEquals("请设置活动开始时间", ShadowToast.getTextOfLatestToast());
        // With only a title filled in, submitting stops at the start time and opens the date-time
        // popup, read here as the latest PopupWindow.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.getContentView().findViewById(R.id.pick_ymdhm_datetime_picker_date)).updateDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getContentView().findViewById(R.id.pick_ymdhm_datetime_btn_ok).performClick();
        // Only the yyyy-MM-dd prefix of startTime is checked, so the time of day the picker held
        // does not matter.
        assertTrue(create.startTime.startsWith(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())));
        type(create, R.id.event_create_et_event_location, "北山");
        type(create, R.id.event_create_et_event_desc, "八点集合");
        type(create, R.id.event_create_et_event_limit_count, "20");
        click(create.findViewById(R.id.event_create_btn_do));
        confirm("确定要发起活动吗？");
        waitUntil(create::isFinishing);
        assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
        // As with club creation, the list updates only once the create screen's result is handed
        // back.
        shadowOf(mine).receiveResult(create.getIntent(), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitUntil(() -> rows(events) == 1);
        assertEquals("周末爬山", mine.listModel.getItems().get(0).getTitle());
    }

    @Test
    public void anEventShowsItsHostAndClubAndAMemberJoinsPostsATopicAndQuitsThenTheHostCancelsIt() throws Exception {
        User2 alice = user("13800000001", "alice");
        int club = createClub("登山队", 0);
        createEvent("周末爬山", club);
        user("13800000002", "bob");

        ClubActivity section = openClubSection();
        // openFirstEvent reloads page 0 before waiting, so the event created in setup is listed.
        EventDetailActivity detail = openFirstEvent(section);
        assertEquals("alice", text(decor(detail), R.id.event_detail_userinfo_textview_user_name));
        assertEquals("登山队", text(decor(detail), R.id.listview_club_item_textview_title));
        click(detail.findViewById(R.id.event_detail_clubinfo_LinearLayout_main));
        // Tapping the club block on the event detail opens that club's page.
        ClubDetailActivity clubPage = waitForClub(openStarted(detail));
        assertEquals("登山队", text(decor(clubPage), R.id.club_detail_header_textview_title));

        // bob sees the join label until he joins; after that the count includes alice and him, and
        // the bar offers to quit.
        assertEquals("+我要参加", text(decor(detail), R.id.event_detail_bottom_bar_textview_join_event));
        click(detail.findViewById(R.id.event_detail_bottom_bar_textview_join_event));
        waitUntil(() -> "成功加入".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> "2人".equals(text(decor(detail), R.id.event_detail_member_forum_count_textview_member_count)));
        assertEquals("我要退出", text(decor(detail), R.id.event_detail_bottom_bar_textview_to_quit_or_cancel_event));
        click(detail.findViewById(R.id.event_detail_bottom_bar_linearlayout_to_chat));
        ConversationActivity chat = openChat(detail);
        assertEquals("周末爬山", text(decor(chat), R.id.nav_title_title_text));
        assertEquals("活动", text(decor(chat), R.id.nav_title_btn_right));

        click(detail.findViewById(R.id.event_detail_bottom_bar_linearlayout_to_create_forum));
        ForumCreateActivity topic = openStarted(detail);
        type(topic, R.id.forum_create_et_title, "集合地点");
        type(topic, R.id.forum_create_et_content, "北门");
        click(topic.findViewById(R.id.forum_create_btn_do));
        confirm("确定要发表吗？");
        waitUntil(topic::isFinishing);
        // Publishing a topic updates the event's topic count without any result being handed back.
        assertEquals("1", text(decor(detail), R.id.event_detail_member_forum_count_textview_forum_count));

        click(page(section, 1).getView().findViewById(R.id.club_my_relativelayout_my_join_event));
        EventMyListActivity joined = openStarted(section);
        waitUntil(() -> rows(listOf(decor(joined), R.id.club_my_list_pulltorefresh_listview)) == 1);
        // The same EventMyListActivity lists both created and joined events; its title tells which
        // list it is.
        assertEquals("我参与的活动", text(decor(joined), R.id.nav_title_title_text));

        click(detail.findViewById(R.id.event_detail_bottom_bar_linearlayout_to_quit_or_cancel_event));
        confirm("真的要退出活动吗？");
        waitUntil(detail::isFinishing);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());

        as(alice);
        EventDetailActivity own = openFirstEvent(openClubSection());
        assertEquals("1人", text(decor(own), R.id.event_detail_member_forum_count_textview_member_count));
        click(own.findViewById(R.id.event_detail_bottom_bar_linearlayout_to_quit_or_cancel_event));
        confirm("真的要取消活动吗？取消后无法恢复！");
        waitUntil(own::isFinishing);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        // A cancelled event stays listed, and its join label turns into 已取消.
        EventDetailActivity cancelled = openFirstEvent(openClubSection());
        assertEquals("已取消", text(decor(cancelled), R.id.event_detail_bottom_bar_textview_join_event));
    }

    @Test
    public void aMessageSentInAClubsGroupChatReachesTheOtherMemberAsUnread() throws Exception {
        User2 alice = user("13800000001", "alice");
        int club = createClub("登山队", 0);
        user("13800000002", "bob");
        Bundle join = new Bundle();
        join.putInt("coe", 1);
        join.putInt("id", club);
        join.putString("message", "");
        // Joining an open club answers state 1 here, which post would reject, so HttpUtils.doPost
        // is called and the state is checked directly.
        assertEquals(1, new JSONObject(HttpUtils.doPost("club/applyForJoinApi", join)).getInt("state"));

        ClubDetailActivity detail = openHotClub(openClubSection(), 0);
        assertEquals("群聊(2)", text(decor(detail), R.id.club_detail_bottom_bar_textview_to_chat));
        click(detail.findViewById(R.id.club_detail_bottom_bar_linearlayout_to_chat));
        ConversationActivity chat = openChat(detail);
        assertEquals("登山队", text(decor(chat), R.id.nav_title_title_text));
        assertEquals("俱乐部", text(decor(chat), R.id.nav_title_btn_right));
        ListView messages = findView(decor(chat), ListView.class);
        ((EditText) findView(decor(chat), EditText.class)).setText("明天几点？");
        findButton(decor(chat), "发送").performClick();
        // Sending adds the message to the list at once, so the count is checked without waiting.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("我: 明天几点？", textOf(messages, 0));

        as(alice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        // Grid item 13 must be laid out before it can be read; the wait ends when that item's
        // new-message marker shows.
        waitUntil(() -> menu.getChildAt(13).findViewById(R.id.main_menu_item_textview_new).getVisibility() == View.VISIBLE);
        allowClick();
        menu.performItemClick(null, 13, 0);
        ConversationListActivity list = openChat(main);
        ListView conversations = findView(decor(list), ListView.class);
        waitUntil(() -> conversations.getAdapter().getCount() == 1 && textOf(conversations, 0).startsWith("登山队"));
        // The conversation row reads "title (1)", then the last message on the next line.
        assertEquals("登山队 (1)\n明天几点？", textOf(conversations, 0));

        allowClick();
        conversations.performItemClick(null, 0, 0);
        ConversationActivity received = openChat(list);
        ListView receivedMessages = findView(decor(received), ListView.class);
        waitUntil(() -> "bob: 明天几点？".equals(textOf(receivedMessages, 0)));
        // A new list screen built from the same intent shows the title without "(1)" once alice
        // has opened the conversation.
        ConversationListActivity again = Robolectric.buildActivity(ConversationListActivity.class, list.getIntent()).setup().get();
        ListView read = findView(decor(again), ListView.class);
        waitUntil(() -> read.getAdapter().getCount() == 1 && textOf(read, 0).startsWith("登山队"));
        assertEquals("登山队\n明天几点？", textOf(read, 0));
    }

    // ---- rules and error paths

    @Test
    public void joiningAClubOrAnEventAndCreatingAnEventNeedALogin() throws Exception {
        user("13800000001", "alice");
        int club = createClub("登山队", 0);
        createEvent("周末爬山", club);
        UserSession.logout();

        ClubActivity section = openClubSection();
        // Signed out, the title-bar button on page 0 shows the log-in prompt and starts nothing.
        click(page(section, 0).getView().findViewById(R.id.nav_title_btn_right));
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
        assertTrue(shadowOf(section).getNextStartedActivity() == null);

        ClubDetailActivity detail = openHotClub(section, 0);
        // Reset so the read below cannot return the earlier prompt, which has the same message.
        ShadowAlertDialog.reset();
        click(detail.findViewById(R.id.club_detail_bottom_bar_textview_join_club));
        assertEquals("您还没有登录，请先登录", latestDialogMessage());

        EventDetailActivity event = openFirstEvent(section);
        ShadowAlertDialog.reset();
        click(event.findViewById(R.id.event_detail_bottom_bar_textview_join_event));
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        user("13800000001", "alice");
        int club = createClub("登山队", 1);
        user("13800000002", "bob");
        Bundle apply = new Bundle();
        apply.putInt("coe", 1);
        apply.putInt("id", club);
        apply.putString("message", "我是bob");
        // bob has already applied, so asking again through the screen brings up a 温馨提示 dialog with
        // the server's message.
        post("club/applyForJoinApi", apply);

        ClubActivity section = openClubSection();
        ClubDetailActivity detail = openHotClub(section, 0);
        click(detail.findViewById(R.id.club_detail_bottom_bar_textview_join_club));
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(verify).getView()).setText("再问一次");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "已发出验证申请，请等待审核".equals(latestDialogMessage()));
        assertEquals("温馨提示", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        click(page(section, 0).getView().findViewById(R.id.club_home_header_relativelayout_more_club));
        ClubListActivity all = openStarted(section);
        click(all.findViewById(R.id.club_list_bottom_addbutton_relativelayout));
        ClubCreateActivity create = openStarted(all);
        pickLogo(create);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The name repeats the existing club's: the server refuses, its message shows in a dialog
        // and the create screen stays open.
        type(create, R.id.club_create_et_club_title, "登山队");
        type(create, R.id.club_create_et_club_location, "城关");
        type(create, R.id.club_create_et_club_brief, "一起爬山");
        type(create, R.id.club_create_et_club_desc, "每周六出发");
        click(create.findViewById(R.id.club_create_btn_do));
        confirm("确定要创建吗？");
        waitUntil(() -> "该俱乐部名称已被使用".equals(latestDialogMessage()));
        assertTrue(!create.isFinishing());
    }

    // ---- helpers

    /** Registers a user, who is then the one logged in, connected to the chat as the login screen does. */
    @Override
    protected User2 user(String phone, String name) throws Exception {
        signUp(server, phone, name);
        // Connecting after signUp uses the session user that signUp has just set.
        connectChat();
        return UserSession.getInstance().getUser();
    }

    private static void as(User2 user) {
        // Only swaps the session's user object, with no new log-in through the server, then
        // connects the chat for that user.
        UserSession.getInstance().setUser(user);
        connectChat();
    }

    private static void connectChat() {
        AppConfig2.getInstance().save();
        // Waits until AppConfig2's needConnect flag clears after save; if it never clears, the
        // test fails on waitUntil's timeout.
        waitUntil(() -> !AppConfig2.getInstance().needConnect);
    }

    /** Creates a club as the user logged in; returns its id. */
    private static int createClub(String title, int joinLimit) throws Exception {
        // Fields are built from the title: 登山队 gets brief 登山队的口号 and description 登山队的简介, which the
        // base-info test reads back. In these tests joinLimit 1 makes joining wait for approval,
        // and 0 lets users join at once.
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("brief", title + "的口号");
        params.putString("address", "城关");
        params.putString("description", title + "的简介");
        params.putInt("joinLimit", joinLimit);
        post("club/createApi", params);
        params = new Bundle();
        params.putInt("curPage", 0);
        // The id is taken from the first entry of page 0 under key idd, so the new club must be
        // listed first there.
        return post("club/indexApi", params).getJSONObject("data").getJSONArray("objs").getJSONObject(0).getInt("idd");
    }

    /** Creates an event tomorrow, in the club when clubId > 0; returns its id. */
    private static int createEvent(String title, int clubId) throws Exception {
        Bundle params = new Bundle();
        params.putString("title", title);
        // The start is one day ahead in the local time zone. cid is sent only when clubId > 0, so
        // 0 creates an event in no club.
        params.putString("startTime", LocalDateTime.now().plusDays(1)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        params.putString("address", "北山");
        params.putString("description", title + "的介绍");
        params.putInt("limitCount", 20);
        if (clubId > 0) {
            params.putInt("cid", clubId);
        }
        post("event/createApi", params);
        params = new Bundle();
        params.putInt("curPage", 0);
        // As in createClub, the new event must be the first entry of page 0.
        return post("event/indexApi", params).getJSONObject("data").getJSONArray("objs").getJSONObject(0).getInt("idd");
    }

    private static ClubActivity openClubSection() {
        // A new main screen each time, so a test that switched users opens the section afresh;
        // grid position 5 is expected to start ClubActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        allowClick();
        menu.performItemClick(null, 5, 0);
        return openStarted(main);
    }

    /** Opens the first event of the section's home page. */
    private static EventDetailActivity openFirstEvent(ClubActivity section) {
        ClubHomeActivity home = page(section, 0);
        PullToRefreshListView events = listOf(home.getView(), R.id.club_home_pulltorefresh_listview);
        // Forces a fresh load, so an event created or changed after the page first loaded shows
        // up.
        home.reloadFromFirstPage();
        waitUntil(() -> rows(events) > 0);
        tapRow(events, 0);
        EventDetailActivity detail = openStarted(section);
        // The bottom bar becomes visible once the event has loaded, and callers tap it straight
        // away.
        waitUntil(() -> detail.findViewById(R.id.event_detail_relativelayout_bottom_bar).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Opens the chat screen the given one started through the chat kit's link, as the system resolves it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T openChat(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no chat started", next != null);
        // The intent is matched against the manifest's filters, so a start that names no component
        // still finds its screen; activityInfo.name gives the class to build.
        ResolveInfo target = from.getPackageManager().resolveActivity(next, 0);
        assertTrue("no screen for " + next.getData(), target != null);
        try {
            Class<T> type = (Class<T>) Class.forName(target.activityInfo.name);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String textOf(ListView list, int position) {
        // The adapter's row view must itself be a TextView, or this throws ClassCastException.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Waits for a club page to show its club. */
    private static ClubDetailActivity waitForClub(ClubDetailActivity detail) {
        waitUntil(() -> detail.findViewById(R.id.club_detail_header_linearlayout_main).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Pulls a base-info screen down to reload its club. */
    private static void reload(ClubBaseinfoActivity info) {
        // Compared by identity: the wait ends when the screen stores a new club object, even one
        // with equal contents.
        Object before = info.club;
        ((PullToRefreshScrollView) info.findViewById(R.id.club_baseinfo_pulltorefresh_scrollview)).setRefreshing();
        waitUntil(() -> info.club != before);
    }

    /** Picks a logo from the gallery and hands the crop back, as the album and crop screens would. */
    private static void pickLogo(ClubCreateActivity create) throws Exception {
        click(create.findViewById(R.id.club_create_iv_logo));
        // Item 1 of the photo-source dialog is the choice that starts the album pick, taken next
        // as a start for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        File picture = new File(create.getCacheDir(), "logo.png");
        // A 40×40 PNG written through javax.imageio on the JVM. Its file URI is the album's
        // answer, and the crop request the screen then makes is served the same picture.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(create, shadowOf(create).getNextStartedActivityForResult().intent, picture);
    }

    /** Presses the positive button of the dialog showing now. */
    private static void confirmAny() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }

    /** Opens the club of the given hot tile on the section's home page. */
    private static ClubDetailActivity openHotClub(ClubActivity section, int tile) {
        ClubHomeActivity home = page(section, 0);
        int[] tiles = {R.id.club_home_header_module_clubs_relativelayout_club1,
                R.id.club_home_header_module_clubs_relativelayout_club2};
        // Waits until the home page's hot list has more entries than the tile index; only two
        // tiles exist, so tile is 0 or 1.
        waitUntil(() -> home.clubData.getHotPosts() != null && home.clubData.getHotPosts().size() > tile);
        click(home.getView().findViewById(tiles[tile]));
        ClubDetailActivity detail = openStarted(section);
        waitUntil(() -> detail.findViewById(R.id.club_detail_header_linearlayout_main).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Opens a club's base info from its page, waiting for it to load. */
    private static ClubBaseinfoActivity openBaseinfo(ClubDetailActivity detail) {
        click(detail.findViewById(R.id.club_detail_header_relativelayout_club_baseinfo));
        ClubBaseinfoActivity info = openStarted(detail);
        // club stays null until the screen's first load is answered.
        waitUntil(() -> info.club != null);
        return info;
    }

    private static ViewPager pager(ClubActivity section) {
        return (ViewPager) section.findViewById(R.id.club_viewpager);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(ClubActivity section, int position) {
        // Switching without smooth scroll; the tag below is the name FragmentPagerAdapter gives
        // its fragments, and the wait lasts until the page has been added.
        pager(section).setCurrentItem(position, false);
        String tag = "android:switcher:" + R.id.club_viewpager + ":" + position;
        waitUntil(() -> section.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) section.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
