/*
 * Keeps the tab bar in step with the yellow-page pager. When a page is selected, the tab with the
 * same index is checked; the scroll callbacks are ignored.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

class YellowPageChangeListener implements ViewPager.OnPageChangeListener {
    final YellowPageActivity activity;

    YellowPageChangeListener(YellowPageActivity activity) {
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
        // The indices follow YellowPageAdapter: 0 is home, 1 favorites and 2 my posts. Any other
        // position leaves the tabs unchanged.
        switch (position) {
            case 0:
                activity.tabCommonPhone.setChecked(true);
                break;
            case 1:
                activity.tabFavorites.setChecked(true);
                break;
            case 2:
                activity.tabMyPosts.setChecked(true);
                break;
        }
    }
}
