/*
 * Click handler that dismisses the forum detail screen's popupWindow.
 */
package com.lanlaren.huairen;

import android.view.View;

class ForumDetailDismissListener implements View.OnClickListener
{

	final ForumDetailActivity activity;

	ForumDetailDismissListener(ForumDetailActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
	}
}
