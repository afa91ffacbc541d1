/*
 * Retry for a failed article load: hides the no-network layout and reloads the web view's current
 * page.
 */
package com.lanlaren.huairen;

import android.view.View;

class WCArticleDetailErrorRetryListener implements View.OnClickListener {
	final WCArticleDetailActivity activity;

	WCArticleDetailErrorRetryListener(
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
