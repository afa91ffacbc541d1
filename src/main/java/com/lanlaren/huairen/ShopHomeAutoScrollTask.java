/*
 * Self-repeating task that moves the banner pager on by one page every autoScrollDelay, wrapping
 * back to the first side banner after the last.
 */
package com.lanlaren.huairen;

import app.model.HomeConfig;

class ShopHomeAutoScrollTask implements Runnable {
    final ShopHomeActivity activity;

    ShopHomeAutoScrollTask(ShopHomeActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        try {
            // Reposting first keeps the loop going even if the paging below throws; with 3
            // banners, item 2 moves to (2+1)%3 = 0.
            activity.handler.postDelayed(this, activity.autoScrollDelay);

            if (HomeConfig.getInstance().hasSideBanners()) {
                int pos = (activity.bannerViewPager.getCurrentItem() + 1)
                        % HomeConfig.getInstance().getSideBanners().size();
                activity.bannerViewPager.setCurrentItem(pos, true);
            }
        } catch (Exception e) {
            // nothing to do
        }
    }
}
