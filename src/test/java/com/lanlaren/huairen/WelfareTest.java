/*
 * Drives the welfare screens from end to end against the test server. Each test builds a fresh
 * main screen, taps a menu position to reach an offer list, and then follows the activities each
 * screen starts: offer, orders, buyers and evaluations. Users are created, given points and made
 * to reserve through direct posts to the server's APIs. UserSession keeps whoever signed up last,
 * so the order of the signUp, checkIn and reserve calls decides who owns each order and who is
 * acting on screen. Dialogs are always read and pressed through the latest AlertDialog, and
 * asynchronous loads are awaited with waitUntil before any assertion.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import app.model.User2;
import app.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Welfare offers: the flash-sale and group-buy lists of the main menu, an offer and
 * reserving it, the user's orders with their consume codes, the buyers and the evaluations. The
 * data file's flash sale (offer 1) is running and needs 5 points, one check-in's worth; its
 * group buy (offer 2) starts a day after the server.
 */
public class WelfareTest extends AppTestCase {

    /**
     * Positions in the main menu grid, passed to performItemClick by openSection; the titles
     * asserted for each list show that 8 leads to the flash sales and 9 to the group buys.
     */
    private static final int FLASH_SALE = 8;
    private static final int GROUP_BUY = 9;

    /**
     * Runs before every test, so each one starts signed out; a test that needs a user signs one
     * up, and that user then stays in the session.
     */
    @Before
    public void signedOut() {
        UserSession.logout();
    }

    // ---- jobs

