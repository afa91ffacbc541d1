/*
 * Keeps the banner page indicator in step with the pager; only page selection is handled.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

class MainBannerPageChangeListener implements ViewPager.OnPageChangeListener {

    MainBannerPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        if (this.activity.banners.size() > 0) {
            // The pager position can exceed the banner count, so it is folded back: position 7
            // with 3 banners lights indicator 1. The size check above prevents a modulo by zero.
            position = position % this.activity.banners.size();
            this.activity.pageIndicator.setCurrentPage(position);
        }
    }
}
