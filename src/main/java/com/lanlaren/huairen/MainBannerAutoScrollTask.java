/*
 * Self-rescheduling task that advances the home banner pager by one page every bannerInterval
 * milliseconds while banners exist and auto-scroll is enabled.
 */
package com.lanlaren.huairen;

import app.model.HomeConfig;

class MainBannerAutoScrollTask implements Runnable {

    MainBannerAutoScrollTask(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void run()
    {
        try {
            // The next run is scheduled first, so the cycle keeps going even when the page change
            // below throws and the exception is swallowed.
            this.activity.bannerView.postDelayed(this, this.activity.bannerInterval);
            if (HomeConfig.getInstance().hasHeaderBanners() && this.activity.autoScrollEnabled) {
                // The index wraps around: with 4 banners and page 3 shown, (3 + 1) % 4 = 0 returns
                // to the first banner.
                final int index = (this.activity.bannerPager.getCurrentItem() + 1)
                        % HomeConfig.getInstance().getHeaderBanners().size();
                this.activity.bannerPager.setCurrentItem(index, true);
            }
        }
        catch (Exception e) {}

    }

}
