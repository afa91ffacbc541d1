/*
 * When the popup closes, applies a category index left in AppHelper's shared pageSize field. It
 * stores the index and shows that entry of the activity's categories; a negative value leaves the
 * category unchanged.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;

class ForumCreateDismissListener implements PopupWindow.OnDismissListener
{


	final ForumCreateActivity activity;

	ForumCreateDismissListener(ForumCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (AppHelper.getInstance().pageSize >= 0) {
			activity.categoryIndex = AppHelper.getInstance().pageSize;
			activity.categoryText.setText(activity.categories[activity.categoryIndex]);
		}
	}
}
