/*
 * Triggers loadMore on the waiting-member screen when the last visible row is reached, but only if
 * the members list says more entries remain, so no request goes past the end.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubEventWaitingForPassMemberLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final ClubEventWaitingForPassMemberActivity activity;

    ClubEventWaitingForPassMemberLoadMoreListener(ClubEventWaitingForPassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.members.hasMore()) {
            activity.loadMore();
        }
    }

}
