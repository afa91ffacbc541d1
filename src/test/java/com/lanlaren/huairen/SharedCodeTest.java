package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;

import app.cache.BlacklistCache;
import app.cache.WelfareCache;
import app.model.Goods;
import app.model.HomeConfig;
import app.model.MenuItem;
import app.model.User2;
import app.model.UserSession;
import app.model.WeatherData;
import app.util.AppHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SharedCodeTest extends AppTestCase {

    /**
     * The parsers on each shape the server answers with: the user of a login, a curPage list
     * (welfare offers), a fromId list (the blacklist), the home configuration and the weather.
     */
    @Test
    public void parsersReadEachResponseShape() throws Exception {
        int blocked = signUp(server, "13900000011", "老李");
        int me = signUp(server, "13900000012", "小张");
        User2 user = UserSession.getInstance().getUser();
        assertEquals(me, user.getId());
        assertEquals("小张", user.getUsername());
        assertTrue(UserSession.getInstance().isLoggedIn());

        WelfareCache offers = new WelfareCache(1, 0);
        assertTrue(offers.updateFromJson(data(post("welfare/indexApi", "kind", 1))));
        Goods offer = offers.getItems().get(0);
        assertEquals(1, offers.getItems().size());
        assertEquals(1, offer.getId());
        assertEquals(1, offer.getKind());
        assertEquals("0元抢电影票两张", offer.getTitle());
        assertEquals(server.baseUrl() + "static/welfare/1.png", offer.getLogo());
        assertEquals(20, offer.getTotalCount());
        assertNotNull(offer.getOnLineTime());

        post("blacklist/createApi", "id", blocked);
        BlacklistCache blacklist = new BlacklistCache();
        assertTrue(blacklist.updateFromJson(data(post("blacklist/indexApi"))));
        assertEquals(1, blacklist.getItems().size());
        assertEquals(blocked, blacklist.getItems().get(0).getId());
        assertEquals("老李", blacklist.getItems().get(0).getUsername());

        assertTrue(HomeConfig.getInstance().updateFromJson(data(post("site/homeConfigApi"))));
        List<MenuItem> banners = HomeConfig.getInstance().getHeaderBanners();
        assertEquals(3, banners.size());
        assertEquals("在怀仁上线啦", banners.get(0).getTitle());
        assertEquals(7, banners.get(0).getTypeId());
        assertEquals(server.baseUrl() + "static/banner/home1.png", banners.get(0).getImageUrl());

        WeatherData weather = WeatherData.getInstance();
        assertEquals(1, weather.refresh());
        assertEquals(3, weather.getCurrent().getTemp());
        assertEquals(7, weather.getForecasts().size());
        assertEquals(6, weather.getForecasts().get(0).getHighTemp());
        assertEquals(-8, weather.getForecasts().get(0).getLowTemp());
        assertEquals(6, weather.getMaxTemp());
        assertEquals(-12, weather.getMinTemp());
    }

    /**
     * The envelope: 0 hands the answer on; 2 (login expired) gives null, says so and makes the
     * main screen offer the login; 15 (wrong password) gives null and says so; 1001 hands the
     * refusal on with its message.
     */
    @Test
    public void envelopeStatesReachTheApp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, JsonUtils.parseResponse(main, HttpUtils.doPost("site/homeConfigApi", new Bundle())).getInt("state"));

        assertNull(JsonUtils.parseResponse(main, HttpUtils.doPost("blacklist/indexApi", new Bundle())));
        assertEquals("登录超时", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您还没有登录，请先登录",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        signUp(server, "13900000013", "小王");
        Bundle login = new Bundle();
        login.putString("phone", "13900000013");
        login.putString("password", "wrong1");
        assertNull(JsonUtils.parseResponse(main, HttpUtils.doPost("user/loginApi", login)));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        Bundle empty = new Bundle();
        empty.putInt("type", 1);
        empty.putString("title", "标题");
        empty.putInt("categoryId", 2);
        empty.putString("content", "");
        JSONObject refused = JsonUtils.parseResponse(main, HttpUtils.doPost("forum/createApi", empty));
        assertEquals(1001, refused.getInt("state"));
        assertEquals("内容为1-3000个字", refused.getString("data"));
    }

    /**
     * The forum list offers pull-up while the server has another page, and stops at the last:
     * 11 posts come as 10 and 1.
     */
    @Test
    public void forumListPagingEndsAtTheLastPage() throws Exception {
        signUp(server, "13900000014", "小赵");
        for (int i = 1; i <= 11; i++) {
            Bundle params = new Bundle();
            params.putInt("type", 1);
            params.putString("title", "帖子" + i);
            params.putInt("categoryId", 2);
            params.putString("content", "内容" + i);
            assertEquals(0, new JSONObject(HttpUtils.doPost("forum/createApi", params)).getInt("state"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ForumActivity forum = openSection(main, 0);
        PullToRefreshListView list = (PullToRefreshListView) forum.findViewById(R.id.forum_home_pulltorefresh_listview);
        ListView rows = list.getRefreshableView();

        waitUntil(() -> postCount(rows) == 10);
        assertEquals("帖子11", text(rows, R.id.forum_home_textview_title));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // the user scrolls to the last row
        list.onScroll(rows, 0, rows.getCount(), rows.getCount());
        list.onScrollStateChanged(rows, 0);
        waitUntil(() -> postCount(rows) == 11);
        waitUntil(() -> !list.isRefreshing());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
    }

    /**
     * Levels go up at 50, 150, 300 … 5000 points, 10 at most; the base the user's page counts
     * towards is the next level's (8000 for the last); two levels share a colour.
     */
    @Test
    public void levelRules() {
        assertEquals(1, AppHelper.getLevelForScore(0));
        assertEquals(1, AppHelper.getLevelForScore(49));
        assertEquals(2, AppHelper.getLevelForScore(50));
        assertEquals(9, AppHelper.getLevelForScore(4999));
        assertEquals(10, AppHelper.getLevelForScore(5000));
        assertEquals(10, AppHelper.getLevelForScore(100000));

        assertEquals(50, AppHelper.getLevelBaseScore(0));
        assertEquals(150, AppHelper.getLevelBaseScore(50));
        assertEquals(8000, AppHelper.getLevelBaseScore(7999));
        assertEquals(9000, AppHelper.getLevelBaseScore(9000));

        assertEquals(R.color.forum_level1_green_color, AppHelper.getLevelColorRes(0));
        assertEquals(R.color.forum_level1_green_color, AppHelper.getLevelColorRes(149));
        assertEquals(R.color.forum_level2_blue_color, AppHelper.getLevelColorRes(150));
        assertEquals(R.color.forum_level5_red_color, AppHelper.getLevelColorRes(9000));
    }

    /**
     * The welfare list keeps what it loaded in its cache file; a cache made anew reads it back,
     * and the list opened again within 12 minutes shows it without asking the server.
     */
    @Test
    public void cacheIsSavedAndReadBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelfareActivity first = openSection(main, 8);
        waitUntil(() -> first.listData.getItems().size() == 1);
        waitUntil(() -> new WelfareCache(1, 0).getItems().size() == 1);

        WelfareCache restored = new WelfareCache(1, 0);
        assertEquals("0元抢电影票两张", restored.getItems().get(0).getTitle());
        assertEquals(first.listData.getUpdateTime(), restored.getUpdateTime());
        assertFalse(restored.hasCurPage());

        WelfareActivity again = openSection(main, 8);
        PullToRefreshListView list = (PullToRefreshListView) again.findViewById(R.id.welfare_pulltorefresh_listview);
        assertFalse(list.isRefreshing());
        assertEquals("0元抢电影票两张", text(list.getRefreshableView(), R.id.listview_welfare_0yuansales_textview_title));
    }

    private static int postCount(ListView rows) {
        return ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    private static JSONObject post(String path, Object... params) throws Exception {
        Bundle bundle = new Bundle();
        for (int i = 0; i < params.length; i += 2) {
            bundle.putString((String) params[i], String.valueOf(params[i + 1]));
        }
        return JsonUtils.parseResponse(RuntimeEnvironment.getApplication(), HttpUtils.doPost(path, bundle));
    }

    private static JSONObject data(JSONObject answer) throws Exception {
        assertEquals(answer.toString(), 0, answer.getInt("state"));
        return answer.getJSONObject("data");
    }
}
