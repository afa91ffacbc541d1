/*
 * Supplies the two pages of the club pager: position 0 builds a new ClubHomeActivity fragment and
 * position 1 a new ClubMyActivity fragment.
 */
package com.lanlaren.huairen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ClubPagerAdapter extends FragmentPagerAdapter {

	public ClubPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 or 1 returns null; getCount keeps the pager inside that range.
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new ClubHomeActivity();
			break;
		case 1:
			fragment = new ClubMyActivity();
			break;
		}
		return fragment;
	}

}
