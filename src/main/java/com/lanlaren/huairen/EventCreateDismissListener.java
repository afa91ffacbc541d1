/*
 * When the popup closes, copies a value left in AppHelper's shared nickname field into the
 * activity's startTime. It shows that value in the input, formatted by toChineseMonthDayTime, and
 * then clears the shared field.
 */
package com.lanlaren.huairen;

import android.widget.PopupWindow;

import app.util.AppHelper;
import app.util.DateUtils;

class EventCreateDismissListener implements PopupWindow.OnDismissListener {


	final EventCreateActivity activity;

	EventCreateDismissListener(EventCreateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {

		if (AppHelper.getInstance().nickname != null) {
			activity.startTime = AppHelper.getInstance().nickname;
			activity.startTimeInput
					.setText("活动开始时间: " + DateUtils.toChineseMonthDayTime(activity.startTime));
			// Clearing the field means that a later dismissal without a new value leaves startTime
			// and the input unchanged.
			AppHelper.getInstance().nickname = null;
		}
	}
}
