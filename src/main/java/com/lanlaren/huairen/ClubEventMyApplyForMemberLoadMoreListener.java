/*
 * Asks the apply-for screen to load more when the list's last row appears, guarded by
 * applyList.hasMore() so no request is made once the list reports no more entries.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ClubEventMyApplyForMemberLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final ClubEventMyApplyForMemberActivity activity;

    ClubEventMyApplyForMemberLoadMoreListener(ClubEventMyApplyForMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        if (activity.applyList.hasMore()) {
            activity.loadMore();
        }
    }

}
