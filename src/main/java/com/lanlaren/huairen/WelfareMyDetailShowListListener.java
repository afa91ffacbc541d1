package com.lanlaren.huairen;

import android.view.View;

class WelfareMyDetailShowListListener implements View.OnClickListener {

	final WelfareMyDetailActivity welfareMyDetailActivity;

	WelfareMyDetailShowListListener(WelfareMyDetailActivity welfareMyDetailActivity) {
		this.welfareMyDetailActivity = welfareMyDetailActivity;
	}

	@Override
	public void onClick(View v) {
		// Hide the no-network layout and show the scroll view again before calling setRefreshing() on it.
		welfareMyDetailActivity.noNetLayout.setVisibility(View.GONE);
		welfareMyDetailActivity.refreshScrollView.setVisibility(View.VISIBLE);
		welfareMyDetailActivity.refreshScrollView.setRefreshing();
	}

}
