/*
 * Mirrors the pager's selected page into the activity: each selection stores the new position in
 * currentPhotoIndex before asking the activity to refresh its photo index. Scroll-state and
 * scroll-offset callbacks are left empty.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

/**
 * Keeps the photo index label ("2/5") of the item editor in step with the page shown.
 */
class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {

    final ShopItemCreateActivity activity;

    PhotoPageChangeListener(ShopItemCreateActivity activity) {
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
        activity.currentPhotoIndex = position;
        activity.refreshPhotoIndex();
    }
}
