/*
 * Drives the forum section and the article comment screens under Robolectric, reaching every
 * screen through the main screen's menu grid as a user would. Before the screens open, each test
 * seeds the stub server through `call` requests, switching the acting account with `user` or `as`.
 * It then opens screens with openForum, openTopic and openStarted, and polls with waitUntil
 * because lists load asynchronously. The UserSession singleton is the shared state: `@Before`
 * clears it, and each test sets it deliberately. When an editor activity finishes, the test passes
 * its result back to the opening screen by hand through receiveResult, so the opener's refresh
 * runs.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.model.User2;
import app.model.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The forum (话吧) and the comment screens, each job started from the main screen as a user
 * starts it, against the stub server.
 */
public class ForumTest extends AppTestCase {

    /**
     * UserSession outlives a single test, so each test starts signed out and must sign up or
     * switch users itself before any action that needs a login.
     */
    @Before
    public void signedOut() {
        UserSession.logout();
    }

    // ---- jobs

    @Test
    public void forumSectionOpensFromTheMainScreenAndItsOwnTabsNeedALogin() throws Exception {
        ForumActivity forum = openForum();
        assertEquals("怀仁话吧", forum.bbsTab.getText().toString());

        // Signed out, the favourites tab only raises the login dialog, and the pager stays on page
        // 0 with the forum tab still checked. The tabs map to pages forum 0, favourites 1 and mine
        // 2.
        click(forum.favoriteTab);
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
        assertEquals(0, pager(forum).getCurrentItem());
        assertTrue(forum.bbsTab.isChecked());

        // signUp also leaves alice as the session user, so the same tab tap now moves the pager
        // instead of prompting.
        signUp(server, "13800000001", "alice");
        click(forum.myPostTab);
        assertEquals(2, pager(forum).getCurrentItem());
        assertTrue(forum.myPostTab.isChecked());
    }

    @Test
    public void forumHomeListsTopicsByCategoryAndLoadsMoreUntilTheEnd() throws Exception {
        signUp(server, "13800000001", "alice");
        // Eleven topics go into category 2 and one into category 3. The category filter later must
        // then find exactly one row, while the unfiltered list spans two pages.
        for (int i = 1; i <= 12; i++) {
            createTopic("话题" + i, "内容" + i, i <= 11 ? 2 : 3);
        }
        ForumActivity forum = openForum();
        ForumHomeActivity home = page(forum, 0);
        PullToRefreshListView list = listOf(home.getView(), R.id.forum_home_pulltorefresh_listview);
        // The first page holds 10 rows. Mode BOTH means pulling at the end can still fetch more.
        waitUntil(() -> rows(list) == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // Scrolling to the end loads the remaining 2 rows. The mode then drops to PULL_FROM_START,
        // which marks that no further page exists.
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 12);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // Entry 3 of the title popup is 法律咨询. Choosing it retitles the bar and reloads the list
        // with only the single category-3 topic.
        click(home.getView().findViewById(R.id.nav_title_btn_behind_titletext));
        click(home.popupWindow.getContentView().findViewById(R.id.popup_menu_forum_cate_textview_3));
        assertEquals("法律咨询", ((TextView) home.getView().findViewById(R.id.nav_title_title_text)).getText().toString());
        waitUntil(() -> rows(list) == 1);
    }

