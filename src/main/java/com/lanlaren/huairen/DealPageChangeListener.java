/*
 * Keeps the deal screen's three tab buttons checked in step with the ViewPager's selected page.
 * Scroll progress and scroll state changes are ignored.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

class DealPageChangeListener implements ViewPager.OnPageChangeListener {

    final DealActivity activity;

    DealPageChangeListener(DealActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Pages 0 to 2 check tabButton0 to tabButton2 in order. Any other index changes nothing.
        switch (i) {
            case 0:
                activity.tabButton0.setChecked(true);
                break;
            case 1:
                activity.tabButton1.setChecked(true);
                break;
            case 2:
                activity.tabButton2.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
