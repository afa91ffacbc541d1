/*
 * Closes the article detail screen by finishing its activity when the bound view is clicked.
 */
package com.lanlaren.huairen;

import android.view.View;

class WCArticleDetailCloseListener implements View.OnClickListener {
	
	final WCArticleDetailActivity activity;

	WCArticleDetailCloseListener(
			final WCArticleDetailActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
	
}
