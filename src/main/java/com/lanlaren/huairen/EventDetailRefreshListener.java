/*
 * Reloads the event on the detail screen, by calling loadEvent, whenever its pull-to-refresh
 * scroll view is pulled.
 */
package com.lanlaren.huairen;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class EventDetailRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView>
{

	final EventDetailActivity activity;

	EventDetailRefreshListener(EventDetailActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		activity.loadEvent();
	}
}
