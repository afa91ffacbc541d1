/*
 * Runnable that moves the home banner pager forward one page and reposts itself on the activity's
 * handler.
 */
package com.lanlaren.huairen;

import app.model.HomeConfig;

class HomeBannerAutoScrollTask implements Runnable {
    final YellowPageHomeActivity activity;

    HomeBannerAutoScrollTask(YellowPageHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Rescheduling first keeps the loop alive even when the page change below throws,
            // since the exception is swallowed.
            activity.handler.postDelayed(this, activity.autoScrollInterval);
            if (HomeConfig.getInstance().hasHeaderBanners()) {
                int count = HomeConfig.getInstance().getHeaderBanners().size();
                // Wraps to the first page: with 4 banners, current item 3 moves to (3+1)%4 = 0.
                int position = (activity.bannerPager.getCurrentItem() + 1) % count;
                activity.bannerPager.setCurrentItem(position, true);
            }
        } catch (Exception e) {
        }
    }
}
