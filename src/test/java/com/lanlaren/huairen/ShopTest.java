/*
 * Drives the shop screens end to end under Robolectric against the test server, as a signed-out
 * visitor, a shop owner or a second user. Each test starts signed out, sets up data either by
 * tapping through the screens or directly through the server's API (createShop, addItem), then
 * walks from activity to activity by clicking a view and picking up the activity it started. Loads
 * are asynchronous, so nearly every assertion on rows, texts or toasts is preceded by a waitUntil
 * on the expected state. A screen started for a result hands its result back only when the test
 * calls returnResult or receiveResult, so each one has to finish before its caller is checked.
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
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaren.huairen.view.GDragViewGroup;
import com.mobeta.android.dslv.DragSortListView;

import app.cache.ItemCache;
import app.model.UserSession;
import app.util.FileStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The server, the user and navigation helpers, and the waits used throughout come from
 * AppTestCase.
 */
public class ShopTest extends AppTestCase {

    /**
     * Every test begins with nobody signed in; the login test depends on this, and the others
     * choose their user with user(...) calls in order.
     */
    @Before
    public void signedOut() {
        UserSession.logout();
    }

    // ---- jobs

    @Test
    public void shoppingStreetListsShopsByCategoryAndSearchesThemByKey() throws Exception {
        user("13800000001", "alice");
        MainActivity main = openMain();
        ShopHomeActivity home = openSection(main, 6);
        GridView categories = (GridView) home.findViewById(R.id.shop_home_gridview_menu);
        // The category grid is filled from the server, so the test waits for all ten entries
        // before tapping the second one, index 1, whose single shop is the cinema.
        waitUntil(() -> categories.getAdapter().getCount() == 10);
        tapItem(categories, 1);
        ShopsListActivity shops = openStarted(home);
        PullToRefreshListView list = listOf(shops, R.id.shops_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        assertEquals("云中影城", text(row(list, 0), R.id.listview_shops_list_tv_title));

        // The search is a dialog with one EditText; pressing its positive button starts the search
        // results screen from the shopping street home.
        click(home.findViewById(R.id.nav_title_btn_right));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        findView(ask.getWindow().getDecorView(), EditText.class).setText("火锅");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so the wait is taken only for itself, before the started
        // activity is looked up.
        waitUntil(() -> true);
        ShopSearchForKeyActivity search = openStarted(home);
        PullToRefreshListView found = listOf(search, R.id.shop_search_for_key_pulltorefresh_listview);
        waitUntil(() -> rows(found) == 1);
        assertEquals("老街火锅", text(row(found, 0), R.id.listview_shops_list_tv_title));
        tapRow(found, 0);
        ShopDetailActivity detail = openStarted(search);
        // The detail screen loads its shop asynchronously; the test ends once the shop field is
        // set.
        waitUntil(() -> detail.shop != null);
    }

    @Test
    public void aShopsPageShowsItsGoodsAndAFavouriteShowsAmongMyFavouriteShops() throws Exception {
        user("13800000001", "alice");
        MainActivity main = openMain();
        ShopDetailActivity detail = openCinema(main);
        assertEquals("云中影城", text(detail, R.id.shop_detail_tv_shop_name));
        // The title carries the shop's goods count in brackets, two for the cinema.
        assertEquals("店内商品（2）", text(detail, R.id.shop_detail_module_items_tv_title));
        assertEquals("周末观影特惠", text(detail, R.id.shop_detail_module_sales_tv_title));
        assertEquals("评价", text(detail, R.id.nav_title_btn_right));

        // Favouriting raises the count shown on the page from 0 to 1 once the server answers, and
        // a toast confirms it.
        click(detail.findViewById(R.id.shop_detail_bottom_ib_favorite));
        waitUntil(() -> "1".equals(text(detail, R.id.shop_detail_count_tv_favoritecount)));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        // The favourite just made must show as the only row of the favourite shops list opened
        // from main section 15.
        ShopMyFavoriteActivity favorites = openSection(main, 15);
        PullToRefreshListView list = listOf(favorites, R.id.shop_my_favorite_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        assertTrue(texts(row(list, 0)).contains("云中影城"));
    }

    @Test
    public void myShopsCreatesAShopThatOpensAfterTheReviewAndItsOwnerManagesIt() throws Exception {
        user("13800000001", "alice");
        // Without the verified identity code the create button would refuse to open the form, as
        // the last test shows.
        verified();
        MainActivity main = openMain();
        ShopMyActivity mine = openSection(main, 14);
        PullToRefreshListView list = listOf(mine, R.id.shop_my_pulltorefresh_listview);
        click(mine.findViewById(R.id.shop_my_btn_do_create_shop));
        ShopCreateActivity create = openStartedForResult(mine);
        type(create, R.id.shop_create_et_shop_name, "小张理发");
        // The logo is uploaded as soon as it is cropped, and the form is filled only after the
        // 上传成功 toast confirms the upload.
        pickLogo(create);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        pick(create, R.id.shop_create_rl_shop_area, 0);
        type(create, R.id.shop_create_et_shop_contacts, "13800000001");
        type(create, R.id.shop_create_et_shop_businesshour, "9:00-21:00");
        type(create, R.id.shop_create_et_shop_address, "城区北街2号");
        // Submitting before a map position is picked is stopped with a toast, so the form stays
        // open.
        click(create.findViewById(R.id.shop_create_btn_do));
        assertEquals("请点选店面位置", ShadowToast.getTextOfLatestToast());
        pickOnMap(create, 39.83, 113.15);
        type(create, R.id.shop_create_et_shop_brief, "剪得好");
        type(create, R.id.shop_create_et_shop_desc, "男女老少都剪");
        click(create.findViewById(R.id.shop_create_btn_do));
        // The form asks for a confirmation; only after it is accepted does the screen finish and
        // pass its result back, which makes my-shops reload its list.
        confirm("确定要开店吗？");
        waitUntil(create::isFinishing);
        returnResult(mine, create);
        waitUntil(() -> rows(list) == 1);
        assertTrue(texts(row(list, 0)).contains("小张理发"));

        // the operator has not looked at it yet
        tapRow(list, 0);
        // An unreviewed shop cannot be managed: tapping its row gives this toast and opens
        // nothing.
        assertEquals("暂时不可管理\n如有疑问,请联系我们", ShadowToast.getTextOfLatestToast());

        // With the review time at zero the server treats the shop as reviewed; the pulled-down
        // list then shows status 1 for it and the same tap opens the shop.
        server.setShopReviewSeconds(0);
        list.setRefreshing();
        waitUntil(() -> mine.shopData.getItems().get(0).getStatus() == 1);
        tapRow(list, 0);
        ShopDetailActivity detail = waitForShop(openStartedForResult(mine));
        // The double is compared as text, so the latitude must come back exactly as picked on the
        // map, with no rounding on the way.
        assertEquals("39.83", String.valueOf(detail.shop.getLatitude()));
        // On the owner's own shop the right title button opens the shop-keeping tips, where a
        // visitor gets 评价 instead.
        click(detail.findViewById(R.id.nav_title_btn_right));
        ShopManageTipActivity tip = openStarted(detail);
        assertEquals("手机开店须知", text(tip, R.id.nav_title_title_text));
        click(detail.findViewById(R.id.shop_detail_btn_shop_license_status));
        // The licence status button first shows a dialog saying the licence is not verified;
        // confirming it opens the verification screen.
        confirm("营业执照尚未验证");
        ShopIdentifyActivity identify = openStartedForResult(detail);
        View send = identify.findViewById(R.id.nav_title_btn_right);
        // The send button is shown only once the screen has loaded, and sending with nothing
        // filled in is refused with a toast.
        waitUntil(() -> send.getVisibility() == View.VISIBLE);
        click(send);
        assertEquals("请输入验证信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerReordersAndDeletesItemsAndAVisitorSeesTheNewOrder() throws Exception {
        user("13800000001", "alice");
        // A review time of zero lets the shop made through the API be managed at once.
        server.setShopReviewSeconds(0);
        int shop = createShop("小张理发");
        // The rows show the goods in the order they were added: 洗剪吹, 烫发, 染发.
        addItem(shop, "洗剪吹", "");
        addItem(shop, "烫发", "");
        addItem(shop, "染发", "");
        MainActivity main = openMain();
        ShopDetailActivity detail = openMyShop(main);
        click(detail.findViewById(R.id.shop_detail_module_items_btn_manage));
        ShopItemsActivity items = openStartedForResult(detail);
        PullToRefreshListView list = listOf(items, R.id.shop_items_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 3);
        // Tapping a row opens the item editor for a result with the item's title in its intent;
        // only the intent is checked, the editor is not run.
        tapRow(list, 1);
        Intent edit = shadowOf(items).getNextStartedActivityForResult().intent;
        assertEquals(ShopItemCreateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("烫发", edit.getStringExtra("item_title"));

        View right = items.findViewById(R.id.nav_title_btn_right);
        // The right button toggles the sort mode: the first click enters it, and the row at 0 is
        // dropped at 2, giving 烫发, 染发, 洗剪吹; the second click uploads that order.
        click(right);
        DragSortListView drag = (DragSortListView) items.findViewById(R.id.shop_items_dragsort_listview);
        dragRow(drag, 0, 2);
        click(right);
        waitUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // Entering the sort mode again and dropping row 0 onto itself asks 删除, and confirming
        // removes 烫发, leaving 染发, 洗剪吹.
        click(right);
        dragRow(drag, 0, 0);
        confirm("删除");
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // the owner leaves and comes back within the list's cache time: the deleted item stays away
        // (the file is read without ItemCache, whose path lookup makes a folder where no file is yet)
        String saved = new File(items.getFilesDir(), "commonitems_" + shop + ".info").getPath();
        waitUntil(() -> {
            Object cache = FileStore.loadObject(saved);
            return cache instanceof ItemCache && ((ItemCache) cache).getItems().size() == 2;
        });
        // The list screen is closed and opened again from the shop page; it must show the two rows
        // kept in the saved file.
        items.finish();
        click(detail.findViewById(R.id.shop_detail_module_items_btn_manage));
        ShopItemsActivity again = openStartedForResult(detail);
        waitUntil(() -> rows(listOf(again, R.id.shop_items_pulltorefresh_listview)) == 2);

        // The second user finds the shop through the search and lands on its goods list, started
        // by the 全部商品 tap in searchShop.
        user("13800000002", "bob");
        ShopItemsActivity visited = openStartedForResult(searchShop(openMain(), "小张"));
        PullToRefreshListView shown = listOf(visited, R.id.shop_items_pulltorefresh_listview);
        shown.setRefreshing(); // the list kept on the phone is the owner's; pulled down, it is the server's
        waitUntil(() -> rows(shown) == 2);
        assertTrue(texts(row(shown, 0)).contains("染发"));
        assertTrue(texts(row(shown, 1)).contains("洗剪吹"));
        tapRow(shown, 0);
        ShopItemDetailActivity item = openStarted(visited);
        waitUntil(() -> "染发".equals(text(item, R.id.shop_item_detail_tv_title)));
    }

    @Test
    public void theOwnerAddsAnItemPostsTheNoticeAndTakesOnAnEmployee() throws Exception {
        // The second user is made first so that its number is registered when it is taken on as an
        // employee below; the later call leaves the first user acting.
        user("13800000002", "bob");
        user("13800000001", "alice");
        server.setShopReviewSeconds(0);
        createShop("小张理发");
        ShopDetailActivity detail = openMyShop(openMain());
        assertEquals("店内商品（0）", text(detail, R.id.shop_detail_module_items_tv_title));

        click(detail.findViewById(R.id.shop_detail_module_items_ll_create));
        ShopItemCreateActivity create = openStartedForResult(detail);
        click(create.findViewById(R.id.shop_item_create_btn_do));
        assertEquals("请填写标题", ShadowToast.getTextOfLatestToast());
        type(create, R.id.shop_item_create_tv_title, "洗剪吹");
        // A price with a unit in it is refused with a toast; a plain 25 is accepted.
        type(create, R.id.shop_item_create_et_price, "2.5元");
        click(create.findViewById(R.id.shop_item_create_btn_do));
        assertEquals("价格输入错误", ShadowToast.getTextOfLatestToast());
        type(create, R.id.shop_item_create_et_price, "25");
        type(create, R.id.shop_item_create_et_origin_price, "30");
        // 1001 characters is one over the limit: the form still asks for confirmation, and the
        // refusal comes back later as a dialog titled 温馨提示, not as a toast.
        type(create, R.id.shop_item_create_et_content, "长".repeat(1001));
        click(create.findViewById(R.id.shop_item_create_btn_do));
        confirm("确定上传商品吗？");
        waitUntil(() -> "温馨提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("描述最多1000个字", latestDialogMessage());
        // The dialog is closed by hand and the content shortened before the same form is sent
        // again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(create, R.id.shop_item_create_et_content, "男士短发");
        click(create.findViewById(R.id.shop_item_create_btn_do));
        confirm("确定上传商品吗？");
        waitUntil(create::isFinishing);
        returnResult(detail, create);
        assertEquals("店内商品（1）", text(detail, R.id.shop_detail_module_items_tv_title));
        assertEquals("洗剪吹", text(detail, R.id.shop_detail_module_items_item1_tv_title));
        // The price typed as 25 is shown with one decimal place as ¥25.0.
        assertEquals("¥25.0", text(detail, R.id.shop_detail_module_items_item1_tv_price));

        click(detail.findViewById(R.id.shop_detail_module_notice_linearlayout_manage));
        WCShopNoticeManageActivity notice = openStartedForResult(detail);
        type(notice, R.id.shop_notice_manage_et_content, "周一休息");
        click(notice.findViewById(R.id.shop_notice_manage_btn_update));
        confirm("确定发布公告吗？");
        waitUntil(notice::isFinishing);
        returnResult(detail, notice);
        // Returning from the notice screen does not show the new text by itself; the page is
        // pulled down to reload it.
        detail.refreshScrollView.setRefreshing();
        waitUntil(() -> "周一休息".equals(text(detail, R.id.shop_detail_module_notice_tv_content)));

        click(detail.findViewById(R.id.shop_detail_module_baseinfo_relativelayout_members));
        ShopManageEmployeeActivity staff = openStarted(detail);
        PullToRefreshListView members = listOf(staff, R.id.shop_manage_employee_pulltorefresh_listview);
        // The staff list holds one member before anybody is added.
        waitUntil(() -> rows(members) == 1);
        // A ten-digit number is refused on the spot with a toast; an unknown eleven-digit number
        // is refused by the server with a dialog; a registered one opens the remark screen,
        // prefilled with that user's name.
        addMember(staff, "1380000000");
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        addMember(staff, "13900000000");
        waitUntil(() -> "该手机号尚未注册".equals(latestDialogMessage()));
        addMember(staff, "13800000002");
        ShopManageEmployeeUpdateRemarkNameActivity remark = openStartedForResult(staff);
        assertEquals("bob", text(remark, R.id.shop_manage_employee_update_remark_name_et_name));
        type(remark, R.id.shop_manage_employee_update_remark_name_et_name, "小王");
        click(remark.findViewById(R.id.nav_title_btn_right));
        waitUntil(remark::isFinishing);
        returnResult(staff, remark);
        waitUntil(() -> rows(members) == 2);
        // The order of the two members is not fixed, so the new remark name may be in either row.
        assertTrue(texts(row(members, 0)).contains("小王") || texts(row(members, 1)).contains("小王"));
    }

    @Test
    public void recommendedGoodsOpenThePromotionAndAnItemThatIsFavouritedLikedAndKeptInMyFavouriteItems() throws Exception {
        user("13800000002", "bob");
        MainActivity main = openMain();
        ItemRecommendActivity recommend = openSection(main, 10);
        PullToRefreshListView list = listOf(recommend, R.id.item_recommend_pulltorefresh_listview);
        // The recommended list holds three rows: the first opens a promotion page and the second
        // opens a good.
        waitUntil(() -> rows(list) == 3);
        tapRow(list, 0);
        ShopSalesDetailActivity sales = openStarted(recommend);
        waitUntil(() -> texts(sales.getWindow().getDecorView()).contains("周末观影特惠"));

        tapRow(list, 1);
        ShopItemDetailActivity item = openStarted(recommend);
        // The good loads asynchronously; its title is kept to find it among the favourite items
        // later.
        waitUntil(() -> item.item != null);
        String title = text(item, R.id.shop_item_detail_tv_title);
        click(item.findViewById(R.id.shop_detail_bottom_ib_favorite));
        // Favouriting and liking each raise their count from 0 to 1 once the server answers, each
        // with its own toast.
        waitUntil(() -> "1".equals(text(item, R.id.shop_detail_count_tv_favoritecount)));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        click(item.findViewById(R.id.shop_detail_bottom_ib_support));
        waitUntil(() -> "1".equals(text(item, R.id.shop_detail_count_tv_supportcount)));
        assertEquals("已赞", ShadowToast.getTextOfLatestToast());
        click(item.findViewById(R.id.shop_detail_bottom_ib_tel));
        // The phone button only shows a dialog, and the comment button only starts the comment
        // list, which is checked through the intent and not run.
        assertEquals("电话预约、咨询", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        click(item.findViewById(R.id.shop_detail_bottom_ib_comment));
        assertEquals(WCCommentListActivity.class.getName(),
                shadowOf(item).getNextStartedActivity().getComponent().getClassName());

        // Section 16 lists the favourite goods; the good just favourited is its one row and opens
        // its detail page again.
        ShopItemMyFavoriteActivity favorites = openSection(main, 16);
        PullToRefreshListView kept = listOf(favorites, R.id.shop_item_my_favorite_pulltorefresh_listview);
        waitUntil(() -> rows(kept) == 1);
        assertTrue(texts(row(kept, 0)).contains(title));
        tapRow(kept, 0);
        ShopItemDetailActivity again = openStarted(favorites);
        waitUntil(() -> title.equals(text(again, R.id.shop_item_detail_tv_title)));
    }

    @Test
    public void aVisitorEvaluatesAShopWithStarsAndAReplyShowsUnderTheEvaluation() throws Exception {
        user("13800000002", "bob");
        ShopDetailActivity detail = openCinema(openMain());
        // On a shop that is not theirs the right title button reads 评价 and opens the evaluation
        // form.
        assertEquals("评价", text(detail, R.id.nav_title_btn_right));
        click(detail.findViewById(R.id.nav_title_btn_right));
        WCEvaluateCreateActivity create = openStartedForResult(detail);
        click(create.findViewById(R.id.evaluate_create_btn_do));
        // An empty form is stopped with a toast before any request is made.
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        type(create, R.id.evaluate_create_et_content, "音效很好");
        click(create.findViewById(R.id.evaluate_create_btn_do));
        // With text but no stars the server answers with a dialog and the form stays open; its
        // negative button closes the form, so a fresh one is opened for the second try.
        waitUntil(() -> "请选择评分".equals(latestDialogMessage()));
        assertFalse(create.isFinishing());
        clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(create.isFinishing());
        click(detail.findViewById(R.id.nav_title_btn_right));
        create = openStartedForResult(detail);
        ((RatingBar) create.findViewById(R.id.evaluate_create_ratingbar)).setRating(4);
        type(create, R.id.evaluate_create_et_content, "音效很好");
        click(create.findViewById(R.id.evaluate_create_btn_do));
        waitUntil(create::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        returnResult(detail, create);
        assertEquals("音效很好", text(detail, R.id.shop_detail_module_evaluate1_content));
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.shop_detail_module_evaluate1_ratingbar)).getRating(), 0.01);

        // The full list shows the evaluation with the evaluator's name, and tapping it opens the
        // replies under it.
        click(detail.findViewById(R.id.shop_detail_module_evaluate_ll_allitems));
        WCEvaluateAllActivity all = openStarted(detail);
        PullToRefreshListView evaluations = listOf(all, R.id.evaluate_all_pulltorefresh_listview);
        waitUntil(() -> rows(evaluations) == 1);
        assertTrue(texts(row(evaluations, 0)).contains("bob"));
        tapRow(evaluations, 0);
        WCEvaluateReplyListActivity replies = openStarted(all);
        PullToRefreshListView replyList = listOf(replies, R.id.evaluate_reply_list_pulltorefresh_listview);
        // the first load of the replies ends before the user answers
        waitUntil(() -> !replyList.isRefreshing());
        // A reply is written with the same evaluation form, started from the reply list.
        click(replies.findViewById(R.id.evaluate_reply_list_btn_reply));
        WCEvaluateCreateActivity reply = openStartedForResult(replies);
        type(reply, R.id.evaluate_create_et_content, "下次还来");
        click(reply.findViewById(R.id.evaluate_create_btn_do));
        // Success is shown as a dialog titled 回复成功; its negative button closes the form, and the
        // returned result makes the reply list show the new reply.
        waitUntil(() -> "回复成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(reply::isFinishing);
        returnResult(replies, reply);
        waitUntil(() -> rows(replyList) == 1);
        assertTrue(texts(row(replyList, 0)).contains("下次还来"));
    }

    @Test
    public void theOwnerPublishesAndDeletesAPromotionAndAddsAPhotoToTheShopAlbum() throws Exception {
        user("13800000001", "alice");
        server.setShopReviewSeconds(0);
        createShop("小张理发");
        ShopDetailActivity detail = openMyShop(openMain());
        // A shop with no promotion shows 暂无促销 in its promotion block, and the same button then
        // opens the form to publish one.
        assertEquals("暂无促销", text(detail, R.id.shop_detail_module_sales_tv_title));

        click(detail.findViewById(R.id.shop_detail_module_sales_btn_view_or_manage));
        ShopItemCreateActivity sales = openStartedForResult(detail);
        type(sales, R.id.shop_item_create_tv_title, "烫发八折");
        click(sales.findViewById(R.id.shop_item_sales_manage_btn_update));
        // Sending without dates is refused with a toast; the OK of each date popup is taken with
        // its default date.
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        click(popupView(sales, R.id.pick_ymd_date_btn_ok));
        // The end time's popup is opened by tapping its row before its OK is clicked.
        click(sales.findViewById(R.id.shop_item_create_sales_relativelayout_end_time));
        click(popupView(sales, R.id.pick_ymd_date_btn_ok));
        type(sales, R.id.shop_item_create_et_content, "本周烫发一律八折");
        click(sales.findViewById(R.id.shop_item_sales_manage_btn_update));
        confirm("确定发布促销活动吗？");
        waitUntil(sales::isFinishing);
        returnResult(detail, sales);
        assertEquals("烫发八折", text(detail, R.id.shop_detail_module_sales_tv_title));

        click(detail.findViewById(R.id.shop_detail_module_sales_btn_view_or_manage));
        // With a promotion in place the same button opens the form filled with it, which now
        // offers deleting it.
        ShopItemCreateActivity manage = openStartedForResult(detail);
        assertEquals("烫发八折", text(manage, R.id.shop_item_create_tv_title));
        click(manage.findViewById(R.id.shop_item_sales_manage_btn_delete));
        confirm("确定删除促销活动吗？");
        waitUntil(manage::isFinishing);
        returnResult(detail, manage);
        // After deleting, the page is pulled down to reload, and the block reads 暂无促销 again.
        detail.refreshScrollView.setRefreshing();
        waitUntil(() -> "暂无促销".equals(text(detail, R.id.shop_detail_module_sales_tv_title)));

        click(detail.findViewById(R.id.shop_detail_btn_manage_shop_album));
        WCShopManageAlbumActivity album = openStartedForResult(detail);
        GDragViewGroup grid = (GDragViewGroup) album.findViewById(R.id.shop_manage_album_gdrag_viewgroup);
        // The first cell of the album grid asks how to add a photo; its second choice, index 1,
        // opens the gallery.
        tapCell(grid, 0);
        assertEquals("添加照片", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickFromGallery(album);
        waitUntil(() -> album.photoUrls.size() == 1);
        // The album screen has no save button; leaving it by the back button returns its result,
        // and the shop page, pulled down, then lists one image.
        click(album.findViewById(R.id.nav_title_imagebtn_back));
        returnResult(detail, album);
        detail.refreshScrollView.setRefreshing();
        waitUntil(() -> detail.shop.getImages() != null && detail.shop.getImages().length == 1);
    }

    // ---- rules and error paths

    @Test
    public void myShopsAndFavouritesSearchAndFavouritingAskForALogin() throws Exception {
        MainActivity main = openMain();
        // Main sections 14, 15 and 16 each refuse to open for a signed-out user; the dialogs are
        // reset first so the message read belongs to this tap.
        for (int section : new int[] {14, 15, 16}) {
            ShadowAlertDialog.reset();
            tapItem((GridView) main.findViewById(R.id.main_gridview_menu), section);
            assertEquals("您还没有登录，请先登录", latestDialogMessage());
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        }
        // A signed-out user can still open the cinema, but favouriting it brings the same login
        // message and leaves the count at 0.
        ShopDetailActivity detail = openCinema(main);
        ShadowAlertDialog.reset();
        click(detail.findViewById(R.id.shop_detail_bottom_ib_favorite));
        assertEquals("您还没有登录，请先登录", latestDialogMessage());
        assertEquals("0", text(detail, R.id.shop_detail_count_tv_favoritecount));
    }

    @Test
    public void openingAShopNeedsTheRealNameVerificationAndMyShopsPageToTheEnd() throws Exception {
        user("13800000001", "alice");
        // Eleven shops are one more than the first page of ten holds, so the list has to fetch a
        // second page to show them all.
        for (int i = 1; i <= 11; i++) {
            createShop("店铺" + i + "号");
        }
        ShopMyActivity mine = openSection(openMain(), 14);
        PullToRefreshListView list = listOf(mine, R.id.shop_my_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 10);
        // Mode BOTH lets the list be pulled from its end for the next page; once the last page is
        // in it drops to PULL_FROM_START.
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        scrollToEnd(list);
        waitUntil(() -> rows(list) == 11);
        // The shops come newest first, so the first one made is the eleventh row, at index 10.
        assertTrue(texts(row(list, 10)).contains("店铺1号"));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // This user never got an identity code, so the create button only shows a toast and starts
        // the user verification screen.
        click(mine.findViewById(R.id.shop_my_btn_do_create_shop));
        assertEquals("请先验证身份", ShadowToast.getTextOfLatestToast());
        assertEquals(WCUserIdentifyActivity.class.getName(),
                shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers

    /** The user logged in has passed the real-name verification, which opening a shop asks for. */
    private static void verified() {
        // Sets a non-empty identity code on the session's user, the check the create-shop button
        // makes.
        UserSession.getInstance().getUser().setIdentityCode("140624199001010011");
    }

    /** Creates a shop as the user logged in, through the server's API; returns its id. */
    private static int createShop(String name) throws Exception {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("logo", "static/shop/1.png");
        params.putString("contacts", "13800000009");
        params.putString("businessHours", "9:00-21:00");
        params.putString("address", "城区西街3号");
        params.putString("brief", name + "欢迎您");
        params.putString("description", name + "的介绍");
        // The create request does not return the id used here, so it is read afterwards from the
        // first page of the user's shops.
        post("shop/createApi", params);
        params = new Bundle();
        params.putInt("curPage", 0);
        // The newest shop heads that page, so object 0 is the shop just made; its idd is returned.
        return post("shop/indexMyApi", params).getJSONObject("data").getJSONArray("objs").getJSONObject(0).getInt("idd");
    }

    /** Opens the cinema of the data file from its category of the shopping street. */
    private static ShopDetailActivity openCinema(MainActivity main) {
        ShopHomeActivity home = openSection(main, 6);
        GridView categories = (GridView) home.findViewById(R.id.shop_home_gridview_menu);
        // Waiting for more than one category is enough here, since only index 1 is tapped.
        waitUntil(() -> categories.getAdapter().getCount() > 1);
        tapItem(categories, 1);
        ShopsListActivity shops = openStarted(home);
        PullToRefreshListView list = listOf(shops, R.id.shops_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        tapRow(list, 0);
        return waitForShop(openStarted(shops));
    }

    private static ShopDetailActivity waitForShop(ShopDetailActivity detail) {
        // The shop is loaded and the bottom bar is shown only once the page is filled, so both are
        // waited for before the page is used.
        waitUntil(() -> detail.shop != null && detail.findViewById(R.id.shop_detail_relativelayout_bottom_bar)
                .getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Picks a logo from the gallery and hands the crop back, as the album and crop screens would. */
    private static void pickLogo(ShopCreateActivity create) throws Exception {
        click(create.findViewById(R.id.shop_create_iv_avatar));
        // Choice 1 of the avatar dialog starts the album picker, whose intent is answered below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        File picture = new File(create.getCacheDir(), "logo.png");
        // A 40 by 40 RGB image is written to the cache folder, so the returned file URI points to
        // a real PNG.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Answering the album starts a crop screen next; crop answers it with the same picture,
        // which triggers the upload.
        crop(create, shadowOf(create).getNextStartedActivityForResult().intent, picture);
    }

    /** Opens the map picker from the create screen, centres the map on a point, picks it, confirms. */
    private static void pickOnMap(ShopCreateActivity create, double latitude, double longitude) {
        // The map picker started by the form is built from the very intent the form sent, so it
        // gets the form's extras.
        ShadowActivity.IntentForResult started = startedForResult(create, WCMapSelectLatLongActivity.class.getName());
        WCMapSelectLatLongActivity map = Robolectric.buildActivity(WCMapSelectLatLongActivity.class, started.intent)
                .setup().get();
        waitUntil(() -> true);
        // The camera is centred on the point at zoom 16, with no tilt and no bearing, so the
        // select button picks that point.
        map.aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 0, 0)));
        click(map.findViewById(R.id.map_select_latlong_btn_select));
        click(map.findViewById(R.id.nav_title_btn_right));
        // The map's own result code and intent are handed back to the form as its answer to the
        // map request.
        shadowOf(create).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** The texts of the text views in a view, in order. */
    private static List<String> texts(View view) {
        // The walk goes depth first, with a view's own text before its children's, so texts come
        // in layout order; buttons count as text views too.
        List<String> found = new ArrayList<String>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Adds a good to a shop of the user logged in, through the server's API. */
    private static void addItem(int shop, String title, String images) throws Exception {
        Bundle params = new Bundle();
        params.putInt("shopId", shop);
        params.putString("title", title);
        params.putString("description", title + "，欢迎选购");
        // Every good gets a price of 200 and whatever images string is given; the tests pass an
        // empty one.
        params.putInt("price", 200);
        params.putString("images", images);
        post("item/createApi", params);
    }

    /** Opens the first shop of the user's shops from the main screen's 我的店铺. */
    private static ShopDetailActivity openMyShop(MainActivity main) {
        ShopMyActivity mine = openSection(main, 14);
        PullToRefreshListView list = listOf(mine, R.id.shop_my_pulltorefresh_listview);
        // The list loads asynchronously; any row is enough, since the first is tapped.
        waitUntil(() -> rows(list) > 0);
        tapRow(list, 0);
        return waitForShop(openStartedForResult(mine));
    }

    /** Searches the shopping street for a shop, opens the first found and taps its 全部商品. */
    private static ShopDetailActivity searchShop(MainActivity main, String key) {
        ShopHomeActivity home = openSection(main, 6);
        click(home.findViewById(R.id.nav_title_btn_right));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        findView(ask.getWindow().getDecorView(), EditText.class).setText(key);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
        ShopSearchForKeyActivity search = openStarted(home);
        PullToRefreshListView found = listOf(search, R.id.shop_search_for_key_pulltorefresh_listview);
        waitUntil(() -> rows(found) > 0);
        tapRow(found, 0);
        ShopDetailActivity detail = waitForShop(openStarted(search));
        // The page returned has just been told to open its goods list; the caller picks that
        // screen up as the next one started for a result.
        click(detail.findViewById(R.id.shop_detail_module_items_ll_allitems));
        return detail;
    }

    /** Picks a row of the sort list up with a long press and lets it go over another row. */
    private static void dragRow(DragSortListView drag, int from, int to) {
        // Drag positions count only the rows that are laid out, so the test waits until both rows
        // exist.
        waitUntil(() -> drag.getChildCount() > Math.max(from, to));
        // The long press is sent to the listener directly, at the adapter position shifted by the
        // header count, which starts the drag.
        drag.getOnItemLongClickListener().onItemLongClick(drag, null, drag.getHeaderViewsCount() + from, 0);
        // getChildAt counts visible children, so the first visible position is taken off: with no
        // headers and the top row visible, target 2 is child 2.
        View target = drag.getChildAt(drag.getHeaderViewsCount() + to - drag.getFirstVisiblePosition());
        // The release is made in the middle of the target row, half-way across the list, and the
        // list drops the dragged row there.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, drag.getWidth() / 2f,
                target.getTop() + target.getHeight() / 2f, 0);
        drag.onTouchEvent(up);
        up.recycle();
        waitUntil(() -> true);
    }

    /** Taps 添加店员 and confirms the phone number typed. */
    private static void addMember(ShopManageEmployeeActivity staff, String phone) {
        click(staff.findViewById(R.id.shop_manage_employee_btn_do_add_employee));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        findView(ask.getWindow().getDecorView(), EditText.class).setText(phone);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so the wait is taken only for itself, before the caller
        // reads the toast, dialog or started screen.
        waitUntil(() -> true);
    }

    /** Taps a cell of the album grid with a finger. */
    private static void tapCell(GDragViewGroup grid, int index) {
        // A cell with no width has not been laid out yet, and a touch at its zero coordinates
        // would miss it, so the test waits for layout first.
        waitUntil(() -> grid.getChildCount() > index && grid.getChildAt(index).getWidth() > 0);
        View cell = grid.getChildAt(index);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        allowClick();
        // A press and a release at the same point inside the cell make a tap that the group itself
        // has to recognise.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        waitUntil(() -> true);
    }

    /** Answers the gallery the screen opened with a picture of the media store. */
    private static void pickFromGallery(Activity screen) throws Exception {
        Uri picture = galleryPicture(screen);
        // The started intent must be a pick action; the answer carries the media-store URI of the
        // picture.
        ShadowActivity.IntentForResult started = startedForResult(screen, null);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
        waitUntil(() -> true);
    }

}