    @Test
    public void createATopicWithAPhotoAfterTheScreenRefusesAnEmptyTitleOrContent() throws Exception {
        signUp(server, "13800000001", "alice");
        ForumActivity forum = openForum();
        ForumHomeActivity home = page(forum, 0);
        PullToRefreshListView list = listOf(home.getView(), R.id.forum_home_pulltorefresh_listview);
        // Waiting for the first load means the later count of one row reflects the new topic and
        // not an unfinished empty load.
        waitUntil(() -> home.forumData.loaded);

        click(home.getView().findViewById(R.id.nav_title_btn_right));
        // Item 1 of the category chooser is 法律咨询. The topic stored at the end carries categoryId
        // 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ForumCreateActivity create = openStarted(forum);
        assertEquals("法律咨询", create.categoryText.getText().toString());

        // Validation checks the title before the content, and each failure shows only a toast
        // without opening the confirm dialog.
        click(create.findViewById(R.id.forum_create_btn_do));
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        type(create, R.id.forum_create_et_title, "新话题");
        click(create.findViewById(R.id.forum_create_btn_do));
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        type(create, R.id.forum_create_et_content, "大家好");

        // The photo uploads before the post is sent. Waiting on photos.size() and the 上传成功 toast
        // ensures the topic goes out with one image.
        pickPhoto(create);
        waitUntil(() -> create.photos.size() == 1);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        click(create.findViewById(R.id.forum_create_btn_do));
        confirm("确定要发表吗？");
        // After confirming, the editor finishes and shows the invite dialog, and the home list
        // reloads to show the new topic first.
        waitUntil(create::isFinishing);
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        assertEquals("邀请好友一起聊起来吧(^_^)", latestDialogMessage());
        waitUntil(() -> rows(list) == 1);
        assertEquals("新话题", home.forumData.getItems().get(0).getTitle());
        assertEquals(3, home.forumData.getItems().get(0).getCategoryId());
        assertEquals(1, home.forumData.getItems().get(0).getImages().length);
    }

    @Test
    public void readATopicAndItsFloorsAllOrTheOwnersOnlyInEitherOrder() throws Exception {
        // Bob writes the first and third floors and alice, the topic owner, writes the second. The
        // owner-only filter must therefore keep just 二楼.
        User2 alice = user("13800000001", "alice");
        createTopic("问路", "火车站怎么走", 2);
        int topic = latestTopicId();
        User2 bob = user("13800000002", "bob");
        reply(topic, "一楼");
        as(alice);
        reply(topic, "二楼");
        as(bob);
        reply(topic, "三楼");
        // Signing out shows that reading a topic and its floors needs no login.
        UserSession.logout();

        ForumDetailActivity detail = openTopic(openForum());
        PullToRefreshListView floors = listOf(detail.getWindow().getDecorView(), R.id.forum_detail_pulltorefresh_listview);
        waitUntil(() -> rows(floors) == 3);
        View header = header(floors);
        assertEquals("问路", text(header, R.id.forum_detail_header_textview_title));
        assertEquals("火车站怎么走", text(header, R.id.forum_detail_item_textview_content));
        assertEquals("alice", text(header, R.id.forum_detail_item_textview_user_name));
        assertEquals("[百姓杂谈]", text(header, R.id.forum_detail_header_textview_category));
        // By default the floors run oldest first. The first row is bob's 一楼.
        assertEquals("[一楼, 二楼, 三楼]", contents(floors).toString());
        assertEquals("bob", text(row(floors, 0), R.id.forum_detail_item_textview_user_name));

        click(detail.findViewById(R.id.nav_title_btn_behind_titletext));
        // Popup entry 1 is 只看楼主. It both retitles the bar and reloads the floors filtered to the
        // owner's.
        click(detail.popupWindow.getContentView().findViewById(R.id.popup_menu_forum_detail_cate_textview_1));
        assertEquals("只看楼主", text(detail.getWindow().getDecorView(), R.id.nav_title_title_text));
        waitUntil(() -> rows(floors) == 1);
        assertEquals("[二楼]", contents(floors).toString());

        // The reverse button is pressed before switching back to all floors (entry 0). The
        // reversed order survives the filter change, so all three come back newest first.
        click(detail.findViewById(R.id.forum_detail_bottom_ib_reverse));
        click(detail.findViewById(R.id.nav_title_btn_behind_titletext));
        click(detail.popupWindow.getContentView().findViewById(R.id.popup_menu_forum_detail_cate_textview_0));
        waitUntil(() -> rows(floors) == 3);
        assertEquals("[三楼, 二楼, 一楼]", contents(floors).toString());
    }

