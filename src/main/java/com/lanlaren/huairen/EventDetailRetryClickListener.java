/*
 * Retry button handler for the no-network state: it hides that layout, shows the scroll view and
 * puts the scroll view into its refreshing state.
 */
package com.lanlaren.huairen;

import android.view.View;

class EventDetailRetryClickListener implements View.OnClickListener {


	final EventDetailActivity activity;

	EventDetailRetryClickListener(EventDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.noNetLayout.setVisibility(View.GONE);
		activity.scrollView.setVisibility(View.VISIBLE);
		// The scroll view is made visible before setRefreshing, so the refresh appears on screen.
		activity.scrollView.setRefreshing();
	}
}
