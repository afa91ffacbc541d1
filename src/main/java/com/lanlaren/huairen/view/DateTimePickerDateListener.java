/*
 * Copies each date the DatePicker reports into the popup's shared calendar, leaving its time
 * fields as they are; the picker's zero-based month fits Calendar.MONTH directly.
 */
package com.lanlaren.huairen.view;

import android.widget.DatePicker;

import java.util.Calendar;

class DateTimePickerDateListener implements DatePicker.OnDateChangedListener {

	final DateTimePickerPopup picker;
	
	DateTimePickerDateListener(DateTimePickerPopup picker) {
		this.picker = picker;
	}

	@Override
	public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
		this.picker.calendar.set(Calendar.YEAR, year);
		this.picker.calendar.set(Calendar.MONTH, month);
		this.picker.calendar.set(Calendar.DAY_OF_MONTH, day);
	}

}
