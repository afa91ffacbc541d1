/*
 * Keeps the club screen's two tab buttons in step with its ViewPager, so that selecting a page
 * checks the matching tab. Scroll progress and scroll state changes are ignored.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

class ClubPageChangeListener implements ViewPager.OnPageChangeListener {

    final ClubActivity activity;

    ClubPageChangeListener(ClubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Only pages 0 and 1 map to a tab. Any other index leaves the checked tab as it was.
        switch (i) {
            case 0:
                activity.tab0.setChecked(true);
                break;
            case 1:
                activity.tab1.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
