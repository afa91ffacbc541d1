/*
 * Loads the next page of event members when the last row becomes visible, but only while
 * memberList reports more, so reaching the end sends no further requests.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubEventMembersLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final ClubEventMembersActivity activity;

    ClubEventMembersLoadMoreListener(ClubEventMembersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.memberList.hasMore()) {
            activity.loadMore();
        }
    }

}