    @Test
    public void replyToATopicAndToAFloorThenReadTheFloorsReplies() throws Exception {
        // user(...) leaves the last account signed in, so the topic is alice's and the replies
        // below are written as bob.
        user("13800000001", "alice");
        createTopic("周末", "去哪玩", 4);
        user("13800000002", "bob");
        ForumDetailActivity detail = openTopic(openForum());
        PullToRefreshListView floors = listOf(detail.getWindow().getDecorView(), R.id.forum_detail_pulltorefresh_listview);
        waitUntil(() -> detail.forumPage.loaded);

        // The bottom reply button opens the editor as a reply to the owner. The new floor is
        // numbered 1.
        click(detail.findViewById(R.id.forum_detail_bottom_ib_reply));
        ForumCreateActivity create = openStarted(detail);
        assertEquals("回复楼主", text(create.getWindow().getDecorView(), R.id.nav_title_title_text));
        send(detail, create, "去爬山");
        waitUntil(() -> rows(floors) == 1);
        assertEquals("1", text(row(floors, 0), R.id.forum_detail_item_textview_floor));

        // Replying to a floor prefills the title with the floor author's name. The new reply
        // raises that floor's replyCount and appears in its tip line as "name: content".
        click(row(floors, 0).findViewById(R.id.comment_bottom_handle_view_linearlayout_reply));
        create = openStarted(detail);
        assertEquals("回复 bob:", ((EditText) create.findViewById(R.id.forum_create_et_title)).getText().toString());
        send(detail, create, "我也去");
        waitUntil(() -> detail.forumPage.getItems().get(0).getReplyCount() == 1);
        View tip = row(floors, 0).findViewById(R.id.comment_single_reply_tip_view_linearlayout);
        assertEquals("bob: 我也去", text(tip, R.id.comment_single_reply_tip_view_textview_content));

        // Tapping the tip opens the floor's reply list, titled with the floor number.
        click(tip);
        ForumReplyActivity replies = openStarted(detail);
        assertEquals("1楼", text(replies.getWindow().getDecorView(), R.id.nav_title_title_text));
        PullToRefreshListView list = listOf(replies.getWindow().getDecorView(), R.id.comment_reply_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        assertEquals("我也去", replies.pager.getItems().get(0).getContent());
    }

    @Test
    public void favoriteAndLikeATopicThenTakeBothBack() throws Exception {
        user("13800000001", "alice");
        createTopic("美食", "哪家面馆好吃", 2);
        user("13800000002", "bob");
        ForumActivity forum = openForum();
        ForumDetailActivity detail = openTopic(forum);
        waitUntil(() -> detail.forumPage.loaded);
        View favorite = detail.findViewById(R.id.forum_detail_bottom_ib_favorite);
        View like = detail.findViewById(R.id.forum_detail_bottom_ib_support);

        // Favourite and like each show their state through the button's selected flag. A like
        // raises the header's support count from 0 to 1.
        click(favorite);
        waitUntil(favorite::isSelected);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        click(like);
        waitUntil(like::isSelected);
        assertEquals("1", text(header(floorsOf(detail)), R.id.forum_detail_header_tv_supportcount));

        // Taking back a like needs a confirmation, and the header count returns to 0.
        click(like);
        confirm("确定要取消赞吗？");
        waitUntil(() -> !like.isSelected());
        assertEquals("取消赞", ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(header(floorsOf(detail)), R.id.forum_detail_header_tv_supportcount));

        // The favourites page is index 1 of the pager. page() asserts the tab switch happened
        // before returning it.
        click(forum.favoriteTab);
        ForumMyFavoriteActivity favorites = page(forum, 1);
        PullToRefreshListView list = listOf(favorites.getView(), R.id.forum_home_pulltorefresh_listview);
        // the tab was made beside the first one when the section opened; a pull brings it up to date
        list.setRefreshing();
        waitUntil(() -> rows(list) == 1);
        assertEquals("美食", favorites.favoriteData.getItems().get(0).getForum().getTitle());

        click(favorite);
        // Taking back a favourite needs its own confirmation text, distinct from the one for the
        // like.
        confirm("确定要取消关注该话题吗？");
        waitUntil(() -> !favorite.isSelected());
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        list.setRefreshing();
        // Requiring the refresh to have ended as well as zero rows makes the test finish only
        // after the refreshed result is in, not during the reload.
        waitUntil(() -> rows(list) == 0 && !list.isRefreshing());
    }

    @Test
    public void deleteMyReplyMyFloorAndMyTopic() throws Exception {
        user("13800000001", "alice");
        createTopic("二手车", "出一辆自行车", 2);
        int topic = latestTopicId();
        // Alice replies to her own topic, so the detail list has exactly one floor, which she can
        // delete.
        reply(topic, "价格面议");
        ForumActivity forum = openForum();
        ForumHomeActivity home = page(forum, 0);
        ForumDetailActivity detail = openTopic(forum);
        PullToRefreshListView floors = floorsOf(detail);
        waitUntil(() -> rows(floors) == 1);

        // A reply to that floor is what the reply list then offers for deletion.
        click(row(floors, 0).findViewById(R.id.comment_bottom_handle_view_linearlayout_reply));
        send(detail, openStarted(detail), "已售出");
        waitUntil(() -> detail.forumPage.getItems().get(0).getReplyCount() == 1);
        click(row(floors, 0).findViewById(R.id.comment_single_reply_tip_view_linearlayout));
        ForumReplyActivity replies = openStarted(detail);
        PullToRefreshListView list = listOf(replies.getWindow().getDecorView(), R.id.comment_reply_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        // Position 2 is the first reply: the floor shown above the replies takes one more header
        // position than the topic list, where position 1 is the first row.
        list.getRefreshableView().performItemClick(null, 2, 0);
        // The always-true wait is used only to let queued work run before the sheet's 删除 button is
        // looked up.
        waitUntil(() -> true);
        clickSheetButton(replies, "删除");
        confirm("温馨提示");
        waitUntil(() -> rows(list) == 0);

        // Deleting the floor empties the floor list while the topic header stays.
        click(row(floors, 0).findViewById(R.id.comment_bottom_handle_view_linearlayout_delete));
        confirm("温馨提示");
        waitUntil(() -> rows(floors) == 0);

        // Deleting the topic from its header closes the detail screen, and the home list behind it
        // empties too.
        click(header(floors).findViewById(R.id.comment_bottom_handle_view_linearlayout_delete));
        confirm("温馨提示");
        waitUntil(detail::isFinishing);
        waitUntil(() -> home.forumData.getItems().isEmpty());
        assertEquals(0, rows(listOf(home.getView(), R.id.forum_home_pulltorefresh_listview)));
    }

    @Test
    public void reportATopicAndAFloorAfterTheScreenRefusesAnEmptyReason() throws Exception {
        User2 alice = user("13800000001", "alice");
        createTopic("广告", "低价出售", 2);
        reply(latestTopicId(), "联系我");
        User2 bob = user("13800000002", "bob");
        ForumDetailActivity detail = openTopic(openForum());
        PullToRefreshListView floors = floorsOf(detail);
        waitUntil(() -> rows(floors) == 1);

        // A floor report is only checked through the intent it starts: objectId carries the
        // floor's id.
        click(row(floors, 0).findViewById(R.id.comment_bottom_handle_view_linearlayout_report));
        Intent floorReport = shadowOf(detail).getNextStartedActivity();
        assertEquals(WCReportActivity.class.getName(), floorReport.getComponent().getClassName());
        assertEquals(detail.forumPage.getItems().get(0).getId(), floorReport.getIntExtra("objectId", 0));

        // The topic report is opened for real. It passes kind 4 and the topic owner's id as
        // userId2.
        click(header(floors).findViewById(R.id.comment_bottom_handle_view_linearlayout_report));
        WCReportActivity report = openStarted(detail);
        assertEquals(4, report.getIntent().getIntExtra("kind", 0));
        assertEquals(alice.getId(), report.getIntent().getIntExtra("userId2", 0));
        // An empty reason is refused with a toast before any confirmation. A filled one is
        // confirmed, sent, and closes the screen with a thank-you toast.
        click(report.findViewById(R.id.report_create_btn_do));
        assertEquals("请填写举报原因", ShadowToast.getTextOfLatestToast());
        type(report, R.id.report_create_et_content, "虚假广告");
        click(report.findViewById(R.id.report_create_btn_do));
        confirm("确定要举报吗？");
        waitUntil(report::isFinishing);
        assertEquals("感谢您的举报\n我们尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHiddenPushButtonsPathReachesItsEndpoint() throws Exception {
        user("13800000001", "alice");
        createTopic("停水通知", "明天停水", 3);
        ForumDetailActivity detail = openTopic(openForum());
        waitUntil(() -> detail.forumPage.loaded);
        View push = detail.findViewById(R.id.forum_detail_bottom_ib_sssppp);
        // The push button is hidden, so onClick is called directly to reach the path a tap would
        // take.
        assertEquals(View.GONE, push.getVisibility());

        detail.onClick(push);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入推送标题", String.valueOf(shadowOf(dialog).getTitle()));
        // Confirming the title dialog sends the request. The stub server refuses it for this user,
        // and the refusal comes back as a dialog message.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "没有推送权限".equals(latestDialogMessage()));
    }

    @Test
    public void myPublishedTopicsAndAUsersTopicsFromTheirHomePage() throws Exception {
        user("13800000001", "alice");
        createTopic("第一帖", "你好", 2);
        createTopic("第二帖", "再见", 5);
        ForumActivity forum = openForum();
        click(forum.myPostTab);
        // The mine page is index 2 and lists newest first, so the second topic comes first.
        ForumMyPublishActivity mine = page(forum, 2);
        PullToRefreshListView list = listOf(mine.getView(), R.id.forum_home_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 2);
        assertEquals("第二帖", mine.forumData.getItems().get(0).getTitle());

        user("13800000002", "bob");
        // Now signed in as bob, he opens alice's topic and reaches her home page through the
        // author block in the header.
        click(forum.bbsTab);
        ForumDetailActivity detail = openTopic(forum);
        waitUntil(() -> detail.forumPage.loaded);
        click(header(floorsOf(detail)).findViewById(R.id.forum_detail_item_linearlayout_user_info));
        MyHomePageActivity home = openStarted(detail);
        // The forum count on her home page opens her topic list, which is also newest first, so
        // 第一帖 is at index 1.
        click(home.findViewById(R.id.my_home_page_section_number_linearlayout_forum_count));
        ForumMyListActivity theirs = openStarted(home);
        PullToRefreshListView their = listOf(theirs.getWindow().getDecorView(), R.id.forum_my_list_pulltorefresh_listview);
        waitUntil(() -> rows(their) == 2);
        assertEquals("第一帖", theirs.forumData.getItems().get(1).getTitle());
    }

    @Test
    public void commentOnAnArticleReplyToTheCommentAndDeleteBoth() throws Exception {
        user("13800000001", "alice");
        WCCommentListActivity board = openArticleComments(openMain());
        PullToRefreshListView comments = listOf(board.getWindow().getDecorView(), R.id.comment_list_pulltorefresh_listview);
        // Waiting for the first load means the row counts below count only the new comment.
        waitUntil(() -> board.commentStore.loaded);

        click(board.findViewById(R.id.comment_list_bottom_btn_do_create_comment));
        WCCommentCreateActivity create = openStarted(board);
        // An empty comment is refused with a toast before anything is sent.
        click(create.findViewById(R.id.comment_create_btn_do));
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        comment(board, create, "写得好", "留言成功");
        waitUntil(() -> rows(comments) == 1);
        assertEquals("写得好", text(row(comments, 0), R.id.comment_list_item_textview_content));

        // Replying to the comment reuses the same editor. Success raises replyCount to 1 and fills
        // the tip with "alice: 谢谢".
        click(row(comments, 0).findViewById(R.id.comment_bottom_handle_view_linearlayout_reply));
        comment(board, openStarted(board), "谢谢", "回复成功");
        waitUntil(() -> board.commentStore.getItems().get(0).getReplyCount() == 1);
        View tip = row(comments, 0).findViewById(R.id.comment_single_reply_tip_view_linearlayout);
        assertEquals("alice: 谢谢", text(tip, R.id.comment_single_reply_tip_view_textview_content));

        click(tip);
        WCCommentReplyActivity thread = openStarted(board);
        PullToRefreshListView replies = listOf(thread.getWindow().getDecorView(), R.id.comment_reply_list_pulltorefresh_listview);
        waitUntil(() -> rows(replies) == 1);
        // As in the forum reply list, position 2 is the first reply because the comment above it
        // takes a header position.
        replies.getRefreshableView().performItemClick(null, 2, 0);
        waitUntil(() -> true);
        clickSheetButton(thread, "删除");
        confirm("温馨提示");
        waitUntil(() -> rows(replies) == 0);

        // Deleting the comment from the thread's header finishes the thread at once, so
        // isFinishing is asserted without waiting.
        click(header(replies).findViewById(R.id.comment_bottom_handle_view_linearlayout_delete));
        confirm("温馨提示");
        assertTrue(thread.isFinishing());
        waitUntil(() -> rows(comments) == 0);
        // A manual pull confirms the server also no longer returns the deleted comment.
        comments.setRefreshing();
        waitUntil(() -> !comments.isRefreshing());
        assertEquals(0, rows(comments));
    }

    @Test
    public void myRepliesNeedALoginAndListWhatOthersWroteToMe() throws Exception {
        User2 alice = user("13800000001", "alice");
        // Comments are addressed by module id 10 and object 1. Bob's reply names alice's comment
        // (rid) and alice (ruid), so it shows up among replies to her.
        call("comment/createApi", "mid", 10, "obj", 1, "ctext", "沙发");
        user("13800000002", "bob");
        call("comment/createApi", "mid", 10, "obj", 1, "rid", firstCommentId(), "ruid", alice.getId(), "ctext", "板凳");
        UserSession.logout();

        MainActivity main = openMain();
        // Menu position 12 is the reply inbox. Signed out, it shows only the login dialog and
        // starts no activity.
        menu(main, 12);
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        as(alice);
        menu(main, 12);
        WCCommentMyReplyActivity myReplies = openStarted(main);
        PullToRefreshListView list = listOf(myReplies.getWindow().getDecorView(), R.id.comment_my_reply_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        assertEquals("板凳", myReplies.model.getItems().get(0).getContent());
        allowClick();
        // Position 1 is the first row after the list's own header. Tapping the reply opens the
        // comment board of the module it belongs to.
        list.getRefreshableView().performItemClick(null, 1, 0);
        WCCommentListActivity board = openStarted(myReplies);
        assertEquals(10, board.getIntent().getIntExtra("moduleId", 0));
        PullToRefreshListView comments = listOf(board.getWindow().getDecorView(), R.id.comment_list_pulltorefresh_listview);
        waitUntil(() -> rows(comments) == 1);
        assertEquals("沙发", text(row(comments, 0), R.id.comment_list_item_textview_content));
    }

    @Test
    public void topicActionsNeedALoginAndAReplyToADeletedTopicShowsTheServersReason() throws Exception {
        User2 alice = user("13800000001", "alice");
        createTopic("旧帖", "马上删", 2);
        int topic = latestTopicId();
        UserSession.logout();
        ForumActivity forum = openForum();
        ForumDetailActivity detail = openTopic(forum);
        waitUntil(() -> detail.forumPage.loaded);
        // The dialog shadow is reset before each tap, so each asserted message comes from that tap
        // and not from the previous one.
        for (int id : new int[] {R.id.forum_detail_bottom_ib_favorite, R.id.forum_detail_bottom_ib_support,
                R.id.forum_detail_bottom_ib_reply}) {
            ShadowAlertDialog.reset();
            click(detail.findViewById(id));
            assertEquals("您还没有登录，请先登录", latestDialogMessage());
        }
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        user("13800000002", "bob");
        click(detail.findViewById(R.id.forum_detail_bottom_ib_reply));
        ForumCreateActivity create = openStarted(detail);
        // The reply editor is opened as bob. The topic is then deleted as alice, and bob is
        // restored before sending, so the send meets a topic that no longer exists.
        User2 bob = UserSession.getInstance().getUser();
        as(alice);
        call("forum/deleteApi", "id", topic);
        as(bob);
        type(create, R.id.forum_create_et_content, "还在吗");
        click(create.findViewById(R.id.forum_create_btn_do));
        confirm("确定要发表吗？");
        // The server's reason is shown in a dialog, and the editor stays open so the text is not
        // lost.
        waitUntil(() -> "帖子不存在或已被删除".equals(latestDialogMessage()));
        assertFalse(create.isFinishing());
    }

    // ---- helpers

    private static void as(User2 user) {
        // Only replaces the session user without a new sign-in, so later requests and screens act
        // as that account.
        UserSession.getInstance().setUser(user);
    }

    private static void reply(int topic, String content) throws Exception {
        // Type 2 with forumMainId posts a floor under the topic with that id.
        call("forum/createApi", "content", content, "type", 2, "forumMainId", topic);
    }

    private static int latestTopicId() throws Exception {
        // Type 0 asks for the unfiltered list. Its first entry is the newest topic, because the
        // lists run newest first, and "idd" holds that topic's id.
        JSONObject answer = call("forum/indexApi", "type", 0);
        return answer.getJSONObject("data").getJSONArray("objs").getJSONObject(0).getInt("idd");
    }

    /** Opens the first topic of the forum's home list. */
    private static ForumDetailActivity openTopic(ForumActivity forum) {
        ForumHomeActivity home = page(forum, 0);
        PullToRefreshListView list = listOf(home.getView(), R.id.forum_home_pulltorefresh_listview);
        // Waiting for both rows and the end of any refresh keeps the click from landing on a list
        // that is still being rebuilt.
        waitUntil(() -> rows(list) > 0 && !list.isRefreshing());
        allowClick();
        // Position 1 is the first topic, after the list's own header at position 0.
        list.getRefreshableView().performItemClick(null, 1, 0);
        return openStarted(forum);
    }

    private static PullToRefreshListView floorsOf(ForumDetailActivity detail) {
        return listOf(detail.getWindow().getDecorView(), R.id.forum_detail_pulltorefresh_listview);
    }

    /** Writes the reply, confirms it and hands the editor's result back to the screen that opened it. */
    private static void send(Activity opener, ForumCreateActivity create, String content) {
        // Only the content is typed; a floor reply needs no title.
        type(create, R.id.forum_create_et_content, content);
        click(create.findViewById(R.id.forum_create_btn_do));
        confirm("确定要发表吗？");
        waitUntil(create::isFinishing);
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // Delivering the editor's result code and intent to the opener triggers the opener's
        // reload, which the callers then wait on.
        shadowOf(opener).receiveResult(create.getIntent(), shadowOf(create).getResultCode(),
                shadowOf(create).getResultIntent());
    }

    private static View header(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        // The last header is the screen's own content header, not the pull-to-refresh frame. For
        // example, with two headers the method asks the adapter for position 1.
        return view.getAdapter().getView(view.getHeaderViewsCount() - 1, null, view);
    }

    private static List<String> contents(PullToRefreshListView list) {
        List<String> texts = new ArrayList<String>();
        // Collects each floor's content text in list order, so order assertions can compare one
        // string such as "[一楼, 二楼, 三楼]".
        for (int i = 0; i < rows(list); i++) {
            texts.add(text(row(list, i), R.id.forum_detail_item_textview_content));
        }
        return texts;
    }

    /** Picks a picture from the gallery, as the album the chooser opens would hand it back. */
    private static void pickPhoto(ForumCreateActivity create) throws Exception {
        click(create.findViewById(R.id.forum_create_choosephoto_module_relativelayout_pick));
        // Item 1 of the chooser leads to the album. The ACTION_PICK check confirms it, and the
        // picture's URI is returned as an OK result to finish the pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(galleryPicture(create)));
    }

    private static void createTopic(String title, String content, int categoryId) throws Exception {
        // Type 1 marks a new topic, as opposed to type 2 for a floor, and categoryId chooses its
        // category.
        call("forum/createApi", "title", title, "content", content, "type", 1, "categoryId", categoryId);
    }

    /** Opens the forum section and lets its home list finish its first load. */
    private static ForumActivity openForum() {
        MainActivity main = openMain();
        // Menu position 0 is the forum section.
        menu(main, 0);
        ForumActivity forum = openStarted(main);
        PullToRefreshListView list = listOf(page(forum, 0).getView(), R.id.forum_home_pulltorefresh_listview);
        // Returns only once the home list's first load has ended, so callers see a settled list.
        waitUntil(() -> !list.isRefreshing());
        return forum;
    }

    /** Taps a section of the main screen's menu. */
    private static void menu(MainActivity main, int position) {
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        allowClick();
        menu.performItemClick(null, position, 0);
        // Gives queued work a turn so the started activity is ready for openStarted.
        waitUntil(() -> true);
    }

    /** Main screen, 文章, the first article, its comments. */
    private static WCCommentListActivity openArticleComments(MainActivity main) {
        // Menu position 11 is the article list.
        menu(main, 11);
        WCArticleListActivity articles = openStarted(main);
        PullToRefreshListView list = listOf(articles.getWindow().getDecorView(), R.id.article_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) > 0);
        allowClick();
        // Position 1 is the first article, after the list's header.
        list.getRefreshableView().performItemClick(null, 1, 0);
        WCArticleDetailActivity article = openStarted(articles);
        waitUntil(() -> true);
        // The reply bar of the article detail opens its comment board.
        click(article.findViewById(R.id.article_detail_bottom_relativelayout_reply));
        return openStarted(article);
    }

    /** Writes a comment, sends it and hands the editor's result back to the board. */
    private static void comment(Activity board, WCCommentCreateActivity create, String content, String toast) {
        type(create, R.id.comment_create_et_content, content);
        // Unlike a forum reply there is no confirm dialog. The expected toast is passed in because
        // a new comment and a reply to one report success differently.
        click(create.findViewById(R.id.comment_create_btn_do));
        waitUntil(create::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        shadowOf(board).receiveResult(create.getIntent(), shadowOf(create).getResultCode(),
                shadowOf(create).getResultIntent());
    }

    private static int firstCommentId() throws Exception {
        // Reads from the same module 10 and object 1 that the reply test writes to, and returns
        // the first comment's "idd".
        JSONObject answer = call("comment/indexApi", "mid", 10, "obj", 1);
        return answer.getJSONObject("data").getJSONArray("objs").getJSONObject(0).getInt("idd");
    }

    private static ViewPager pager(ForumActivity forum) {
        return (ViewPager) forum.findViewById(R.id.forum_viewpager);
    }

    /** The section's page at the given tab, once the pager has made it. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(ForumActivity forum, int position) {
        // Asserting the current item first ensures the caller is looking at the page the user
        // would see, not just a page that exists.
        assertEquals(position, pager(forum).getCurrentItem());
        // The tag "android:switcher:<pager id>:<position>" is how a FragmentPagerAdapter tags its
        // pages. The page may not exist yet when the pager has only just moved, so the helper
        // waits for it.
        waitUntil(() -> forum.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.forum_viewpager + ":" + position) != null);
        return (T) forum.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.forum_viewpager + ":" + position);
    }
}
