/*
 * End-to-end Robolectric tests of the yellow pages. Each test first seeds the test server over
 * HTTP with users, entries, favourites and comments through the helpers at the bottom. It then
 * drives the UI from the main menu into the hub's tabs, category lists, search, detail and create
 * or edit screens. Assertions cover texts, visibility, toasts, dialogs and the intents started.
 * Sessions are cleared before each test, and each sign-up logs its user in, so a test that signs
 * up two users acts as the second one. Screens started for a result get their result back by hand.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanlaren.huairen.activity.base.WCMapShowActivity;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.wheel.widget.WheelView;

import app.model.HomeConfig;
import app.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The yellow pages (黄页): the hub and its tabs, lists, search, an entry's detail, publishing. */
public class YellowPageTest extends AppTestCase {

    /**
     * Every test begins signed out. A test that needs a user signs one up, which also logs that
     * user in.
     */
    @Before
    public void signedOut() {
        UserSession.logout();
    }

    // ---- jobs

    @Test
    public void theHubOpensFromTheMainMenuOnItsHomeTabAndBackLeavesTheOtherTabsFirst() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        YellowPageActivity hub = openHub(openMain());
        assertEquals("常用电话", text(hub, R.id.yellowpage_tab_0));
        assertEquals("我的收藏", text(hub, R.id.yellowpage_tab_1));
        assertEquals("我的发布", text(hub, R.id.yellowpage_tab_2));
        // page() checks that the pager really sits on the given tab before returning that tab's
        // fragment.
        assertEquals("常用电话", text(page(hub, 0).getView(), R.id.nav_title_title_text));

        click(hub.findViewById(R.id.yellowpage_tab_1));
        assertEquals("我收藏的常用电话", text(page(hub, 1).getView(), R.id.nav_title_title_text));
        click(hub.findViewById(R.id.yellowpage_tab_2));
        assertEquals("我发布的常用电话", text(page(hub, 2).getView(), R.id.nav_title_title_text));

