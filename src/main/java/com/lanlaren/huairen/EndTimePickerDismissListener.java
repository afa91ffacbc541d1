/*
 * When the end-time picker popup closes, copies the value left in AppHelper's shared mobile field
 * into the activity's end time and shows it in dot-date format.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;
import app.util.DateUtils;

class EndTimePickerDismissListener implements PopupWindow.OnDismissListener {

	final ShopItemCreateActivity activity;

	EndTimePickerDismissListener(ShopItemCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (AppHelper.getInstance().mobile != null) {
			activity.endTime = AppHelper.getInstance().mobile;
			activity.endTimeEdit
					.setText(DateUtils.toDotDate(activity.endTime));
			// The shared field is cleared after use, so a later dismissal does not apply the same
			// value again; while the field is null, a dismissal changes nothing.
			AppHelper.getInstance().mobile = null;
		}
	}
}
