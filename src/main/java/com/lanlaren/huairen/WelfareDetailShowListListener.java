package com.lanlaren.huairen;

import android.view.View;

class WelfareDetailShowListListener implements View.OnClickListener {

	final WelfareDetailActivity welfareDetailActivity;

	WelfareDetailShowListListener(WelfareDetailActivity welfareDetailActivity) {
		this.welfareDetailActivity = welfareDetailActivity;
	}

	@Override
	public void onClick(View v) {
		// Swap the no-network layout back for the scroll view, then call setRefreshing() on it.
		welfareDetailActivity.noNetLayout.setVisibility(View.GONE);
		welfareDetailActivity.refreshScrollView.setVisibility(View.VISIBLE);
		welfareDetailActivity.refreshScrollView.setRefreshing();
	}

}
