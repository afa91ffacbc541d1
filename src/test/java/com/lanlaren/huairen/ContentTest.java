/*
 * Drives the app's content screens end to end under Robolectric against the test server. It covers
 * articles and their comment board, picture-and-text news, web pages opened from banners or
 * pushes, the image pager handing back the photo left open, and two screens nothing starts. Each
 * test begins signed out and walks on from the main screen by tapping grid items, banners or list
 * rows. It then builds the activity the previous screen started and waits for its asynchronous
 * load before asserting. Pushes are simulated by broadcasting a clicked-notification intent and
 * draining the main looper, and the started intent is then taken from the application shadow.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaren.huairen.activity.base.ImagePagerActivity;

import app.model.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Articles and their comments, picture-and-text news, web pages from banners and
 * pushes, and the full-screen image pager.
 */
public class ContentTest extends AppTestCase {

    /**
     * Logging out before every test stops a session from an earlier sign-up from changing what the
     * screens show or whether writing a comment asks for a login.
     */
    @Before
    public void signedOut() {
        UserSession.logout();
    }

    @Test
    public void articlesListTheNewestFirstAndAnArticleShowsItsPageAndCarriesItsComments() throws Exception {
        // openArticles returns only once the list has rows and has stopped refreshing, so the
        // counts below see the loaded page and not an empty adapter.
        WCArticleListActivity articles = openArticles(openMain());
        PullToRefreshListView list = (PullToRefreshListView) articles.findViewById(R.id.article_list_pulltorefresh_listview);
        assertEquals("热门文章", text(articles, R.id.nav_title_title_text));
        assertEquals(3, rows(list));
        assertEquals("冬季出行提醒", text(row(list, 0), R.id.listview_article_list_textview_title));
        assertEquals("在怀仁上线啦", text(row(list, 2), R.id.listview_article_list_textview_title));
        // all fit on one page, so pulling up is off
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // Index 2 is offset by the list's header views inside openArticle, so it picks the third
        // article row, never a header.
        WCArticleDetailActivity article = openArticle(articles, 2);
        assertEquals("在怀仁上线啦", text(article, R.id.nav_title_title_text));
        assertEquals("(0)", text(article, R.id.article_detail_bottom_textview_reply_count));
        WebView page = (WebView) article.findViewById(R.id.article_detail_webview);
        // The page URL ends in article id 1, the same id the comment board receives as objectId
        // below.
        assertEquals(server.baseUrl() + "page/article/1", shadowOf(page).getLastLoadedUrl());
        // Calling the registered WebViewClient directly simulates a failed load without any
        // network, so the reload view must appear from the client's error callback alone.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR", server.baseUrl() + "page/article/1");
        View reload = article.findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        assertEquals(View.VISIBLE, reload.getVisibility());
        click(reload);
        assertEquals(View.GONE, reload.getVisibility());

        // the comment board of the article; writing needs a login
        click(article.findViewById(R.id.article_detail_bottom_relativelayout_reply));
        // moduleId 10 and objectId 1 come from the article's intent and tie the board's comments
        // to this article.
        WCCommentListActivity board = openStarted(article);
        assertEquals(10, board.getIntent().getIntExtra("moduleId", 0));
        assertEquals(1, board.getIntent().getIntExtra("objectId", 0));
        // The board was opened signed out, and waiting on commentStore.loaded makes sure it has
        // finished loading before the create button is tapped.
        signUp(server, "13800000001", "reader");
        waitUntil(() -> board.commentStore.loaded);
        click(board.findViewById(R.id.comment_list_bottom_btn_do_create_comment));
        WCCommentCreateActivity create = openStarted(board);
        ((EditText) create.findViewById(R.id.comment_create_et_content)).setText("写得好");
        click(create.findViewById(R.id.comment_create_btn_do));
        // Posting is asynchronous, so the create screen finishing is the signal that the post
        // completed and the latest toast can be read.
        waitUntil(create::isFinishing);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());