    /** Job 1 and the offer of job 2: a running flash sale counts down to its end, an upcoming group buy to its start. */
    @Test
    public void eachMenuEntryListsItsOffersAndARowOpensTheOfferWithItsCountdown() {
        // The list loads asynchronously after the menu tap, which is why the code waits for its
        // one row before reading it.
        WelfareActivity flash = openSection(FLASH_SALE);
        assertEquals("0元抢购", text(flash, R.id.nav_title_title_text));
        assertEquals("我的抢购", text(flash, R.id.nav_title_btn_right));
        PullToRefreshListView offers = listOf(flash, R.id.welfare_pulltorefresh_listview);
        waitUntil(() -> rows(offers) == 1);
        assertEquals("0元抢电影票两张", text(row(offers, 0), R.id.listview_welfare_0yuansales_textview_title));

        WelfareDetailActivity running = openOffer(flash);
        assertEquals("云中影城", text(running, R.id.welfare_detail_module_shop_tv_title));
        assertEquals("0人已抢购 (总量:20份)", text(running, R.id.welfare_detail_tv_totalnumber));
        assertEquals("每人限抢一次", text(running, R.id.welfare_detail_module_buy_notes_tv_content));
        // The flash sale is running, so the tip counts down to its end; the remaining time is more
        // than one day and less than two, so it begins with 1天.
        assertTrue(text(running, R.id.welfare_detail_bottom_bar_tv_endtimetip).startsWith("距抢购结束还有 1天"));
        Button grab = (Button) running.findViewById(R.id.welfare_detail_bottom_bar_btn_reserve);
        assertEquals("立即抢购", grab.getText().toString());
        assertTrue(grab.isEnabled());
        // Sharing starts a chooser whose wrapped EXTRA_INTENT carries the notes text plus the
        // offer's page under the test server's base URL, built from welfare id 1.
        click(running.findViewById(R.id.welfare_detail_bottom_bar_ib_share));
        Intent share = shadowOf(running).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("到店出示消费码即可领取。 " + server.baseUrl() + "page/welfare/1", share.getStringExtra(Intent.EXTRA_TEXT));
        // The phone icon opens a list dialog titled for booking, whose first item is the shop's
        // number.
        click(running.findViewById(R.id.welfare_detail_module_shop_iv_tel));
        assertEquals("电话预约、咨询", dialogTitle());
        assertEquals("13800000011", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]));

        WelfareActivity group = openSection(GROUP_BUY);
        assertEquals("火爆团购", text(group, R.id.nav_title_title_text));
        PullToRefreshListView groupOffers = listOf(group, R.id.welfare_pulltorefresh_listview);
        waitUntil(() -> rows(groupOffers) == 1);
        assertEquals("火锅双人套餐团购", text(row(groupOffers, 0), R.id.listview_welfare_tuangou_textview_title));

        WelfareDetailActivity upcoming = openOffer(group);
        // The price line shows the deepest discount among the tiers listed below it, 7折 from the
        // 50-portion tier.
        assertEquals("在怀仁价:最低7折", text(upcoming, R.id.welfare_detail_tv_price));
        assertEquals("满10份: 9折\n满20份: 8折\n满50份: 7折",
                text(upcoming, R.id.welfare_detail_tv_pricedescription_fortuangou));
        // The group buy has not started yet, so the tip counts toward its start and the button
        // stays disabled with 即将开始.
        assertTrue(text(upcoming, R.id.welfare_detail_bottom_bar_tv_endtimetip).startsWith("距团购开始还有 "));
        Button join = (Button) upcoming.findViewById(R.id.welfare_detail_bottom_bar_btn_reserve);
        assertEquals("即将开始", join.getText().toString());
        assertFalse(join.isEnabled());

        // each opening counts one view
        assertEquals("2", text(openOffer(flash), R.id.welfare_detail_count_tv_viewcount));
    }

    /** Jobs 2 and 3: the confirmed reservation is in my orders; its QR image carries the code the shop consumes. */
    @Test
    public void reservingAnOfferPutsAnOrderWithItsConsumeCodeAsAQrImageInMyOrders() throws Exception {
        // Signing up logs alice in, and one check-in gives her exactly the 5 points the flash sale
        // costs, so the server's score check passes.
        signUp(server, "13800000001", "alice");
        checkIn();
        WelfareDetailActivity detail = openOffer(openSection(FLASH_SALE));

        // Reserving first asks for confirmation and shows the point cost; only the positive button
        // sends the request.
        click(detail.findViewById(R.id.welfare_detail_bottom_bar_btn_reserve));
        assertEquals("本次抢购需要5积分，确定抢购吗?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The request runs asynchronously: the code waits for the success dialog and then for the
        // count to reach 1, with alice in the first slot of the buyers module.
        waitUntil(() -> "抢购成功".equals(dialogTitle()));
        waitUntil(() -> "1人已抢购 (总量:20份)".equals(text(detail, R.id.welfare_detail_tv_totalnumber)));
        assertEquals("alice", text(detail, R.id.welfare_detail_module_users_1_textview_username));

        // The success dialog's positive button leads to my orders, which is started from the
        // detail screen.
        press(DialogInterface.BUTTON_POSITIVE);
        WelfareMyActivity mine = openStarted(detail);
        assertEquals("我的抢购", text(mine, R.id.nav_title_title_text));
        PullToRefreshListView orders = listOf(mine, R.id.welfare_my_pulltorefresh_listview);
        waitUntil(() -> rows(orders) == 1);
        assertEquals("0元抢电影票两张", text(row(orders, 0), R.id.listview_welfare_my_textview_title));
        assertEquals("未消费", text(row(orders, 0), R.id.listview_welfare_my_textview_status));

        tapRow(orders, 0);
        WelfareMyDetailActivity order = openStarted(mine);
        // The order detail loads through its pull-to-refresh view; fields read while it is still
        // refreshing would not yet hold the order.
        waitUntil(() -> !order.refreshScrollView.isRefreshing());
        assertEquals("未消费", text(order, R.id.welfare_my_detail_textview_status));
        String code = text(order, R.id.welfare_my_detail_qrcode_textview_code);
        // The code label is the prefix 消费码: followed by exactly eight digits.
        assertTrue(code.matches("消费码: \\d{8}"));
        // The evaluate entry stays hidden while the order is unconsumed.
        assertEquals(View.GONE, order.findViewById(R.id.welfare_my_detail_do_evaluate_linearlayout_main).getVisibility());

        // the shop's counter reads the QR image
        String scanned = scan((ImageView) order.findViewById(R.id.welfare_my_detail_qrcode_imageview_qrcode));
        // The decoded image holds the bare code, so adding the prefix must reproduce the label
        // exactly.
        assertEquals(code, "消费码: " + scanned);
        // Consuming the code on the server, as the shop would, makes the reloaded screen show 待评价,
        // hide the QR block and show the evaluate entry.
        assertTrue(server.consume(scanned));
        refresh(order.refreshScrollView);
        assertEquals("待评价", text(order, R.id.welfare_my_detail_textview_status));
        assertEquals(View.GONE, order.findViewById(R.id.welfare_my_detail_qrcode_linearlayout_main).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.welfare_my_detail_do_evaluate_linearlayout_main).getVisibility());
    }

    /** Job 4. */
    @Test
    public void theBuyersListShowsWhoTookTheOfferNewestFirstAndARowOpensTheirPage() throws Exception {
        // Two users buy through the API, bob after alice; signing out afterwards shows the offer
        // to a visitor, who still sees the buyers.
        buy("13800000001", "alice");
        buy("13800000002", "bob");
        UserSession.logout();

        WelfareDetailActivity detail = openOffer(openSection(FLASH_SALE));
        assertEquals("已抢用户", text(detail, R.id.welfare_detail_module_users_tv_module_title));
        // Newest first: bob bought last and so fills slot 1, with alice in slot 2.
        assertEquals("bob", text(detail, R.id.welfare_detail_module_users_1_textview_username));
        assertEquals("alice", text(detail, R.id.welfare_detail_module_users_2_textview_username));

        click(detail.findViewById(R.id.welfare_detail_module_users_linearlayout_main));
        WelfarePurchasedUsersActivity buyers = openStarted(detail);
        assertEquals("已抢用户", text(buyers, R.id.nav_title_title_text));
        PullToRefreshListView list = listOf(buyers, R.id.welfare_purchased_users_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 2);
        assertEquals("bob", text(row(list, 0), R.id.listview_welfare_purchased_user_item_textview_user_name));
        assertEquals("alice", text(row(list, 1), R.id.listview_welfare_purchased_user_item_textview_user_name));

        // The second row is alice's; her home page is reached through the username extra, and only
        // the started intent is checked.
        tapRow(list, 1);
        Intent home = shadowOf(buyers).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("alice", home.getStringExtra("username"));
    }

    /** Job 5: an empty evaluation is refused by the screen; a written one closes the order and can be replied to. */
    @Test
    public void aConsumedOrderIsEvaluatedAndTheEvaluationIsRepliedTo() throws Exception {
        // buy returns the consume code, and consuming it at once leaves the order waiting for
        // evaluation; alice is still signed in from buy.
        assertTrue(server.consume(buy("13800000001", "alice")));

        WelfareActivity flash = openSection(FLASH_SALE);
        // The right title button opens my orders for the signed-in user.
        click(flash.findViewById(R.id.nav_title_btn_right));
        WelfareMyActivity mine = openStarted(flash);
        PullToRefreshListView orders = listOf(mine, R.id.welfare_my_pulltorefresh_listview);
        waitUntil(() -> rows(orders) == 1);
        assertEquals("待评价", text(row(orders, 0), R.id.listview_welfare_my_textview_status));
        tapRow(orders, 0);
        WelfareMyDetailActivity order = openStarted(mine);
        waitUntil(() -> !order.refreshScrollView.isRefreshing());
        assertEquals(View.GONE, order.findViewById(R.id.welfare_my_detail_qrcode_linearlayout_main).getVisibility());

        click(order.findViewById(R.id.welfare_my_detail_do_evaluate_linearlayout_main));
        WelfareEvaluateCreateActivity evaluate = openStarted(order);
        assertEquals("评价", text(evaluate, R.id.nav_title_title_text));
        // Sending with an empty text is refused on the screen with a toast.
        click(evaluate.findViewById(R.id.evaluate_create_btn_do));
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        ((RatingBar) evaluate.findViewById(R.id.evaluate_create_ratingbar)).setRating(4);
        // The score shown is twice the rating: 4 stars read 8分.
        assertEquals("8分", text(evaluate, R.id.evaluate_create_tv_score));
        // send hands the create screen's result back to the order screen, which then reloads until
        // it shows 已消费.
        send(order, evaluate, "电影很好看", "评价成功");
        waitUntil(() -> "已消费".equals(text(order, R.id.welfare_my_detail_textview_status)));
        assertEquals(View.GONE, order.findViewById(R.id.welfare_my_detail_do_evaluate_linearlayout_main).getVisibility());

        click(order.findViewById(R.id.welfare_my_detail_linearlayout_welfare));
        // The order links back to its offer; loaded waits for the offer and checks that the title
        // matches the loaded model.
        WelfareDetailActivity detail = loaded(openStarted(order));
        // The title counts the evaluations, here alice's one.
        assertEquals("评价 (1)", text(detail, R.id.welfare_detail_module_evaluate_tv_title));
        click(detail.findViewById(R.id.welfare_detail_module_evaluate_linearlayout_main));
        WelfareEvaluateAllActivity all = openStarted(detail);
        PullToRefreshListView evaluations = listOf(all, R.id.evaluate_all_pulltorefresh_listview);
        waitUntil(() -> rows(evaluations) == 1);
        assertEquals("alice", text(row(evaluations, 0), R.id.evaluate_all_item_tv_user_name));
        assertEquals("电影很好看", text(row(evaluations, 0), R.id.evaluate_all_item_tv_content));

        tapRow(evaluations, 0);
        WelfareEvaluateReplyListActivity replies = openStarted(all);
        PullToRefreshListView replyList = listOf(replies, R.id.welfare_evaluate_reply_list_pulltorefresh_listview);
        // The new evaluation has no replies yet, so the list finishes refreshing with no rows.
        waitUntil(() -> !replyList.isRefreshing());
        assertEquals(0, rows(replyList));
        click(replies.findViewById(R.id.welfare_evaluate_reply_list_btn_do_create_reply));
        WelfareEvaluateCreateActivity reply = openStarted(replies);
        assertEquals("回复评价", text(reply, R.id.nav_title_title_text));
        // The reply's result is handed to the reply list, which reloads until the reply appears as
        // its only row.
        send(replies, reply, "谢谢推荐", "回复成功");
        waitUntil(() -> rows(replyList) == 1);
        assertEquals("谢谢推荐", text(row(replyList, 0), R.id.listview_welfare_evaluate_reply_textview_content));
    }

    // ---- rules and error paths

    /** My orders and reserving ask for a login; the server refuses a user short of the score, with its message. */
    @Test
    public void reservingNeedsALoginAndTheScoreTheOfferAsksFor() throws Exception {
        // While signed out, the my-orders button shows a login prompt instead of starting an
        // activity.
        WelfareActivity flash = openSection(FLASH_SALE);
        click(flash.findViewById(R.id.nav_title_btn_right));
        assertEquals("您还没有登录，请先登录", dialogMessage());
        assertNull(shadowOf(flash).getNextStartedActivity());

        WelfareDetailActivity detail = openOffer(flash);
        click(detail.findViewById(R.id.welfare_detail_bottom_bar_btn_reserve));
        assertEquals("您还没有登录，请先登录", dialogMessage());

        // alice has signed up but not checked in, so she holds 0 points; the server refuses, and
        // the dialog shows its message with the cost 5 and her 0.
        signUp(server, "13800000001", "alice");
        click(detail.findViewById(R.id.welfare_detail_bottom_bar_btn_reserve));
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "积分不足，本次抢购需要5积分，您现在有0积分".equals(dialogMessage()));
        assertEquals("温馨提示", dialogTitle());
        // After a reload the count is still 0, so the refused attempt took no stock.
        refresh(detail.refreshScrollView);
        assertEquals("0人已抢购 (总量:20份)", text(detail, R.id.welfare_detail_tv_totalnumber));
    }

    /** The stock runs out while the offer is on screen: the server refuses with its message; 20 buyers come as 10 and 10. */
    @Test
    public void theLastOneGoesToWhoeverIsFirstAndTheBuyersListPagesToItsEnd() throws Exception {
        // Nineteen buyers, with phones 13800000101 to 13800000119 from the %02d suffix, leave one
        // of the 20 portions.
        for (int i = 1; i <= 19; i++) {
            buy(String.format("138000001%02d", i), "buyer" + i);
        }
        // late signs up and checks in before the last portion goes, so the refusal below can only
        // come from stock, not from score or login.
        User2 late = checkedIn("13800000200", "late");
        WelfareDetailActivity detail = openOffer(openSection(FLASH_SALE));
        assertEquals("19人已抢购 (总量:20份)", text(detail, R.id.welfare_detail_tv_totalnumber));

        // buyer20 takes the last portion while late's screen still shows 19; buy leaves buyer20
        // signed in, so late is put back in the session before pressing.
        buy("13800000120", "buyer20");
        UserSession.getInstance().setUser(late);
        click(detail.findViewById(R.id.welfare_detail_bottom_bar_btn_reserve));
        press(DialogInterface.BUTTON_POSITIVE);
        // The server refuses the sold-out reservation, and its message is shown as the dialog
        // message.
        waitUntil(() -> "已经被抢光了".equals(dialogMessage()));
        refresh(detail.refreshScrollView);
        assertEquals("20人已抢购 (总量:20份)", text(detail, R.id.welfare_detail_tv_totalnumber));
        // After the reload the reserve button reads 已抢光 and is disabled.
        assertEquals("已抢光", text(detail, R.id.welfare_detail_bottom_bar_btn_reserve));
        assertFalse(detail.findViewById(R.id.welfare_detail_bottom_bar_btn_reserve).isEnabled());

        click(detail.findViewById(R.id.welfare_detail_module_users_linearlayout_main));
        WelfarePurchasedUsersActivity buyers = openStarted(detail);
        PullToRefreshListView list = listOf(buyers, R.id.welfare_purchased_users_pulltorefresh_listview);
        // The buyers list loads 10 per page; Mode.BOTH lets the user pull from the end for the
        // next page.
        waitUntil(() -> rows(list) == 10);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        scrollToEnd(list);
        // After the second page the list holds all 20, oldest last, so buyer1 is row 19; pulling
        // from the end is then turned off, since nothing remains.
        waitUntil(() -> rows(list) == 20);
        assertEquals("buyer1", text(row(list, 19), R.id.listview_welfare_purchased_user_item_textview_user_name));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    // ---- helpers

    /** Registers a user, who is then the one logged in, and checks in once for 5 points. */
    private User2 checkedIn(String phone, String name) throws Exception {
        // signUp leaves the new user in UserSession, so the check-in counts for that user and the
        // session's user is what gets returned.
        signUp(server, phone, name);
        checkIn();
        return UserSession.getInstance().getUser();
    }

    private static void checkIn() throws Exception {
        // The check-in post carries an empty Bundle, with no parameters.
        post("checkin/checkInApi", new Bundle());
    }

    /** A new user who takes one of the flash sale; returns the order's consume code. */
    private String buy(String phone, String name) throws Exception {
        // Reserves flash sale 1 directly through the API, skipping the screens; the JSON reply's
        // data object holds the consume code, and the new user stays signed in.
        checkedIn(phone, name);
        Bundle params = new Bundle();
        params.putInt("welfareId", 1);
        return post("welfare/reserveApi", params).getJSONObject("data").getString("consumeCode");
    }

    /** Taps the main menu's entry at this position and opens the list it starts. */
    private static WelfareActivity openSection(int position) {
        // Each call builds a new MainActivity, so a menu tap never depends on an earlier screen;
        // the position also serves as the item id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = (GridView) main.findViewById(R.id.main_gridview_menu);
        allowClick();
        menu.performItemClick(null, position, position);
        return openStarted(main);
    }

    /** Opens the first offer of the list, waiting for it to load. */
    private static WelfareDetailActivity openOffer(WelfareActivity list) {
        // This always takes row 0, so it expects each list to hold its single offer.
        PullToRefreshListView offers = listOf(list, R.id.welfare_pulltorefresh_listview);
        waitUntil(() -> rows(offers) > 0);
        tapRow(offers, 0);
        return loaded(openStarted(list));
    }

    private static WelfareDetailActivity loaded(WelfareDetailActivity detail) {
        // The detail counts as loaded only when its welfare model is set and the refresh has
        // ended; the title check confirms that the screen shows that model.
        waitUntil(() -> detail.welfare != null && !detail.refreshScrollView.isRefreshing());
        assertEquals(detail.welfare.getTitle(), text(detail, R.id.welfare_detail_tv_title));
        return detail;
    }

    /** Pulls the screen down to reload it. */
    private static void refresh(PullToRefreshScrollView view) {
        // setRefreshing starts a reload in code, as a pull would, and the wait returns once it has
        // finished.
        view.setRefreshing();
        waitUntil(() -> !view.isRefreshing());
    }

    /** Reads the QR image as a scanner would. */
    private static String scan(ImageView image) throws Exception {
        // Copies the drawable's ARGB pixels row by row, with the stride equal to the width, then
        // binarizes them and decodes with ZXing's QR reader; decode throws when it finds no code,
        // which fails the test.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Writes the text, sends it, closes the success dialog and hands the result to the opener. */
    private static void send(Activity opener, WelfareEvaluateCreateActivity create, String content, String title) {
        ((EditText) create.findViewById(R.id.evaluate_create_et_content)).setText(content);
        // The send button is tapped after the text is set; an empty text would only bring the
        // toast.
        click(create.findViewById(R.id.evaluate_create_btn_do));
        waitUntil(() -> title.equals(dialogTitle()));
        // The success dialog's negative button closes it and finishes the create screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(create.isFinishing());
        // The create screen's result code and result intent are delivered to the opener through
        // receiveResult, with the create screen's own intent as the request.
        shadowOf(opener).receiveResult(create.getIntent(), shadowOf(create).getResultCode(),
                shadowOf(create).getResultIntent());
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown, so checks such as "x".equals(dialogTitle())
        // simply stay false while waiting.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Same as dialogTitle, but reads the message text, again null when no dialog exists.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button of the dialog showing now. */
    private static void press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserting that the button exists first makes a press on a dialog without that button
        // fail with a clear assertion.
        assertNotNull(dialog.getButton(which));
        dialog.getButton(which).performClick();
        waitUntil(() -> true);
    }
}
