/*
 * Supplies the three fragments of a deal screen, all built for the same deal kind:
 * DealHomeActivity at position 0, DealMyFavoriteActivity at 1 and DealMyPublishActivity at 2.
 */
package com.lanlaren.huairen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.model.UserSession;

public class DealPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed at construction and passed to every fragment this adapter creates.
     */
    private int dealKind = 0;

    public DealPagerAdapter(FragmentManager fm, int kind) {
        super(fm);
        dealKind = kind;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new DealHomeActivity(dealKind);
                break;
            case 1:
                fragment = new DealMyFavoriteActivity(dealKind);
                break;
            case 2:
                // When no user is logged in, user id 0 is passed; otherwise the session user's id.
                int user_id = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUser().getId() : 0;
                fragment = new DealMyPublishActivity(dealKind, user_id);
                break;
            default:
                break;
        }

        // Positions outside 0 to 2 return null; the count of 3 keeps the pager from asking for
        // them.
        return fragment;
    }
}
