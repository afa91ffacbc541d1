package com.lanlaren.huairen;

import android.view.View;

/**
 * The retry button shown when there is no network.
 */
class NoNetRetryListener implements View.OnClickListener {

	final ShopItemDetailActivity activity;

	NoNetRetryListener(ShopItemDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The scroll view must be visible again before setRefreshing(), or the reload runs behind the
		// no-network layout.
		activity.noNetLayout.setVisibility(View.GONE);
		activity.scrollView.setVisibility(View.VISIBLE);
		activity.scrollView.setRefreshing();
	}
}
