/*
 * Pins the scoring rules of AppHelper's level methods, and checks that the welfare list's cache
 * survives being read back from its file and is used when the list is opened again.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.cache.WelfareCache;
import app.util.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SharedCodeTest extends AppTestCase {

    /**
     * Levels go up at 50, 150, 300 … 5000 points, 10 at most; the base the user's page counts
     * towards is the next level's (8000 for the last); two levels share a colour.
     */
    @Test
    public void levelRules() {
        // Level 1 covers scores 0 to 49 and 50 is the first threshold; 5000 and anything above it
        // stay at level 10, the cap.
        assertEquals(1, AppHelper.getLevelForScore(0));
        assertEquals(1, AppHelper.getLevelForScore(49));
        assertEquals(2, AppHelper.getLevelForScore(50));
        assertEquals(9, AppHelper.getLevelForScore(4999));
        assertEquals(10, AppHelper.getLevelForScore(5000));
        assertEquals(10, AppHelper.getLevelForScore(100000));

        // The base is the next threshold up: a score of 0 counts towards 50, 50 towards 150 and
        // 7999 towards 8000, while a score already past 8000 is its own base, as 9000 shows.
        assertEquals(50, AppHelper.getLevelBaseScore(0));
        assertEquals(150, AppHelper.getLevelBaseScore(50));
        assertEquals(8000, AppHelper.getLevelBaseScore(7999));
        assertEquals(9000, AppHelper.getLevelBaseScore(9000));

        // Levels 1 and 2 (scores 0 to 149) share green, and 150, the start of level 3, turns blue;
        // a level 10 score is red.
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
        // The main activity is carried through its whole start-up before a section is opened from
        // it, and the same instance is reused for the second visit.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelfareActivity first = openSection(main, 8);
        // The list fills asynchronously, so the test waits for its one row first, then waits again
        // until a freshly made WelfareCache reads that row back from the file.
        waitUntil(() -> first.listData.getItems().size() == 1);
        waitUntil(() -> new WelfareCache(1, 0).getItems().size() == 1);

        WelfareCache restored = new WelfareCache(1, 0);
        assertEquals("0元抢电影票两张", restored.getItems().get(0).getTitle());
        assertEquals(first.listData.getUpdateTime(), restored.getUpdateTime());
        assertFalse(restored.hasCurPage());

        // Opening section 8 again must show the cached row with the list not refreshing, so no
        // server request was started for it.
        WelfareActivity again = openSection(main, 8);
        PullToRefreshListView list = (PullToRefreshListView) again.findViewById(R.id.welfare_pulltorefresh_listview);
        assertFalse(list.isRefreshing());
        assertEquals("0元抢电影票两张", text(list.getRefreshableView(), R.id.listview_welfare_0yuansales_textview_title));
    }
}
