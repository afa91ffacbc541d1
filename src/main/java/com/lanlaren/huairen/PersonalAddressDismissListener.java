/*
 * When the area picker popup closes, copies the selection from AppHelper's shared pageSize and
 * pageIndex into the activity and shows the area's full name.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;
import app.model.AreaCache;
import app.util.AppHelper;

class PersonalAddressDismissListener implements PopupWindow.OnDismissListener {

	final WCPersonalUpdateActivity activity;

	public void onDismiss() {
		// Both values must be non-negative: 3 and 5 select parent 3 and area 5, while any negative
		// value leaves the old selection and text unchanged.
		if (AppHelper.getInstance().pageSize >= 0
				&& AppHelper.getInstance().pageIndex >= 0) {
			activity.selectedAreaParentIndex = AppHelper.getInstance().pageSize;
			activity.selectedAreaIndex = AppHelper.getInstance().pageIndex;
			activity.areaEdit.setText(AreaCache.getInstance().getFullName(activity.selectedAreaParentIndex, activity.selectedAreaIndex));
		}
	}

	PersonalAddressDismissListener(WCPersonalUpdateActivity activity) {
		this.activity = activity;
	}
}
