/*
 * Pull-to-refresh handler for the club scroll view: each pull calls requestClubInfo on
 * ClubBaseinfoActivity, and the pulled view itself is left alone.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubBaseinfoRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    final ClubBaseinfoActivity activity;

    ClubBaseinfoRefreshListener(ClubBaseinfoActivity act) {
        activity = act;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
        activity.requestClubInfo();
    }
}
