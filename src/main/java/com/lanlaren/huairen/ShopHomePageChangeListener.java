/*
 * Keeps the page indicator in step with the banner pager; only page selection is handled, and
 * scroll events are ignored.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

class ShopHomePageChangeListener implements ViewPager.OnPageChangeListener {
    final ShopHomeActivity activity;

    ShopHomePageChangeListener(ShopHomeActivity act) {
        activity = act;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Modulo maps pager position to a banner index, e.g. position 7 with 3 banners gives 1;
        // the size check avoids dividing by zero.
        if (activity.bannerViews.size() > 0) {
            int current = position % activity.bannerViews.size();
            activity.pageControl.setCurrentPage(current);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
