/*
 * When the last article becomes visible, fetches the next page through loadNextPage, but only
 * while articleStore.hasPage is true.
 */
package com.lanlaren.huairen;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WCArticleListLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

	final WCArticleListActivity activity;
	
	WCArticleListLoadMoreListener(
			final WCArticleListActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onLastItemVisible() {
		if (activity.articleStore.hasPage()) {
			activity.loadNextPage();
		}
	}
	
}
