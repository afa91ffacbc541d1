/*
 * Writes the page a ViewPager settles on into the given activity and asks it to refresh its photo
 * index label. Scroll progress and scroll-state changes are ignored.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

/**
 * Keeps the photo index label ("2/5") of the sales detail in step with the page shown.
 */
class ShopSalesDetailPageChangeListener implements ViewPager.OnPageChangeListener {

    final ShopSalesDetailActivity activity;

    ShopSalesDetailPageChangeListener(ShopSalesDetailActivity activity) {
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
        // The index is stored on the activity before the label update runs, so curPageIndex
        // matches the selected page.
        activity.curPageIndex = position;
        activity.updatePhotoIndex();
    }
}
