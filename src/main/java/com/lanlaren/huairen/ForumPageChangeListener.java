/*
 * Keeps the forum tab buttons in step with the pager: selecting page 0, 1 or 2 checks the bbs,
 * favorite or my-post tab. The scroll callbacks do nothing.
 */
package com.lanlaren.huairen;

import android.support.v4.view.ViewPager;

class ForumPageChangeListener implements ViewPager.OnPageChangeListener
{

	final ForumActivity activity;

	ForumPageChangeListener(ForumActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onPageSelected(int position) {
		// Any other page checks no tab; ForumPagerAdapter reports exactly three pages.
		switch (position) {
		case 0:
			activity.bbsTab.setChecked(true);
			break;
		case 1:
			activity.favoriteTab.setChecked(true);
			break;
		case 2:
			activity.myPostTab.setChecked(true);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
}
