/*
 * Pager listener that reacts only to page selection. It stores the selected position on the
 * activity and rewrites the page indicator text; scroll callbacks are left empty.
 */
package com.lanlaren.huairen.activity.base;

import android.support.v4.view.ViewPager;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
	final ImagePagerActivity imagePagerActivity;

	ImagePageChangeListener(ImagePagerActivity imagePagerActivity) {
		this.imagePagerActivity = imagePagerActivity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		imagePagerActivity.currentPosition = position;
		// Position is zero-based and the text is one-based. For example, position 0 with
		// imageCount 5 shows "1 / 5".
		imagePagerActivity.pageIndicator.setText(new StringBuilder().append(
				imagePagerActivity.currentPosition + 1).append(" / ").append(
				imagePagerActivity.imageCount).toString());
	}

}
