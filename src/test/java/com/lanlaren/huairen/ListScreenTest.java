/*
 * Opens the 0-yuan flash sale section from the main menu and checks the first row of its
 * pull-to-refresh list against the test server's data: the title, the count line and the
 * single-page mode. It then checks that the row's picture was fetched by the image loader.
 */
package com.lanlaren.huairen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListScreenTest extends AppTestCase {

    /**
     * The 0-yuan flash sale from the main menu starts loading through setRefreshing(); its row
     * shows the operator's offer, and the offer's picture comes through the image loader.
     */
    @Test
    public void flashSaleListShowsItsOffersWithTheirPictures() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu position 8 is the section whose screen is a WelfareActivity; any other screen would
        // fail the cast.
        WelfareActivity welfare = openSection(main, 8);
        PullToRefreshListView list = (PullToRefreshListView) welfare.findViewById(R.id.welfare_pulltorefresh_listview);
        ListView rows = list.getRefreshableView();

        // Rows exist only after the first load has answered, so the texts below are read after
        // this wait.
        waitUntil(() -> rows.findViewById(R.id.listview_welfare_0yuansales_textview_title) != null);
        assertEquals("0元抢购", text(welfare, R.id.nav_title_title_text));
        assertEquals("0元抢电影票两张", text(rows, R.id.listview_welfare_0yuansales_textview_title));
        assertEquals("0人已抢购 (总量:20份)", text(rows, R.id.listview_welfare_0yuansales_textview_totalnumber));
        // one page only: no pull-up for more
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // the row's listener clears the picture's tag once the image loader has shown it
        ImageView picture = (ImageView) rows.findViewById(R.id.listview_welfare_0yuansales_imageview_pic);
        String logo = server.baseUrl() + "static/welfare/1.png";
        // Waiting on the tag keeps the cache check below from running before the load has
        // finished.
        waitUntil(() -> "".equals(picture.getTag()));
        // The loader's memory-cache keys carry a size suffix after the image URI, so a prefix
        // match on the picture's address is used rather than an exact key.
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(key -> key.startsWith(logo)));
    }
}
