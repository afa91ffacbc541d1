/*
 * Reacts only to page selection; scroll and scroll-state events are ignored.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

/**
 * Keeps the photo index label ("2/5") in step with the page shown in the photo pager.
 */
class DealDetailPageChangeListener implements ViewPager.OnPageChangeListener {

    final DealDetailActivity activity;

    DealDetailPageChangeListener(DealDetailActivity activity) {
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
        // The index must be stored before updatePhotoIndex runs, since that method reads the
        // activity's current index. In the reverse order the label would show the previous page.
        activity.currentPhotoIndex = position;
        activity.updatePhotoIndex();
    }
}
