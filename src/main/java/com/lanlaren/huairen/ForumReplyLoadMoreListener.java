/*
 * Loads the forum reply list's next page when the list's last row comes into view.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ForumReplyLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    ForumReplyLoadMoreListener(final ForumReplyActivity activity) {
        this.activity = activity;
    }

    final ForumReplyActivity activity;

    @Override
    public void onLastItemVisible()
    {
        // The next page is requested only while the pager reports more, so the final page triggers
        // nothing.
        if (this.activity.pager.hasPage()) {
            this.activity.loadNextPage();
        }
    }

}
