/*
 * Keeps the banner page indicator in step with the home banner pager. Only selection events
 * matter; the scroll callbacks do nothing.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

class HomeBannerPageChangeListener implements ViewPager.OnPageChangeListener {
    final YellowPageHomeActivity activity;

    HomeBannerPageChangeListener(YellowPageHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.bannerViews.size() > 0) {
            // Taking the position modulo the view count maps any pager position to a dot. For
            // example, position 7 with 3 views selects dot 1. The size check avoids dividing by
            // zero.
            position = position % activity.bannerViews.size();
            activity.pageControl.setCurrentPage(position);
        }
    }
}