        // The first back press from tab 2 returns to tab 0 and rechecks its tab button instead of
        // finishing. Only a back press made on tab 0 finishes the hub.
        hub.onBackPressed();
        assertEquals(0, pager(hub).getCurrentItem());
        assertTrue(hub.tabCommonPhone.isChecked());
        assertFalse(hub.isFinishing());
        hub.onBackPressed();
        assertTrue(hub.isFinishing());
    }

    /**
     * The test runs signed out, which shows that the home tab, its categories and its banners need
     * no login.
     */
    @Test
    public void theHomeTabShowsTheHeaderBannersAndTheCategoriesAndABannerOpensWhatItNames() {
        MainActivity main = openMain();
        // Three header banners must be present in HomeConfig before the hub opens, so that the
        // home tab can build its banner header from them.
        waitUntil(() -> HomeConfig.getInstance().getHeaderBanners().size() == 3);
        YellowPageActivity hub = openHub(main);
        YellowPageHomeActivity home = page(hub, 0);
        GridView categories = (GridView) home.getView().findViewById(R.id.yellowpage_home_gridview_menu);
        assertEquals(10, categories.getAdapter().getCount());
        // Grid position 3 is the express category, the same index the publishing test picks on the
        // create screen's kind wheel.
        assertEquals("快递物流", text(categories.getAdapter().getView(3, null, categories), R.id.banner_home_menu_textview_title));

        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.yellowpage_home_banner_header_relativelayout).getVisibility());
        ViewPager banners = (ViewPager) home.getView().findViewById(R.id.main_banner_view_pager);
        assertEquals(3, banners.getAdapter().getCount());
        banners.setCurrentItem(1);
        waitUntil(() -> true);
        // After switching the banner pager to item 1, tapping that banner must start
        // PictureWordDetailActivity with pictureWordId 1.
        click(home.bannerViews.get(1));
        Intent opened = shadowOf(hub).getNextStartedActivity();
        assertEquals(PictureWordDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("pictureWordId", 0));
    }

    @Test
    public void aCategoryListsItsEntriesAndTheSearchFindsThemByKey() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        // Two of these entries use category 7, which the home grid shows at position 6. The
        // category-4 entry must therefore stay out of that list.
        entry("老王开锁", 7, "城区北街5号");
        entry("城东快递", 4, "");
        entry("顺心开锁换锁", 7, "");
        YellowPageActivity hub = openHub(openMain());
        YellowPageListActivity category = openCategory(hub, 6);
        assertEquals("维修回收", text(category, R.id.nav_title_title_text));
        PullToRefreshListView list = listOf(category, R.id.yellowpage_list_pulltorefresh_listview);
        // Only the two category-7 entries are listed, newest first, so the one created last is row
        // 0.
        waitUntil(() -> rows(list) == 2);
        assertEquals("顺心开锁换锁", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
        assertEquals("维修回收", text(row(list, 0), R.id.listview_yellowpage_home_textview_type));
        assertEquals("老王开锁", text(row(list, 1), R.id.listview_yellowpage_home_textview_title));
        // The description comes from entry(), which appends a fixed suffix to the entry's name.
        assertEquals("老王开锁，欢迎来电", text(row(list, 1), R.id.listview_yellowpage_home_textview_desc));

        // A search by key matches titles across categories. Both lock entries appear, and row 1 is
        // the older one.
        YellowPageSearchForKeyActivity search = search(hub, "开锁");
        assertEquals("开锁", text(search, R.id.nav_title_search_for_key_et_keyword));
        PullToRefreshListView found = listOf(search, R.id.yellowpage_list_pulltorefresh_listview);
        waitUntil(() -> rows(found) == 2);
        tapRow(found, 1);
        YellowPageDetailActivity detail = loaded(openStarted(search));
        assertEquals("老王开锁", text(detail, R.id.yellowpage_detail_textview_title));
    }

    @Test
    public void anEntrysDetailShowsItAndCallsFavouritesSharesAndOpensItsMapCommentsAndReport() throws Exception {
        // Alice publishes and Bob signs up last, so the detail is seen by someone who is not the
        // owner. That is why the owner's operation bar and the right-hand nav button are hidden.
        int alice = signUpWithInitialData("13800000001", "alice");
        int id = entry("老王开锁", 7, "城区北街5号");
        signUpWithInitialData("13800000002", "bob");
        YellowPageDetailActivity detail = openEntry(openHub(openMain()), 6, 0);
        assertEquals("电话详情", text(detail, R.id.nav_title_title_text));
        assertEquals("老王开锁", text(detail, R.id.yellowpage_detail_textview_title));
        assertEquals("维修回收", text(detail, R.id.yellowpage_detail_textview_type));
        // entry() always uses areaId 1, which the detail shows as this area name.
        assertEquals("城区", text(detail, R.id.yellowpage_detail_textview_area));
        assertEquals("城区北街5号", text(detail, R.id.yellowpage_detail_textview_address));
        assertEquals("老王开锁，欢迎来电", text(detail, R.id.yellowpage_detail_textview_desc));
        assertEquals("人气留言（0）", text(detail, R.id.common_detail_comment_tip_view_textview_title));
        assertEquals(View.GONE, detail.findViewById(R.id.yellowpage_detail_linearlayout_operation).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.nav_title_btn_right).getVisibility());

        click(detail.findViewById(R.id.common_detail_bottom_ib_favorite));
        waitUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

        click(detail.findViewById(R.id.common_detail_bottom_ib_tel));
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // The call dialog offers the entry's phone, and choosing it starts a dial intent rather
        // than a direct call.
        assertEquals("13900000001", String.valueOf(shadowOf(call).getItems()[0]));
        shadowOf(call).clickOnItem(0);
        Intent dial = next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        click(detail.findViewById(R.id.yellowpage_detail_imageview_address_pic));
        Intent map = next(detail);
        assertEquals(WCMapShowActivity.class.getName(), map.getComponent().getClassName());
        // entry() stores latitude as the integer 39820100, and the map intent carries 39.8201. The
        // stored value is therefore the degrees times one million.
        assertEquals(39.8201, map.getDoubleExtra("latitude", 0), 1e-6);

        click(detail.findViewById(R.id.common_detail_bottom_ib_comment));
        Intent comments = next(detail);
        assertEquals(WCCommentListActivity.class.getName(), comments.getComponent().getClassName());
        // Comments are filed under module 3, the same mid value that the later test uses to post a
        // comment on an entry.
        assertEquals(3, comments.getIntExtra("moduleId", 0));
        assertEquals(id, comments.getIntExtra("objectId", 0));

        click(detail.findViewById(R.id.common_detail_report_textview_report));
        Intent report = next(detail);
        assertEquals(WCReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(5, report.getIntExtra("kind", 0));
        // A report is of kind 5, and userId2 carries the entry owner's id, not the id of the user
        // viewing it.
        assertEquals(alice, report.getIntExtra("userId2", 0));

        click(detail.findViewById(R.id.common_detail_bottom_ib_share));
        // The started intent wraps the share intent in EXTRA_INTENT. Its text begins with the
        // name, a space, the phone, a newline and then the address.
        Intent share = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("老王开锁 13900000001\n城区北街5号"));
    }

    @Test
    public void publishingAnEntryWithItsAreaCategoryAndMapPointOpensItAndItsCategoryListsIt() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        YellowPageActivity hub = openHub(openMain());
        YellowPageCreateActivity create = openCreate(hub);
        assertEquals("免费发布服务电话", text(create, R.id.nav_title_title_text));
        // The phone field is prefilled with the signed-in user's phone number.
        assertEquals("13800000001", text(create, R.id.yellowpage_create_et_phonenum));
        type(create, R.id.yellowpage_create_et_title, "城东快递");
        // The area wheel's index 1 gives the second area name, and the kind wheel's index 3 gives
        // the express category, in the same order as the home grid.
        pick(create, R.id.yellowpage_create_relativelayout_area, 1);
        assertEquals("乡镇", text(create, R.id.yellowpage_create_et_area));
        pick(create, R.id.yellowpage_create_relativelayout_kind, 3);
        assertEquals("快递物流", text(create, R.id.yellowpage_create_et_kind));
        type(create, R.id.yellowpage_create_et_desc, "收发快递，上门取件");
        type(create, R.id.yellowpage_create_et_address, "云中镇东街8号");
        // Tapping the address tip starts the map picker for a result, which pickOnMap then finds
        // and answers.
        click(create.findViewById(R.id.yellowpage_create_iv_address_tip));
        pickOnMap(create, 39.83, 113.15);
        click(create.findViewById(R.id.yellowpage_create_btn_do));
        confirm("确定要发布吗？");
        // Once the server accepts the entry, the screen shows a toast and a share prompt dialog.
        // Dismissing the prompt with its negative button finishes the screen, which has already
        // started the new entry's detail.
        waitUntil(() -> "请点击右下角“分享”按钮".equals(latestDialogTitle()));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(create::isFinishing);

        YellowPageDetailActivity detail = openStarted(create);
        assertEquals("城东快递", text(detail, R.id.yellowpage_detail_textview_title));
        assertEquals("乡镇", text(detail, R.id.yellowpage_detail_textview_area));
        assertEquals("快递物流", text(detail, R.id.yellowpage_detail_textview_type));
        // A map point was set, so the address picture is shown. The author is viewing, so the
        // operation bar is shown too.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.yellowpage_detail_imageview_address_pic).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.yellowpage_detail_linearlayout_operation).getVisibility());

        // Opening grid position 3 shows that the new entry is filed under the category picked with
        // kind index 3.
        PullToRefreshListView list = listOf(openCategory(hub, 3), R.id.yellowpage_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        assertEquals("城东快递", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
    }

    @Test
    public void myPublishedEntriesOpenForTheOwnerToEditPinAndDelete() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        entry("老王开锁", 7, "城区北街5号");
        entry("城东快递", 4, "");
        YellowPageActivity hub = openHub(openMain());
        click(hub.findViewById(R.id.yellowpage_tab_2));
        // The tab's list uses a different view id from the category list screens. Its rows are
        // newest first.
        PullToRefreshListView list = listOf(page(hub, 2).getView(), R.id.yellowpage_tab_home_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 2);
        assertEquals("城东快递", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
        tapRow(list, 1);
        YellowPageDetailActivity detail = openStarted(hub);
        assertEquals("删除", text(detail, R.id.nav_title_btn_right));
        assertEquals(View.GONE, detail.findViewById(R.id.common_detail_report_linearlayout).getVisibility());

        click(detail.findViewById(R.id.yellowpage_detail_btn_update));
        // The edit screen is opened for a result. returnResult hands that result back to the
        // detail, which then shows the new title.
        YellowPageCreateActivity edit = openStartedForResult(detail);
        assertEquals("修改服务电话", text(edit, R.id.nav_title_title_text));
        assertEquals("老王开锁", text(edit, R.id.yellowpage_create_et_title));
        assertEquals("城区", text(edit, R.id.yellowpage_create_et_area));
        assertEquals("维修回收", text(edit, R.id.yellowpage_create_et_kind));
        type(edit, R.id.yellowpage_create_et_title, "老王开锁修锁");
        click(edit.findViewById(R.id.yellowpage_create_btn_do));
        confirm("确定要修改吗？");
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        returnResult(detail, edit);
        assertEquals("老王开锁修锁", text(detail, R.id.yellowpage_detail_textview_title));
        // The hub's tab list already shows the edited title without a manual refresh, so the edit
        // also reaches the list that stayed open behind the detail.
        assertEquals("老王开锁修锁", text(row(list, 1), R.id.listview_yellowpage_home_textview_title));

        // Pin to top opens the contact screen with the isSetToTop flag set, rather than acting on
        // the spot.
        click(detail.findViewById(R.id.yellowpage_detail_btn_set_to_top));
        Intent top = next(detail);
        assertEquals(ContactUsActivity.class.getName(), top.getComponent().getClassName());
        assertTrue(top.getBooleanExtra("isSetToTop", false));

        click(detail.findViewById(R.id.nav_title_btn_right));
        confirm("确定要删除这条电话信息吗？");
        waitUntil(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After deletion, the list first drops the row on its own. A manual pull-to-refresh then
        // confirms that the server also returns only the one remaining entry.
        waitUntil(() -> rows(list) == 1);
        list.setRefreshing();
        waitUntil(() -> !list.isRefreshing());
        assertEquals(1, rows(list));
        assertEquals("城东快递", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
    }

    @Test
    public void myFavouritesListTheEntriesIFavouritedAndUnfavouritingOneDropsIt() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        int lock = entry("老王开锁", 7, "城区北街5号");
        int express = entry("城东快递", 4, "");
        // Bob favourites both entries. The one both created and favourited second is listed first.
        signUpWithInitialData("13800000002", "bob");
        favourite(lock);
        favourite(express);
        YellowPageActivity hub = openHub(openMain());
        click(hub.findViewById(R.id.yellowpage_tab_1));
        PullToRefreshListView list = listOf(page(hub, 1).getView(), R.id.yellowpage_tab_home_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 2);
        assertEquals("城东快递", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
        assertEquals("老王开锁", text(row(list, 1), R.id.listview_yellowpage_home_textview_title));

        tapRow(list, 0);
        YellowPageDetailActivity detail = openStarted(hub);
        assertEquals("城东快递", text(detail, R.id.yellowpage_detail_textview_title));
        click(detail.findViewById(R.id.common_detail_bottom_ib_favorite));
        // Unfavouriting needs a confirmation. Once confirmed, the favourites tab behind the detail
        // drops the entry without a manual refresh.
        confirm("确定取消收藏吗？");
        waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> rows(list) == 1);
        assertEquals("老王开锁", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
    }

    @Test
    public void aUsersEntriesOpenFromTheirHomePage() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        int lock = entry("老王开锁", 7, "城区北街5号");
        entry("城东快递", 4, "");
        // Alice comments on her own entry under module 3. This gives the comment list a row whose
        // user info links to Alice's home page.
        Bundle params = new Bundle();
        params.putInt("mid", 3);
        params.putInt("obj", lock);
        params.putString("ctext", "二十四小时上门");
        post("comment/createApi", params);
        signUpWithInitialData("13800000002", "bob");

        YellowPageDetailActivity detail = openEntry(openHub(openMain()), 6, 0);
        assertEquals("人气留言（1）", text(detail, R.id.common_detail_comment_tip_view_textview_title));
        click(detail.findViewById(R.id.common_detail_comment_tip_view_linearlayout));
        WCCommentListActivity board = openStarted(detail);
        PullToRefreshListView comments = listOf(board, R.id.comment_list_pulltorefresh_listview);
        waitUntil(() -> rows(comments) == 1);
        click(row(comments, 0).findViewById(R.id.comment_list_item_linearlayout_user_info));
        MyHomePageActivity home = openStarted(board);
        // The yellow-page module on Alice's home page counts her two entries.
        waitUntil(() -> "2条".equals(text(home, R.id.my_home_page_module_yellowpage_textview_subtitle)));
        click(home.findViewById(R.id.my_home_page_module_yellowpage_linearlayout));

        YellowPageMyListActivity theirs = openStarted(home);
        assertEquals("TA发布的电话", text(theirs, R.id.nav_title_title_text));
        PullToRefreshListView list = listOf(theirs, R.id.yellowpage_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 2);
        assertEquals("城东快递", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
        tapRow(list, 1);
        YellowPageDetailActivity again = loaded(openStarted(theirs));
        assertEquals("老王开锁", text(again, R.id.yellowpage_detail_textview_title));
        // Bob is viewing someone else's entry, so the right-hand nav button is hidden again.
        assertEquals(View.GONE, again.findViewById(R.id.nav_title_btn_right).getVisibility());
    }

    // ---- rules and error paths

    @Test
    public void theMyTabsSearchPublishFavouritingAndReportingAskForALogin() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        entry("老王开锁", 7, "城区北街5号");
        UserSession.logout();
        YellowPageActivity hub = openHub(openMain());
        // While signed out, tapping either "my" tab shows the login prompt. The pager stays on tab
        // 0, with the first tab button still checked.
        for (int tab : new int[] {R.id.yellowpage_tab_1, R.id.yellowpage_tab_2}) {
            ShadowAlertDialog.reset();
            click(hub.findViewById(tab));
            assertEquals("您还没有登录，请先登录", latestDialogMessage());
            assertEquals(0, pager(hub).getCurrentItem());
            assertTrue(hub.tabCommonPhone.isChecked());
        }
        ShadowAlertDialog.reset();
        // Moving the pager in code is blocked the same way: the prompt appears and the pager snaps
        // back to tab 0.
        pager(hub).setCurrentItem(1);
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
        assertEquals(0, pager(hub).getCurrentItem());
        click(page(hub, 0).getView().findViewById(R.id.nav_title_btn_right));
        // Both items of the search and publish popup show the login prompt while signed out.
        for (int item : new int[] {R.id.popup_menu_search_and_create_cate_textview_0,
                R.id.popup_menu_search_and_create_cate_textview_1}) {
            ShadowAlertDialog.reset();
            click(popupView(hub, item));
            assertEquals("您还没有登录，请先登录", latestDialogMessage());
        }
        // None of the blocked actions may start a screen.
        assertNull(shadowOf(hub).getNextStartedActivity());

        // Opening a detail needs no login. Only favouriting and reporting ask for one.
        YellowPageDetailActivity detail = openEntry(hub, 6, 0);
        for (int button : new int[] {R.id.common_detail_bottom_ib_favorite, R.id.common_detail_report_textview_report}) {
            ShadowAlertDialog.reset();
            click(detail.findViewById(button));
            assertEquals("您还没有登录，请先登录", latestDialogMessage());
        }
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void publishingRefusesMissingFieldsAndShowsTheServersRefusal() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        YellowPageCreateActivity create = openCreate(openHub(openMain()));
        View publish = create.findViewById(R.id.yellowpage_create_btn_do);
        // Checks run in a fixed order: title, area, category, description, phone. Each refusal's
        // toast names the first gap, and a refusal about area or category also leaves that field's
        // picker showing, which choose() turns and confirms.
        click(publish);
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        type(create, R.id.yellowpage_create_et_title, "老王开锁");
        click(publish);
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        choose(create, 0);
        click(publish);
        assertEquals("请选择分类吧", ShadowToast.getTextOfLatestToast());
        choose(create, 6);
        click(publish);
        assertEquals("请填写描述信息", ShadowToast.getTextOfLatestToast());
        type(create, R.id.yellowpage_create_et_desc, "开锁换锁");
        type(create, R.id.yellowpage_create_et_phonenum, "1390000");
        click(publish);
        // A 7-digit phone is refused on the device before any confirmation, so no dialog has
        // appeared at all.
        assertEquals("联系电话11位数字", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(create, R.id.yellowpage_create_et_phonenum, "13900000001");
        // A 61-character address passes the checks on the device. The server then refuses it with
        // a 60-character limit dialog, and the screen stays open.
        type(create, R.id.yellowpage_create_et_address, "长".repeat(61));
        click(publish);
        confirm("确定要发布吗？");
        waitUntil(() -> "温馨提示".equals(latestDialogTitle()));
        assertEquals("地址最多60个字", latestDialogMessage());
        assertFalse(create.isFinishing());
    }

    @Test
    public void aCategoryListPagesToItsEnd() throws Exception {
        signUpWithInitialData("13800000001", "alice");
        // Eleven entries in one category are created oldest first, so the first page shows ten of
        // them newest first.
        for (int i = 1; i <= 11; i++) {
            entry("开锁" + i + "号", 7, "");
        }
        PullToRefreshListView list = listOf(openCategory(openHub(openMain()), 6), R.id.yellowpage_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 10);
        assertEquals("开锁11号", text(row(list, 0), R.id.listview_yellowpage_home_textview_title));
        // Mode BOTH allows pulling up for more rows. Once the last page has loaded, the mode falls
        // back to PULL_FROM_START, which ends the paging.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 11);
        assertEquals("开锁1号", text(row(list, 10), R.id.listview_yellowpage_home_textview_title));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    // ---- helpers

    /**
     * Registers a user, who is then the one logged in, as the register screen does while the phone
     * holds no area list: the answer brings the areas that the create screen's picker shows.
     */
    private int signUpWithInitialData(String phone, String name) throws Exception {
        // A security code is requested with kind 1 and read back from the test server. The user is
        // then created with shouldReturnInitialData set, and saveResponse stores the answer, which
        // logs this user in. The new user's id is returned.
        Bundle params = new Bundle();
        params.putString("phone", phone);
        params.putString("kind", "1");
        HttpUtils.doPost("site/generateSecurityCodeApi", params);
        params.putString("code", server.lastSecurityCode(phone));
        params.putString("username", name);
        params.putString("password", "secret1");
        params.putInt("shouldReturnInitialData", 1);
        UserSession.getInstance().saveResponse(post("user/createApi", params).getJSONObject("data"), name);
        return UserSession.getInstance().getUser().getId();
    }

    /** Publishes an entry of the user logged in in area 城区, through the server's API; returns its id. */
    private static int entry(String name, int categoryId, String address) throws Exception {
        // Coordinates go in as integers equal to degrees times a million. Every entry shares the
        // fixed phone number that the call and share checks expect. The new id is read from
        // data.baseinfo.idd.
        Bundle params = new Bundle();
        params.putInt("categoryId", categoryId);
        params.putInt("areaId", 1);
        params.putString("name", name);
        params.putString("description", name + "，欢迎来电");
        params.putString("address", address);
        params.putInt("latitude", 39820100);
        params.putInt("longitude", 113140200);
        params.putString("phone", "13900000001");
        return post("yellowPage/createApi", params).getJSONObject("data").getJSONObject("baseinfo").getInt("idd");
    }

    /** Adds an entry to the favourites of the user logged in, through the server's API. */
    private static void favourite(int id) throws Exception {
        Bundle params = new Bundle();
        params.putInt("yellowPageId", id);
        params.putInt("doType", 1);
        post("yellowPage/favoriteApi", params);
    }

    /** Taps 黄页 in the main screen's menu. */
    private static YellowPageActivity openHub(MainActivity main) {
        // Item 7 of the main menu grid is the one that starts the hub.
        tapItem((GridView) main.findViewById(R.id.main_gridview_menu), 7);
        return openStarted(main);
    }

    private static ViewPager pager(YellowPageActivity hub) {
        return (ViewPager) hub.findViewById(R.id.yellowpage_viewpager);
    }

    /** The hub's page showing now, which must be the given one. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(YellowPageActivity hub, int position) {
        assertEquals(position, pager(hub).getCurrentItem());
        // The tag has the form that the support FragmentPagerAdapter gives its fragments. The wait
        // covers a fragment whose add has not run yet.
        String tag = "android:switcher:" + R.id.yellowpage_viewpager + ":" + position;
        waitUntil(() -> hub.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) hub.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a category of the home tab and opens its list. */
    private static YellowPageListActivity openCategory(YellowPageActivity hub, int position) {
        GridView categories = (GridView) page(hub, 0).getView().findViewById(R.id.yellowpage_home_gridview_menu);
        // Waiting for all ten categories means a tap by position never lands on a grid that is
        // still empty.
        waitUntil(() -> categories.getAdapter().getCount() == 10);
        tapItem(categories, position);
        return openStarted(hub);
    }

    /** Opens a row of a category's list and waits for the detail's load. */
    private static YellowPageDetailActivity openEntry(YellowPageActivity hub, int category, int index) {
        YellowPageListActivity screen = openCategory(hub, category);
        PullToRefreshListView list = listOf(screen, R.id.yellowpage_list_pulltorefresh_listview);
        // Waiting for more rows than the index ensures the tapped row exists.
        waitUntil(() -> rows(list) > index);
        tapRow(list, index);
        return loaded(openStarted(screen));
    }

    private static YellowPageDetailActivity loaded(YellowPageDetailActivity detail) {
        // The detail loads through its pull-to-refresh scroll view, so once it stops refreshing,
        // the entry's fields are filled.
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) detail.findViewById(R.id.yellowpage_detail_pulltorefresh_scrollview);
        waitUntil(() -> !scroll.isRefreshing());
        return detail;
    }

    /** 搜索/发布 on the home tab, then 搜索 with the key typed into the dialog. */
    private static YellowPageSearchForKeyActivity search(YellowPageActivity hub, String key) {
        click(page(hub, 0).getView().findViewById(R.id.nav_title_btn_right));
        click(popupView(hub, R.id.popup_menu_search_and_create_cate_textview_0));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入关键词", latestDialogTitle());
        // The dialog's key field is found by searching its decor view for an EditText, so no view
        // id is needed.
        findView(ask.getWindow().getDecorView(), EditText.class).setText(key);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        return openStarted(hub);
    }

    /** 搜索/发布 on the home tab, then 发布. */
    private static YellowPageCreateActivity openCreate(YellowPageActivity hub) {
        click(page(hub, 0).getView().findViewById(R.id.nav_title_btn_right));
        click(popupView(hub, R.id.popup_menu_search_and_create_cate_textview_1));
        return openStarted(hub);
    }

    /** The next screen the given one started. */
    private static Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A message is given here so that a missing screen fails with that message, rather than
        // with a null pointer later.
        assertTrue("no screen started", next != null);
        return next;
    }

    /** Opens the map picker from the create screen, centres the map on a point, picks it, confirms. */
    private static void pickOnMap(YellowPageCreateActivity create, double latitude, double longitude) {
        // The test builds the map picker from the intent that the create screen started for a
        // result. It centres the camera on the point at zoom 16, taps select and then confirm. It
        // then feeds the picker's result code and intent back to the create screen.
        ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(WCMapSelectLatLongActivity.class.getName(), started.intent.getComponent().getClassName());
        WCMapSelectLatLongActivity map = Robolectric.buildActivity(WCMapSelectLatLongActivity.class, started.intent)
                .setup().get();
        waitUntil(() -> true);
        map.aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 0, 0)));
        click(map.findViewById(R.id.map_select_latlong_btn_select));
        click(map.findViewById(R.id.nav_title_btn_right));
        shadowOf(create).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** Turns the wheel of the picker showing now to the given item and confirms. */
    private static void choose(Activity screen, int item) {
        ((WheelView) popupView(screen, R.id.pick_single_wheelview)).setCurrentItem(item);
        click(popupView(screen, R.id.pick_title_btn_ok));
    }

    /**
     * Returns null when no dialog has been shown yet, so a waitUntil condition can call this
     * before any dialog exists.
     */
    private static String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }
}
