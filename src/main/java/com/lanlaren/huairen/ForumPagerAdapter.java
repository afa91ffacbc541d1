/*
 * Supplies the three forum pages, each as a new fragment: position 0 builds ForumHomeActivity, 1
 * ForumMyFavoriteActivity and 2 ForumMyPublishActivity.
 */
package com.lanlaren.huairen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ForumPagerAdapter extends FragmentPagerAdapter {

	public ForumPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 2 return null; getCount limits the pager to three pages.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ForumHomeActivity();
			break;	
		case 1:
			fragment = new ForumMyFavoriteActivity();
			break;

		case 2:
			fragment = new ForumMyPublishActivity();
			break;
		}
		return fragment;
	}

}
