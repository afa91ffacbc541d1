/*
 * Copies each date the picker reports into the owning DateTimePickerWindow's shared
 * selectedCalendar, leaving its time-of-day fields as they were.
 */
package com.lanlaren.huairen.view;

import android.widget.DatePicker;

import java.util.Calendar;

	class DatePickerListener implements DatePicker.OnDateChangedListener{
		final DateTimePickerWindow owner;

		DatePickerListener(DateTimePickerWindow owner) {
			this.owner = owner;
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, which is what Calendar.MONTH expects, so it is stored
			// unchanged.
			owner.selectedCalendar.set(Calendar.YEAR, year);
			owner.selectedCalendar.set(Calendar.MONTH, monthOfYear);
			owner.selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
	}