        // the list, refreshed, counts the comment on the article
        list.setRefreshing();
        // Waiting for the refresh to end and for three rows again avoids reading the adapter
        // mid-refresh, and the reopened article then shows (1).
        waitUntil(() -> !list.isRefreshing() && rows(list) == 3);
        assertEquals("(1)", text(openArticle(articles, 2), R.id.article_detail_bottom_textview_reply_count));
    }

    @Test
    public void pictureAndTextNewsFromTheBannerOpensAPictureFullScreen() {
        PictureWordDetailActivity news = openBanner(openMain(), 1);
        ListView list = (ListView) news.findViewById(R.id.picture_word_detail_listview);
        // The news list fills asynchronously, so both entries are awaited before any row view is
        // built.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("信息详情", text(news, R.id.nav_title_title_text));
        // getView with a null convertView inflates a fresh row, so its picture can be clicked
        // without the list laying it out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("怀仁风光：冬日的城区", text(first, R.id.listview_picture_word_detail_textview_word));

        // a tap on the picture opens it alone in the pager, which gives back the page shown
        click(first.findViewById(R.id.listview_picture_word_detail_imageview_picture));
        ImagePagerActivity full = openStarted(news);
        // A single page and a hidden bottom bar show the pager received only the tapped picture.
        assertEquals(1, ((ViewPager) full.findViewById(R.id.image_pager_viewpager)).getAdapter().getCount());
        assertEquals(View.GONE, full.findViewById(R.id.image_pager_bottom_relativelayout).getVisibility());
        full.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        // The default of -1 keeps an absent extra from passing as page 0.
        assertEquals(0, shadowOf(full).getResultIntent().getIntExtra("curPageIndex", -1));
    }

    @Test
    public void newsThatTheServerDoesNotHaveShowsTheReloadViewAndBackGoesHomeAfterAPush() {
        Application app = RuntimeEnvironment.getApplication();
        push("{\"kind\":6,\"objectId\":9}");
        Intent next = shadowOf(app).getNextStartedActivity();
        // The receiver starts the screen from the application, so the intent is read from the
        // application shadow and the activity built from it by hand.
        PictureWordDetailActivity news = Robolectric.buildActivity(PictureWordDetailActivity.class, next).setup().get();
        View reload = news.findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        // The failure arrives asynchronously, so the reload view is awaited before the toast and
        // the hidden list are checked.
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, news.findViewById(R.id.picture_word_detail_listview).getVisibility());

        // opened from a notification, leaving it brings the main screen back
        news.onBackPressed();
        // Because the screen came from a notification, back starts MainActivity instead of only
        // finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWebPageFromABannerOrAPushShowsItsTitleAndReloadsAfterAnError() {
        WCWebViewActivity web = openBanner(openMain(), 0);
        assertEquals("在怀仁上线啦", text(web, R.id.nav_title_title_text));
        WebView page = (WebView) web.findViewById(R.id.webview_webview);
        assertEquals(server.baseUrl() + "page/article/1", shadowOf(page).getLastLoadedUrl());

        // a failed load shows the error view; a tap on it hides it and loads the page again
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR", server.baseUrl() + "page/article/1");
        View error = web.findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        assertEquals(View.VISIBLE, error.getVisibility());
        // Sampling the reload count first lets the check below hold however many reloads happened
        // before the tap.
        int reloads = shadowOf(page).getReloadInvocations();
        click(error);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(reloads + 1, shadowOf(page).getReloadInvocations());
        click(web.findViewById(R.id.nav_title_imagebtn_back));
        assertTrue(web.isFinishing());

        // a push of kind 7 without a title opens the page under the app's name
        push("{\"kind\":7,\"webUrl\":\"" + server.baseUrl() + "page/article/2\"}");
        // The cast selects the Application form of shadowOf, which holds the activities started by
        // the receiver.
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WCWebViewActivity pushed = Robolectric.buildActivity(WCWebViewActivity.class, next).setup().get();
        // The expected title equals the title extra that push always sends, since the content
        // itself carries none.
        assertEquals("在怀仁", text(pushed, R.id.nav_title_title_text));
        assertEquals(server.baseUrl() + "page/article/2",
                shadowOf((WebView) pushed.findViewById(R.id.webview_webview)).getLastLoadedUrl());
    }

    @Test
    public void theImagePagerGivesTheShopsPageThePhotoLeftOpen() {
        MainActivity main = openMain();
        tapItem((GridView) main.findViewById(R.id.main_gridview_menu), 6);
        ShopHomeActivity home = openStarted(main);
        GridView categories = (GridView) home.findViewById(R.id.shop_home_gridview_menu);
        // Categories load after the shop home opens, so more than one is awaited before the second
        // is tapped.
        waitUntil(() -> categories.getAdapter().getCount() > 1);
        tapItem(categories, 1);
        ShopsListActivity shops = openStarted(home);
        PullToRefreshListView list = (PullToRefreshListView) shops.findViewById(R.id.shops_list_pulltorefresh_listview);
        waitUntil(() -> rows(list) == 1);
        // Adding the header count turns data position 0 into the list position of the first shop.
        tapItem(list.getRefreshableView(), list.getRefreshableView().getHeaderViewsCount());
        ShopDetailActivity detail = openStarted(shops);
        ViewPager photos = (ViewPager) detail.findViewById(R.id.shop_detail_viewpager_shop_photo);
        // Both an adapter and at least one page view must exist before a photo page can be
        // clicked.
        waitUntil(() -> photos.getAdapter() != null && photos.getChildCount() > 0);
        assertEquals(2, photos.getAdapter().getCount());

        // the pager opens on the photo tapped; the user moves to the other one
        click(photos.getChildAt(0));
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // The tapped index is read back and not assumed, so the checks hold whichever photo child
        // 0 shows.
        int tapped = started.intent.getIntExtra("com.lanlaren.huairen.Image_Position", -1);
        ImagePagerActivity full = Robolectric.buildActivity(ImagePagerActivity.class, started.intent).setup().get();
        // Positions are shown one-based: with tapped 0 the label reads 1 / 2, and moving to 1 - 0
        // = 1 gives 2 - 0 = 2, so 2 / 2; with tapped 1 it goes from 2 / 2 to 1 / 2.
        assertEquals((tapped + 1) + " / 2", text(full, R.id.image_pager_bottom_tv_current_page));
        ((ViewPager) full.findViewById(R.id.image_pager_viewpager)).setCurrentItem(1 - tapped);
        assertEquals((2 - tapped) + " / 2", text(full, R.id.image_pager_bottom_tv_current_page));
        // a tap on the picture closes the pager like back does
        click(((ViewPager) full.findViewById(R.id.image_pager_viewpager)).getChildAt(0));
        assertTrue(full.isFinishing());
        // Robolectric does not pass the result back by itself, so the pager's code and intent are
        // handed to the detail screen, which must then move its own pager to the photo left open.
        shadowOf(detail).receiveResult(started.intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertEquals(1 - tapped, photos.getCurrentItem());
    }

    @Test
    public void theDeveloperScreensThatNothingStartsAreDeclaredAndOpen() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> screen : new Class<?>[] {ATestActivity.class, TransforActivity.class}) {
            // A non-null resolveActivity shows the screen is declared in the manifest, and the
            // class name serves as the failure message.
            assertTrue(screen.getName(), app.getPackageManager().resolveActivity(new Intent(app, screen), 0) != null);
        }
        // Focus is gained twice, so the strip is checked after repeated focus changes.
        ATestActivity gallery = Robolectric.buildActivity(ATestActivity.class).setup().windowFocusChanged(true)
                .windowFocusChanged(false).windowFocusChanged(true).get();
        // the gallery fills its strip with the numbers 1 to 12, twice, however often it gains focus
        LinearLayout strip = (LinearLayout) gallery.findViewById(R.id.linearLayout);
        // Twenty-four children are the numbers 1 to 12 twice, so the last, at index 23, reads 12.
        assertEquals(24, strip.getChildCount());
        assertEquals("12", ((TextView) strip.getChildAt(23)).getText().toString());
        // TransforActivity must come through setup without finishing itself.
        assertTrue(!Robolectric.buildActivity(TransforActivity.class).setup().get().isFinishing());
    }

    /** Main screen, 文章: the list once loaded. */
    private static WCArticleListActivity openArticles(MainActivity main) {
        tapItem((GridView) main.findViewById(R.id.main_gridview_menu), 11);
        WCArticleListActivity articles = openStarted(main);
        PullToRefreshListView list = (PullToRefreshListView) articles.findViewById(R.id.article_list_pulltorefresh_listview);
        // Waiting for rows and for the refresh to stop means callers see the first page fully
        // bound.
        waitUntil(() -> rows(list) > 0 && !list.isRefreshing());
        return articles;
    }

    private static WCArticleDetailActivity openArticle(WCArticleListActivity articles, int index) {
        ListView list = ((PullToRefreshListView) articles.findViewById(R.id.article_list_pulltorefresh_listview)).getRefreshableView();
        // Header views come before the data rows in the ListView, so index counts articles from
        // zero.
        tapItem(list, list.getHeaderViewsCount() + index);
        return openStarted(articles);
    }

    /** Taps a header banner of the main screen and opens what it starts. */
    private static <T extends Activity> T openBanner(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_banner_view_pager);
        // Banner pages appear only after the main screen loads its banners, so the child at index
        // must exist before the click.
        waitUntil(() -> pager.getChildCount() > index);
        click(pager.getChildAt(index));
        // The start may follow an asynchronous step after the click, so it is awaited before the
        // started activity is opened.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return openStarted(main);
    }

    /** A notification with the given custom content, clicked. */
    private static void push(String content) {
        // The intent carries the title and customContentString extras the push receiver reads.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICKED)
                .putExtra("title", "在怀仁").putExtra("customContentString", content));
        // Idling the main looper delivers the broadcast, so the receiver has started its activity
        // by the time push returns.
        ShadowLooper.idleMainLooper();
    }
}
