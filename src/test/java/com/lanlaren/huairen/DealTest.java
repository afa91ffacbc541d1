/*
 * Robolectric tests that drive the deal section from the main menu through list, filter, search,
 * create, detail, favourite, owner actions and map screens against the test server inherited from
 * AppTestCase. Each test seeds data through the app's own HTTP helper (postDeal, upload, a direct
 * status update) while signed up, often signs out or switches user, and then walks the screens
 * with the private helpers. Those helpers find pager pages by fragment tag, read list rows as
 * flattened text, and hand results between activities by replaying started-for-result intents with
 * receiveResult. Lists fill asynchronously, so every check on their content goes through
 * waitUntil, and the shadow dialog and toast singletons are read as "the latest one", so their
 * order within a test matters.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaren.huairen.activity.base.ImagePagerActivity;
import com.lanlaren.huairen.activity.base.WCMapShowCarpoolStartAndEndPlaceActivity;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.wheel.widget.WheelView;

import app.model.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DealTest extends AppTestCase {

    /**
     * Runs before every test so each one starts signed out; tests that need a user call signUp
     * themselves, and the login-prompt tests rely on there being none.
     */
    @Before
    public void signOut() {
        UserSession.logout();
    }

    @Test
    public void eachMenuEntryOpensItsKindOfDeals() throws Exception {
        // Menu positions 1 to 4 pair with deal kinds 1, 2, 3 and 5 as seeded here; the loop below
        // checks each position's tab title and its single row.
        signUp(server, "13800000001", "seller");
        postDeal(1, 1, "title", "旧自行车", "price", "200", "pCategoryId", "3");
        postDeal(2, 1, "kind", "1", "title", "两室一厅出租", "price", "900", "houseArea", "80");
        postDeal(3, 1, "kind", "1", "jobTitle", "招聘会计", "company", "怀仁商贸", "salary", "3000");
        postDeal(5, 1, "kind", "1", "startPlace", "怀仁", "endPlace", "大同", "seatNum", "4",
                "remainingSeatNum", "4", "price", "20", "carModel", "捷达", "startTime", inDays(1));

        String[] tabs = { "二手闲置", "租房买房", "工作招聘", "拼个车" };
        String[] rows = { "旧自行车", "两室一厅出租", "招聘会计", "大同" };
        // position starts at 1 because it is passed straight to the grid's item click, while the
        // expected arrays are indexed from 0, hence position - 1.
        for (int position = 1; position <= 4; position++) {
            DealActivity section = openSection(position);
            assertEquals(tabs[position - 1], ((TextView) section.findViewById(R.id.deal_tab_0)).getText().toString());
            ListView list = list(page(section, 0));
            // The list fills asynchronously, so the row count is polled rather than read at once.
            waitUntil(() -> rows(list) == 1);
            assertTrue(rowText(list, 0), rowText(list, 0).contains(rows[position - 1]));
        }
    }

    @Test
    public void categoryFilterShowsOnlyThatCategory() throws Exception {
        signUp(server, "13800000001", "seller");
        postDeal(1, 1, "title", "旧自行车", "price", "200", "pCategoryId", "3");
        postDeal(1, 2, "title", "求购冰箱");

        DealActivity section = openSection(1);
        View home = page(section, 0);
        ListView list = list(home);
        waitUntil(() -> rows(list) == 2);
        // The demand deal was posted second and comes first, so the list is newest first; later
        // tests rely on the same order when choosing rows.
        assertTrue(rowText(list, 0), rowText(list, 0).contains("求购冰箱"));
        assertTrue(rowText(list, 1), rowText(list, 1).contains("旧自行车"));

        // The title-bar button opens the category popup; its third entry switches the title and
        // narrows the same list view to demand deals only.
        click(home.findViewById(R.id.nav_title_btn_behind_titletext));
        click(popupView(section, R.id.popup_menu_cate_textview_2));
        assertEquals("求购二手", ((TextView) home.findViewById(R.id.nav_title_title_text)).getText().toString());
        waitUntil(() -> rows(list) == 1 && rowText(list, 0).contains("求购冰箱"));
    }

    @Test
    public void listLoadsTheNextPageUntilTheEnd() throws Exception {
        signUp(server, "13800000001", "seller");
        for (int i = 1; i <= 12; i++) {
            postDeal(3, 1, "kind", "1", "jobTitle", "职位" + i, "company", "公司", "salary", "面议");
        }
        DealActivity section = openSection(3);
        PullToRefreshListView home = (PullToRefreshListView) page(section, 0).findViewById(R.id.deal_home_pulltorefresh_listview);
        ListView list = home.getRefreshableView();
        waitUntil(() -> rows(list) == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, home.getMode());

        scrollToEnd(home);
        waitUntil(() -> rows(list) == 12);
        assertTrue(rowText(list, 11), rowText(list, 11).contains("职位1|"));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, home.getMode());
    }

    @Test
    public void favoritesPublishSearchAndCreateAskForLogin() throws Exception {
        // No user is signed in here, so each of the favourites and my-posts tabs must ask for
        // login, leave the pager on page 0 and keep tab 0 checked.
        DealActivity section = openSection(2);
        RadioButton tab0 = (RadioButton) section.findViewById(R.id.deal_tab_0);
        ViewPager pager = (ViewPager) section.findViewById(R.id.deal_viewpager);
        for (int tab : new int[] { R.id.deal_tab_1, R.id.deal_tab_2 }) {
            click(section.findViewById(tab));
            assertLoginAsked();
            assertEquals(0, pager.getCurrentItem());
            assertTrue(tab0.isChecked());
        }
        View home = page(section, 0);
        // Both the search and the publish entries of the right-hand popup must also stop at the
        // login prompt.
        for (int entry : new int[] { R.id.popup_menu_search_and_create_cate_textview_0,
                R.id.popup_menu_search_and_create_cate_textview_1 }) {
            click(home.findViewById(R.id.nav_title_btn_right));
            click(popupView(section, entry));
            assertLoginAsked();
        }
    }

    @Test
    public void searchFindsDealsByKeyword() throws Exception {
        signUp(server, "13800000001", "seller");
        postDeal(1, 1, "title", "旧自行车", "price", "200", "pCategoryId", "3");
        postDeal(1, 1, "title", "九成新电视", "price", "800", "pCategoryId", "1");
        postDeal(1, 2, "title", "求购自行车");

        DealActivity section = openSection(1);
        View home = page(section, 0);
        click(home.findViewById(R.id.nav_title_btn_right));
        click(popupView(section, R.id.popup_menu_search_and_create_cate_textview_0));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("自行车");
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));

        DealSearchForKeyActivity search = openStarted(section);
        ListView list = list(search.getWindow().getDecorView(), R.id.deal_search_for_key_pulltorefresh_listview);
        // Two of the three seeded deals contain the keyword, newest first; the other used-goods
        // deal must not appear.
        waitUntil(() -> rows(list) == 2);
        assertTrue(rowText(list, 0), rowText(list, 0).contains("求购自行车"));
        assertTrue(rowText(list, 1), rowText(list, 1).contains("旧自行车"));

        // a new keyword from the title bar; an empty one is refused
        EditText keyword = (EditText) search.findViewById(R.id.nav_title_search_for_key_et_keyword);
        // A single space is refused with the empty-keyword toast, so the keyword is checked after
        // trimming.
        keyword.setText(" ");
        click(search.findViewById(R.id.nav_title_search_for_key_btn_right));
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        keyword.setText("电视");
        click(search.findViewById(R.id.nav_title_search_for_key_btn_right));
        waitUntil(() -> rows(list) == 1 && rowText(list, 0).contains("九成新电视"));
    }

    @Test
    public void sellingUsedGoodsTakesPickersAPhotoAndAMapPointThenOpensTheNewDeal() throws Exception {
        signUp(server, "13800000001", "seller");
        DealActivity section = openSection(1);
        DealCreateActivity create = openCreate(section, 0);
        assertEquals("出售二手物品", text(create, R.id.nav_title_title_text));
        assertEquals("13800000001", text(create, R.id.deal_create_et_contact_phonenum));

        type(create, R.id.deal_create_et_title, "旧自行车");
        type(create, R.id.deal_create_usedgoods_et_price, "200");
        pick(create, R.id.deal_create_usedgoods_et_pricetype, 1);
        pick(create, R.id.deal_create_usedgoods_et_kind, 7);
        pick(create, R.id.deal_create_usedgoods_et_newoldpercent, 2);
        assertEquals("可议价", text(create, R.id.deal_create_usedgoods_et_pricetype));
        assertEquals("运动户外", text(create, R.id.deal_create_usedgoods_et_kind));
        assertEquals("八成新", text(create, R.id.deal_create_usedgoods_et_newoldpercent));
        type(create, R.id.deal_create_et_desc, "骑了一年");
        type(create, R.id.deal_create_et_address, "仁义街3号");
        type(create, R.id.deal_create_et_contact_person, "张三");

        // photos from the gallery are uploaded and show in the grid, up to 8; a tap takes one out
        GridView photos = (GridView) create.findViewById(R.id.deal_create_choosephoto_module_gridview);
        // Eight photos are added one at a time, each waited for until the grid shows it; count is
        // copied because the lambda cannot capture the changing loop variable i.
        for (int i = 1; i <= 8; i++) {
            addGalleryPhoto(create);
            int count = i;
            waitUntil(() -> photos.getAdapter().getCount() == count);
        }
        // With eight photos a further tap on the pick area only shows the limit dialog, and
        // tapping grid item 3 then confirming drops one, leaving 7 for the detail's 1/7 index.
        click(create.findViewById(R.id.deal_create_choosephoto_module_relativelayout_pick));
        assertEquals("亲~最多8张哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        photos.performItemClick(null, 3, 3);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(7, photos.getAdapter().getCount());

        // without a map point the screen opens the map to pick one
        click(create.findViewById(R.id.deal_create_btn_do));
        assertEquals("长按地图，设置地点", ShadowToast.getTextOfLatestToast());
        pickOnMap(create, 37.32, 112.51);
        // The address tip icon turns selected once a point has come back from the map picker.
        assertTrue(create.findViewById(R.id.deal_create_iv_address_tip).isSelected());

        DealDetailActivity detail = publish(create);
        assertEquals("旧自行车", text(detail, R.id.deal_detail_textview_title));
        assertEquals("200", text(detail, R.id.deal_detail_usedgoods_textview_price));
        assertEquals("可议价", text(detail, R.id.deal_detail_usedgoods_textview_pricetype));
        assertEquals("运动户外", text(detail, R.id.deal_detail_usedgoods_textview_kind));
        assertEquals("八成新", text(detail, R.id.deal_detail_usedgoods_textview_newoldpercent));
        assertEquals("仁义街3号", text(detail, R.id.deal_detail_textview_address));
        assertEquals("1/7", text(detail, R.id.deal_detail_tv_photo_index));
        assertEquals("删除", text(detail, R.id.nav_title_btn_right));
    }

    @Test
    public void offeringACarpoolTakesThePickedDateAndSeats() throws Exception {
        signUp(server, "13800000001", "driver");
        DealActivity section = openSection(4);
        DealCreateActivity create = openCreate(section, 0);
        assertEquals("我要找乘客", text(create, R.id.nav_title_title_text));

        // MONTH is zero-based, so the expected label adds 1: a date in March has MONTH 2 and is
        // shown as "3月".
        Calendar tomorrow = Calendar.getInstance(Locale.CHINA);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        click(create.findViewById(R.id.deal_create_carpool_et_starttime));
        ((DatePicker) popupView(create, R.id.pick_ymdhm_datetime_picker_date)).updateDate(
                tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        click(popupView(create, R.id.pick_ymdhm_datetime_btn_ok));
        String day = (tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals(day, text(create, R.id.deal_create_carpool_et_starttime));
        // Wheel index 2 shows "3", so the seat wheel starts at one seat.
        pick(create, R.id.deal_create_carpool_et_seatnumber, 2);
        assertEquals("3", text(create, R.id.deal_create_carpool_et_seatnumber));

        type(create, R.id.deal_create_carpool_et_starttime_message, "早上八点");
        type(create, R.id.deal_create_et_startplace, "怀仁");
        type(create, R.id.deal_create_et_endplace, "大同");
        type(create, R.id.deal_create_carpool_et_price, "20");
        type(create, R.id.deal_create_carpool_et_carmodel, "捷达");
        type(create, R.id.deal_create_et_contact_person, "李师傅");
        DealDetailActivity detail = publish(create);
        // A new carpool offer shows its remaining seats equal to the seats offered.
        assertEquals("余3座", text(detail, R.id.deal_detail_carpool_textview_supply_remainingseatnum));
        assertEquals("提供3座(捷达)", text(detail, R.id.deal_detail_carpool_textview_carmodel));
        assertTrue(text(detail, R.id.deal_detail_carpool_textview_starttime),
                text(detail, R.id.deal_detail_carpool_textview_starttime).endsWith("早上八点"));
        assertEquals("大同", text(detail, R.id.deal_detail_carpool_textview_endplace));
    }

    @Test
    public void askingForARentalNeedsNoPriceOrAddressAndShowsInTheList() throws Exception {
        signUp(server, "13800000001", "tenant");
        DealActivity section = openSection(2);
        DealCreateActivity create = openCreate(section, 1);
        assertEquals("我想租房", text(create, R.id.nav_title_title_text));
        type(create, R.id.deal_create_et_title, "想租一室");
        // With only a title filled the submit is refused, yet a rental request needs neither price
        // nor address, and its detail hides the whole house block.
        submitRefused(create, "请填写详细信息");
        type(create, R.id.deal_create_et_desc, "靠近学校");
        type(create, R.id.deal_create_et_contact_person, "小王");
        DealDetailActivity detail = publish(create);
        assertEquals("求租", text(detail, R.id.deal_detail_textview_type));
        assertEquals(View.GONE, detail.findViewById(R.id.deal_detail_house_linearlayout).getVisibility());
        assertEquals("靠近学校", text(detail, R.id.deal_detail_textview_desc));

        // the deal list refreshes on the new deal
        ListView list = list(page(section, 0));
        waitUntil(() -> rows(list) == 1 && rowText(list, 0).contains("想租一室"));
    }

    @Test
    public void createRefusesEmptyRequiredFieldsAndAnEndedSession() throws Exception {
        signUp(server, "13800000001", "boss");
        DealActivity section = openSection(3);
        DealCreateActivity create = openCreate(section, 0);
        assertEquals("发布招聘信息", text(create, R.id.nav_title_title_text));

        // Each refusal names the first empty required field in the screen's check order: title,
        // company, experience, description, contact person, then an 11-digit phone.
        submitRefused(create, "请填写职位");
        type(create, R.id.deal_create_et_title, "会计");
        submitRefused(create, "请填写单位名称");
        type(create, R.id.deal_create_job_et_company, "怀仁商贸");
        type(create, R.id.deal_create_job_et_salary, "3000");
        type(create, R.id.deal_create_job_et_totalnumber, "2");
        type(create, R.id.deal_create_job_et_jobaddress, "怀仁");
        type(create, R.id.deal_create_job_et_education, "大专");
        submitRefused(create, "请填写经验要求");
        type(create, R.id.deal_create_job_et_experience, "两年");
        submitRefused(create, "请填写职位描述");
        type(create, R.id.deal_create_et_desc, "做账");
        type(create, R.id.deal_create_et_address, "仁义街3号");
        // The map point must be set before the contact checks are reached, so it is picked here,
        // with no picker pending; pickOnMap therefore taps the tip icon.
        pickOnMap(create, 37.32, 112.51);
        submitRefused(create, "请填写联系人");
        type(create, R.id.deal_create_et_contact_person, "王经理");
        // A 7-digit phone number is refused; only the full 11-digit one passes.
        type(create, R.id.deal_create_et_contact_phonenum, "1380000");
        submitRefused(create, "请填写11位电话号码");
        type(create, R.id.deal_create_et_contact_phonenum, "13800000001");

        // the session ended on another device: the post is not taken
        endSessions("13800000001");
        click(create.findViewById(R.id.deal_create_btn_do));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> ShadowToast.showedToast("登录超时"));
        assertFalse(create.isFinishing());
        UserSession.logout();
        View home = page(openSection(3), 0);
        // The empty-list tip is read from resources, so the check follows whatever text the app
        // defines for it.
        String none = home.getResources().getString(R.string.listview_no_data_tip_text);
        waitUntil(() -> none.equals(((TextView) home.findViewById(R.id.listview_no_data_textview_tip)).getText().toString()));
        assertEquals(0, rows(list(home)));
    }

    @Test
    public void aDealShowsItsFieldsItsPhotosFullScreenAndItsPlaceOnTheMap() throws Exception {
        signUp(server, "13800000001", "seller");
        // Two uploaded URLs joined by ";" are posted as the deal's images, which the detail then
        // shows as 1/2.
        String photos = upload("a.jpg") + ";" + upload("b.jpg");
        // Coordinates are posted as degrees times one million: 37320000 is 37.32, which is where
        // the map camera is checked at the end.
        postDeal(2, 1, "kind", "3", "title", "学区房出售", "price", "45万", "houseArea", "95", "images", photos,
                "address", "仁义街3号", "latitude", "37320000", "longitude", "112510000");
        // A second user opens the deal, so it is not their own and the delete button in the title
        // bar is hidden.
        UserSession.logout();
        signUp(server, "13800000002", "buyer");

        DealActivity section = openSection(2);
        ListView list = list(page(section, 0));
        waitUntil(() -> rows(list) == 1);
        clickRow(list, 0);
        DealDetailActivity detail = openStarted(section);
        assertEquals("学区房出售", text(detail, R.id.deal_detail_textview_title));
        assertEquals("卖房", text(detail, R.id.deal_detail_textview_type));
        assertEquals("售    价:", text(detail, R.id.deal_detail_house_textview_price_header));
        assertEquals("45万", text(detail, R.id.deal_detail_house_textview_price));
        assertEquals("95（平米）", text(detail, R.id.deal_detail_house_textview_housearea));
        assertEquals("seller", text(detail, R.id.nav_title_user_tv_name));
        assertEquals("1/2", text(detail, R.id.deal_detail_tv_photo_index));
        assertEquals(View.GONE, detail.findViewById(R.id.nav_title_btn_right).getVisibility());

        // the photos full screen: the page left open comes back to the detail
        ViewPager pager = (ViewPager) detail.findViewById(R.id.deal_detail_viewpager_photo);
        // Tapping the page on screen starts the full-screen pager for result; the test builds that
        // activity from the captured intent, moves it to page 2, backs out, and feeds its result
        // to the detail, whose index becomes 2/2.
        click(shownPage(pager));
        ShadowActivity.IntentForResult started = startedForResult(detail, ImagePagerActivity.class.getName());
        ImagePagerActivity full = Robolectric.buildActivity(ImagePagerActivity.class, started.intent).setup().get();
        assertEquals("1 / 2", text(full, R.id.image_pager_bottom_tv_current_page));
        ((ViewPager) full.findViewById(R.id.image_pager_viewpager)).setCurrentItem(1);
        assertEquals("2 / 2", text(full, R.id.image_pager_bottom_tv_current_page));
        full.onBackPressed();
        shadowOf(detail).receiveResult(started.intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertEquals("2/2", text(detail, R.id.deal_detail_tv_photo_index));

        // the address on the map
        click(detail.findViewById(R.id.deal_detail_imageview_address_pic));
        // The single-place map screen keeps its map in a field named "map".
        AMap map = mapOf(openStarted(detail), "map");
        waitUntil(() -> map.getMapScreenMarkers().size() == 1);
        assertEquals("地点", map.getMapScreenMarkers().get(0).getTitle());
        assertEquals(37.32, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(112.51, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void favoriteNeedsLoginThenTogglesAndFillsMyFavorites() throws Exception {
        signUp(server, "13800000001", "seller");
        postDeal(1, 1, "title", "旧自行车", "price", "200", "pCategoryId", "8");
        UserSession.logout();

        DealActivity section = openSection(1);
        ListView list = list(page(section, 0));
        waitUntil(() -> rows(list) == 1);
        clickRow(list, 0);
        DealDetailActivity detail = openStarted(section);
        // Favouriting while signed out only asks for login; the detail is finished so the row can
        // be opened again as a signed-in user.
        click(detail.findViewById(R.id.common_detail_bottom_ib_favorite));
        assertLoginAsked();
        detail.finish();

        signUp(server, "13800000002", "buyer");
        clickRow(list, 0);
        DealDetailActivity again = openStarted(section);
        // the screen's own reload of the deal ends before the user taps
        waitUntil(() -> !((PullToRefreshScrollView) again.findViewById(R.id.deal_detail_pulltorefresh_scrollview))
                .isRefreshing());
        click(again.findViewById(R.id.common_detail_bottom_ib_favorite));
        waitUntil(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

        // my favorites, refreshed from its title bar
        click(section.findViewById(R.id.deal_tab_1));
        View favoritesPage = page(section, 1);
        ListView favorites = list(favoritesPage);
        // The favourites page is filled by tapping its title-bar button rather than waiting for it
        // to load by itself.
        click(favoritesPage.findViewById(R.id.nav_title_btn_right));
        waitUntil(() -> rows(favorites) == 1);
        assertTrue(rowText(favorites, 0), rowText(favorites, 0).contains("旧自行车"));

        // taking it back asks first, and the row leaves my favorites
        click(again.findViewById(R.id.common_detail_bottom_ib_favorite));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消收藏吗？", shadowOf(confirm).getTitle());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(favorites));
    }

    @Test
    public void theOwnerUpdatesCarpoolSeatsAndDeletesADealFromMyPosts() throws Exception {
        signUp(server, "13800000001", "driver");
        postDeal(5, 1, "kind", "1", "startPlace", "怀仁", "endPlace", "大同", "seatNum", "4",
                "remainingSeatNum", "4", "price", "20", "carModel", "捷达", "startTime", inDays(1),
                "startTimeMessage", "早上");
        postDeal(5, 1, "kind", "1", "startPlace", "怀仁", "endPlace", "朔州", "seatNum", "2",
                "remainingSeatNum", "2", "price", "30", "carModel", "速腾", "startTime", inDays(1),
                "startTimeMessage", "下午");

        DealActivity section = openSection(4);
        // Both tabs are tapped before page 2 is looked up, so its fragment exists when page()
        // asserts it is not null.
        click(section.findViewById(R.id.deal_tab_1));
        click(section.findViewById(R.id.deal_tab_2));
        ListView mine = list(page(section, 2));
        waitUntil(() -> rows(mine) == 2);
        // The second carpool, posted last, is row 0; row 1 is the first one with four seats.
        assertTrue(rowText(mine, 0), rowText(mine, 0).contains("朔州"));

        clickRow(mine, 1);
        DealDetailActivity detail = openStarted(section);
        assertEquals("余4座", text(detail, R.id.deal_detail_carpool_textview_supply_remainingseatnum));
        click(detail.findViewById(R.id.deal_detail_btn_update));
        ((WheelView) popupView(detail, R.id.pick_single_wheelview)).setCurrentItem(1);
        click(popupView(detail, R.id.pick_title_btn_ok));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定更新座位数为1？", shadowOf(confirm).getTitle());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // The detail finishes only after the update succeeds, so its finishing is what the test
        // waits for before reading the toast.
        waitUntil(detail::isFinishing);
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        clickRow(mine, 0);
        DealDetailActivity other = openStarted(section);
        click(other.findViewById(R.id.nav_title_btn_right));
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除这条内容吗？", shadowOf(delete).getTitle());
        click(delete.getButton(AlertDialog.BUTTON_POSITIVE));
        waitUntil(other::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting removes the row from the my-posts list that is still open, leaving one.
        assertEquals(1, rows(mine));

        // what the server now holds, as the deal list shows it again
        ListView all = list(page(openSection(4), 0));
        waitUntil(() -> rows(all) == 1);
        assertTrue(rowText(all, 0), rowText(all, 0).contains("大同") && rowText(all, 0).contains("余1座"));
    }

    @Test
    public void theContactIsDialledWhileTheDealIsOpen() throws Exception {
        signUp(server, "13800000001", "boss");
        int open = postDeal(3, 1, "kind", "1", "jobTitle", "招聘会计", "company", "怀仁商贸", "salary", "3000");
        int ended = postDeal(3, 1, "kind", "1", "jobTitle", "招聘司机", "company", "怀仁物流", "salary", "4000");
        // The second job is moved to status "3" with the same helper; state 0 confirms it, and
        // afterwards its detail reports the deal as expired.
        Bundle params = new Bundle();
        params.putString("dealKind", "3");
        params.putString("dealId", ended + "");
        params.putString("status", "3");
        assertEquals(0, new JSONObject(HttpUtils.doPost("deal/updateStatusApi", params)).getInt("state"));
        UserSession.logout();

        DealActivity section = openSection(3);
        ListView list = list(page(section, 0));
        waitUntil(() -> rows(list) == 2);
        // The open job was posted first, so newest-first order puts it at row 1.
        assertTrue(rowText(list, 1), rowText(list, 1).contains("招聘会计"));
        clickRow(list, 1);
        DealDetailActivity detail = openStarted(section);
        assertEquals(open, detail.deal.getId());
        click(detail.findViewById(R.id.common_detail_bottom_ib_tel));
        // Item 0 of the phone dialog starts a dial intent for the phone number postDeal puts on
        // every deal.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000009", dial.getDataString());

        clickRow(list, 0);
        DealDetailActivity expired = openStarted(section);
        // Clearing the latest dialog first lets the null check prove the expired deal shows no
        // phone dialog at all.
        ShadowAlertDialog.reset();
        click(expired.findViewById(R.id.common_detail_bottom_ib_tel));
        assertEquals("已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aPostersOtherDealsOpenFromTheirHomePage() throws Exception {
        signUp(server, "13800000001", "landlord");
        postDeal(2, 1, "kind", "1", "title", "两室一厅出租", "price", "900", "houseArea", "80");
        // Two house deals and one used-goods deal by the same poster: the house list shows two
        // rows, the home page counts 2条 for houses, and the poster's house list shows both, newest
        // first.
        postDeal(2, 2, "kind", "2", "title", "想租一室");
        postDeal(1, 2, "title", "求购冰箱");
        UserSession.logout();

        DealActivity section = openSection(2);
        ListView list = list(page(section, 0));
        waitUntil(() -> rows(list) == 2);
        clickRow(list, 0);
        DealDetailActivity detail = openStarted(section);
        click(detail.findViewById(R.id.nav_title_user_ll));
        MyHomePageActivity home = openStarted(detail);
        waitUntil(() -> text(home, R.id.my_home_page_module_deal_house_textview_subtitle).equals("2条"));
        click(home.findViewById(R.id.my_home_page_module_deal_house_linearlayout));
        DealMyListActivity theirs = openStarted(home);
        ListView posted = list(theirs.getWindow().getDecorView(), R.id.deal_my_list_pulltorefresh_listview);
        waitUntil(() -> rows(posted) == 2);
        assertTrue(rowText(posted, 0), rowText(posted, 0).contains("想租一室"));
        assertTrue(rowText(posted, 1), rowText(posted, 1).contains("两室一厅出租"));
    }

    @Test
    public void aCarpoolShowsItsStartAndEndOnTheMap() throws Exception {
        signUp(server, "13800000001", "driver");
        postDeal(5, 1, "kind", "1", "startPlace", "怀仁", "endPlace", "大同", "seatNum", "4",
                "remainingSeatNum", "4", "price", "20", "carModel", "捷达", "startTime", inDays(1),
                "startLatitude", "39820000", "startLongitude", "113130000",
                "endLatitude", "40080000", "endLongitude", "113300000");
        UserSession.logout();

        DealActivity section = openSection(4);
        ListView list = list(page(section, 0));
        waitUntil(() -> rows(list) == 1);
        clickRow(list, 0);
        DealDetailActivity detail = openStarted(section);
        click(detail.findViewById(R.id.deal_detail_carpool_imageview_startandend_pic));
        WCMapShowCarpoolStartAndEndPlaceActivity screen = openStarted(detail);
        AMap map = mapOf(screen, "aMap");
        waitUntil(() -> map.getMapScreenMarkers().size() == 2);
        assertEquals("起点", map.getMapScreenMarkers().get(0).getTitle());
        assertEquals("终点", map.getMapScreenMarkers().get(1).getTitle());
        // The camera centres between start and end: (39.82 + 40.08) / 2 = 39.95 and (113.13 +
        // 113.30) / 2 = 113.215.
        assertEquals(39.95, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(113.215, map.getCameraPosition().target.longitude, 1e-6);
    }

    // ---- helpers

    /** Opens the main screen and taps its menu entry at the given position. */
    private static DealActivity openSection(int position) {
        // A new main screen is built on each call, so every opened section starts from fresh pages
        // and reloads its lists from the server.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        allowClick();
        // The grid position is passed as both position and id; openStarted then picks up the deal
        // screen this click starts.
        menu.performItemClick(null, position, position);
        return openStarted(main);
    }

    /** The view of a page of the deal section: 0 the deals, 1 my favorites, 2 my posts. */
    private static View page(DealActivity section, int index) {
        // The pager's adapter files each page fragment under "android:switcher:" plus the pager id
        // and the index, so the page is found by that tag; it is null until the pager has created
        // that page.
        Fragment page = section.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.deal_viewpager + ":" + index);
        assertNotNull("page " + index, page);
        return page.getView();
    }

    /** Posts a deal of the signed-up user through the app's HTTP helper; returns its id. */
    private int postDeal(int dealKind, int supplyOrDemand, String... keysAndValues) throws Exception {
        // Every deal gets the same description, contact person and phone; the pairs are applied
        // after these defaults and so can replace them, and an odd number of arguments throws on
        // the missing value.
        Bundle params = new Bundle();
        params.putString("dealKind", dealKind + "");
        params.putString("supplyOrDemand", supplyOrDemand + "");
        params.putString("description", "说明");
        params.putString("dealPerson", "张三");
        params.putString("dealPhone", "13800000009");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The whole answer is the assertion message, so a refused post shows the server's reply;
        // the new id comes from data.baseinfo.idd.
        JSONObject answer = new JSONObject(HttpUtils.doPost("deal/createApi", params));
        assertEquals(answer.toString(), 0, answer.getInt("state"));
        return answer.getJSONObject("data").getJSONObject("baseinfo").getInt("idd");
    }

    /** Uploads a picture through the app's HTTP helper, as the create screen does; returns its URL. */
    private static String upload(String name) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A small 60 by 40 bitmap is written as a real JPEG file into the cache directory so the
        // multipart upload has a file to send.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.RGB_565);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bundle params = new Bundle();
        // The server file name is built from the local name, so uploads with different names in
        // one test get different URLs.
        params.putString("file_name", "/p/dh/d_" + name);
        Bundle files = new Bundle();
        files.putString("file_from_app", picture.getAbsolutePath());
        JSONObject answer = new JSONObject(HttpUtils.doPostMultipart("/uploadFile/uploadApi", params, files));
        return answer.getJSONObject("data").getString("fileFullPath");
    }

    /** A time the given number of days from now, as the server stores it. */
    private static String inDays(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
                .format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static ListView list(View root) {
        return list(root, R.id.deal_home_pulltorefresh_listview);
    }

    private static ListView list(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    /** Rows of a pull-to-refresh list, not counting its header and footer. */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // With no adapter yet the list counts as empty; otherwise headers and footers are
        // subtracted, so 12 adapter items with one header and one footer count as 10 rows.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The shown texts of one row (0 is the first deal), each followed by "|". */
    private static String rowText(ListView list, int row) {
        // The row is built fresh with no recycled view and is offset by the header count, so row 0
        // is the first deal.
        return text(list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list));
    }

    private static void clickRow(ListView list, int row) {
        allowClick();
        // Like openSection, allowClick is called before the item click; the position is offset
        // past the headers.
        list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
    }

    /** The shown texts under a view, each followed by "|". */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder into) {
        // A view that is gone or invisible adds nothing, children included, so hidden fields never
        // reach the compared text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every TextView subclass, such as buttons and edit fields, counts as text; the
            // trailing "|" ends each text, so "职位1|" matches the first job but not 职位10 to 职位12.
            into.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), into);
            }
        }
    }

    /** From the deal section's 搜索/发布 menu, publishes a deal of the given type. */
    private static DealCreateActivity openCreate(DealActivity section, int type) {
        // The menu chain is home page, title-bar right button, publish entry, then the type
        // dialog; index 0 gives the offering form and 1 the request form.
        View home = page(section, 0);
        click(home.findViewById(R.id.nav_title_btn_right));
        click(popupView(section, R.id.popup_menu_search_and_create_cate_textview_1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        // Pending main-thread work runs before the started screen is fetched.
        ShadowLooper.idleMainLooper();
        return openStarted(section);
    }

    private static void submitRefused(DealCreateActivity create, String toast) {
        // Clearing the latest dialog first makes the null check prove that a refused submit opens
        // no confirmation.
        ShadowAlertDialog.reset();
        click(create.findViewById(R.id.deal_create_btn_do));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Submits the filled create screen, confirms, and opens the new deal from the share prompt. */
    private static DealDetailActivity publish(DealCreateActivity create) {
        click(create.findViewById(R.id.deal_create_btn_do));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The share prompt only appears after the server accepts the deal; its negative button
        // closes it, and the finished create screen has by then started the new deal's detail.
        waitUntil(() -> "请点击右下角“分享”按钮".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(create.isFinishing());
        return openStarted(create);
    }

    /** Opens the map picker from the create screen, centres the map on a point, picks it, confirms. */
    private static void pickOnMap(DealCreateActivity create, double latitude, double longitude) {
        // A submit without a point may already have started the picker; otherwise the address tip
        // icon starts it.
        ShadowActivity.IntentForResult started = startedForResult(create, WCMapSelectLatLongActivity.class.getName());
        if (started == null) {
            click(create.findViewById(R.id.deal_create_iv_address_tip));
            started = startedForResult(create, WCMapSelectLatLongActivity.class.getName());
        }
        WCMapSelectLatLongActivity map = Robolectric.buildActivity(WCMapSelectLatLongActivity.class, started.intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        // The camera moves to the point at zoom 16 with no tilt or bearing, so the select button
        // marks that centre.
        map.aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 16, 0, 0)));
        click(map.findViewById(R.id.map_select_latlong_btn_select));
        assertEquals("当前选中的位置", map.aMap.getMapScreenMarkers().get(0).getTitle());
        click(map.findViewById(R.id.nav_title_btn_right));
        assertTrue(map.isFinishing());
        // The picker's result is handed back to the create screen by hand; without this the create
        // screen never learns the point.
        shadowOf(create).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** Adds a photo through the create screen's 相册 choice, answering the gallery with a picture. */
    private static void addGalleryPhoto(DealCreateActivity create) throws Exception {
        Uri picture = galleryPicture(create);
        click(create.findViewById(R.id.deal_create_choosephoto_module_relativelayout_pick));
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("添加照片", shadowOf(source).getTitle());
        // Item 1 of the photo-source dialog is the gallery, which starts a pick intent; it is
        // answered with RESULT_OK and the prepared picture's Uri.
        shadowOf(source).clickOnItem(1);
        ShadowActivity.IntentForResult started = startedForResult(create, null);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** Ends the user's sessions, as a password reset on another device does. */
    private void endSessions(String phone) throws Exception {
        Bundle params = new Bundle();
        params.putString("phone", phone);
        // Kind "2" requests the code for a password reset; the code is read back from the test
        // server, and the reset with it makes the old session invalid.
        params.putString("kind", "2");
        HttpUtils.doPost("site/generateSecurityCodeApi", params);
        params.putString("code", server.lastSecurityCode(phone));
        params.putString("newPwd", "secret2");
        JSONObject answer = new JSONObject(HttpUtils.doPost("user/resetPwdApi", params));
        assertEquals(answer.toString(), 0, answer.getInt("state"));
    }

    /** The page of a view pager that is on screen. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one on screen; with
            // none matching the test fails.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The map of a map screen (its field of the given name): what the map view shows. */
    private static AMap mapOf(Activity screen, String field) {
        try {
            // The map lives in a private field whose name differs between screens, so it is read
            // by reflection; reflection failures are turned into assertion errors so callers need
            // not declare them.
            Field map = screen.getClass().getDeclaredField(field);
            map.setAccessible(true);
            return (AMap) map.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void assertLoginAsked() {
        // The latest dialog must be showing with the login message; it is dismissed so the next
        // step of the test starts without it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您还没有登录，请先登录", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }
}
