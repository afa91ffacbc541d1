/*
 * Performs the same two steps as the error retry listener: hide noNetLayout, then reload the
 * article web view.
 */
package com.lanlaren.huairen;

import android.view.View;

class WCArticleDetailReloadListener implements View.OnClickListener {
	
	final WCArticleDetailActivity activity;

	WCArticleDetailReloadListener(
			final WCArticleDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.noNetLayout.setVisibility(View.GONE);
		activity.webView.reload();
	}
	
}
