/*
 * Supplies the three fragments of the yellow-page pager in order: home, favorites and my posts.
 * These indices match the tabs that YellowPageChangeListener checks.
 */
package com.lanlaren.huairen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class YellowPageAdapter extends FragmentPagerAdapter {

    public YellowPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null; getCount keeps the pager from requesting them.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new YellowPageHomeActivity();
                break;
            case 1:
                fragment = new YellowPageMyFavoriteActivity();
                break;
            case 2:
                fragment = new YellowPageMyPublishActivity();
                break;
        }
        return fragment;
    }
}
