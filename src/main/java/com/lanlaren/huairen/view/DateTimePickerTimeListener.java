/*
 * Copies the hour and minute the TimePicker reports into the popup's shared calendar, leaving the
 * date and seconds unchanged; HOUR_OF_DAY takes the picker's 0-23 hour.
 */
package com.lanlaren.huairen.view;

import android.widget.TimePicker;

import java.util.Calendar;

class DateTimePickerTimeListener implements TimePicker.OnTimeChangedListener {

	final DateTimePickerPopup picker;
	
	DateTimePickerTimeListener(DateTimePickerPopup picker) {
		this.picker = picker;
	}

	@Override
	public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
		this.picker.calendar.set(Calendar.HOUR_OF_DAY, hour);
		this.picker.calendar.set(Calendar.MINUTE, minute);
	}

}
