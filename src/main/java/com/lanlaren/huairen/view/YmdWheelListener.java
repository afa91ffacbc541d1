/*
 * Routes each change on the year, month or day wheel to the owner's updateDays, which re-reads all
 * three wheels, so the old and new values are ignored.
 */
package com.lanlaren.huairen.view;

import com.lanlaren.huairen.wheel.widget.OnWheelChangedListener;
import com.lanlaren.huairen.wheel.widget.WheelView;

	class YmdWheelListener implements OnWheelChangedListener{
		final YmdDatePickerWindow owner;

		YmdWheelListener(YmdDatePickerWindow owner) {
			this.owner = owner;
		}

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			owner.updateDays(owner.yearWheel, owner.monthWheel, owner.dayWheel);
			
		}
	}
