/*
 * Closes the host activity of the publish screen on click, ignoring any click for which
 * FastClickUtils.isFastClick reports true.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.FastClickUtils;

class DealMyPublishClickListener implements View.OnClickListener
{

	final DealMyPublishActivity activity;

	DealMyPublishClickListener(DealMyPublishActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public void onClick(View v) {
		if(FastClickUtils.isFastClick()) {
			return;
		}
		activity.getActivity().finish();
	}
}
