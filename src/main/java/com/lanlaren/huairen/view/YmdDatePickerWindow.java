/*
 * Shows a bottom-anchored popup with year, month and day wheels, and on OK copies the chosen date
 * string into AppHelper's mobile field. The year wheel covers the year before, the current year
 * and the year after, so a year maps to index year − (current − 1). Every wheel change goes
 * through YmdWheelListener to updateDays, which rebuilds the day wheel for the month's length and
 * recomputes selectedDate. onClick only reads that string. showWithDate positions the wheels from
 * a date string before showing the popup.
 */
package com.lanlaren.huairen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.util.AppHelper;
import app.util.DateUtils;
import com.lanlaren.huairen.R;
import com.lanlaren.huairen.wheel.widget.OnWheelChangedListener;
import com.lanlaren.huairen.wheel.widget.WheelView;
import com.lanlaren.huairen.wheel.widget.adapters.AbstractWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class YmdDatePickerWindow extends PopupWindow implements View.OnClickListener {
	private ViewFlipper viewFlipper;
	private Activity activity;
	private View rootView;
	private TextView titleView;
	private Button okButton, cancelButton;
	WheelView yearWheel, monthWheel, dayWheel;

	/**
	 * Zero-based wheel positions; the constructor and setSelectedDate overwrite them from a
	 * dash-separated year-month-day string before they are applied.
	 */
	private int yearIndex = 80, monthIndex = 5, dayIndex = 14;

	private String[] headers;

	/**
	 * Dash-separated year, month and day, last computed by updateDays or passed to
	 * setSelectedDate; the OK button copies it out as is.
	 */
	private String selectedDate;

	private NumericWheelAdapter yearAdapter, monthAdapter, dayAdapter;

	public YmdDatePickerWindow(Activity act) {
		super(act);
		this.activity = act;
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pick_ymd_date, null);
		viewFlipper = new ViewFlipper(act);
		viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		titleView = (TextView) rootView
				.findViewById(R.id.pick_ymd_date_tv_title);

		okButton = (Button) rootView.findViewById(R.id.pick_ymd_date_btn_ok);
		cancelButton = (Button) rootView
				.findViewById(R.id.pick_ymd_date_btn_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		yearWheel = (WheelView) rootView
				.findViewById(R.id.pick_ymd_date_wheelview_year);
		monthWheel = (WheelView) rootView
				.findViewById(R.id.pick_ymd_date_wheelview_month);
		dayWheel = (WheelView) rootView
				.findViewById(R.id.pick_ymd_date_wheelview_day);

		OnWheelChangedListener listener = new YmdWheelListener(this);
		
		selectedDate = "2015-1-1";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		if (selectedDate != null && selectedDate.contains("-")) {
			String[] items = selectedDate.split("-");
			// With current year Y, a year of Y − 1 gives 1 − 1 = 0, Y gives 1 and Y + 1 gives 2,
			// which matches the year adapter's three items; a month of "3" gives index 2.
			yearIndex = 1 - (year - Integer.parseInt(items[0]));
			monthIndex = Integer.parseInt(items[1]) - 1;
			dayIndex = Integer.parseInt(items[2]) - 1;
		}

		// Three labels are read from this array, for year, month and day in that order, so it must
		// hold at least three entries.
		headers = activity.getResources().getStringArray(R.array.array_date_header);

		yearAdapter = new NumericWheelAdapter(act, year - 1, year + 1, 80);
		yearAdapter.setLabel(headers[0]);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.addChangingListener(listener);

		monthAdapter = new NumericWheelAdapter(act, 1, 12, 1);
		monthAdapter.setLabel(headers[1]);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.addChangingListener(listener);

		// day
		updateDays(yearWheel, monthWheel, dayWheel);
		dayWheel.addChangingListener(listener);

		// The day adapter has to exist before dayWheel.setCurrentItem is called, which is why
		// updateDays ran above.
		yearWheel.setCurrentItem(yearIndex);
		monthWheel.setCurrentItem(monthIndex);
		dayWheel.setCurrentItem(dayIndex);

		viewFlipper.addView(rootView);
		viewFlipper.setFlipInterval(6000 * 1000);

		this.setContentView(viewFlipper);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.update();
	}

	public YmdDatePickerWindow(Activity act, String title) {
		this(act);
		titleView.setText(title);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	final void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// start from the first day so that changing the month cannot roll over
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// the year wheel starts one year before the current year
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// getActualMaximum gives the real length of the chosen month, such as 29 for February in a
		// leap year.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The default index is always 0, because the calendar's day was set to 1 above.
		dayAdapter = new NumericWheelAdapter(activity, 1, maxDays,
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayAdapter.setLabel(headers[2]);
		day.setViewAdapter(dayAdapter);
		// Keeps the chosen day if it still exists and otherwise clamps it. For example, day item
		// 30 (the 31st) in a 30-day month gives min(30, 31) = 30, so item 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);

		int y = calendar.get(Calendar.YEAR);
		selectedDate = y + "-"
				+ (month.getCurrentItem() + 1) + "-"
				+ (day.getCurrentItem() + 1);
		// The string built above is not zero-padded: month item 2 and day item 4 give "-3-5".
		// DateUtils.normalizeDate then rewrites it.
		selectedDate = DateUtils.normalizeDate(selectedDate);

	}

	private void setSelectedDate(String selectedDate) {
		// A null string, or one shorter than eight characters, falls back to today's date in
		// yyyy-MM-dd form. A longer string split on "-" needs three numeric parts; otherwise
		// parsing throws ArrayIndexOutOfBoundsException or NumberFormatException.
		if (selectedDate == null || selectedDate.length() < 8)
			selectedDate = (new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)).format(new Date());
		this.selectedDate = selectedDate;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		if (selectedDate != null && selectedDate.contains("-")) {
			String[] items = selectedDate.split("-");
			yearIndex = 1 - (year - Integer.parseInt(items[0]));
			monthIndex = Integer.parseInt(items[1]) - 1;
			dayIndex = Integer.parseInt(items[2]) - 1;
		}

		yearWheel.setCurrentItem(yearIndex);
		monthWheel.setCurrentItem(monthIndex);
		dayWheel.setCurrentItem(dayIndex);
	}

	public void showWithDate(View parent, String date) {
		setSelectedDate(date);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Adapter for numeric wheels.
	 */
	private class NumericWheelAdapter extends AbstractWheelAdapter {
		// Values
		int defaultIndex;
		/**
		 * Index of the item whose text was most recently requested through getItemText.
		 */
		int currentIndex;

		public NumericWheelAdapter(Context context, int minValue, int maxValue,
				int defaultIndex) {
			super(context, minValue, maxValue);
			this.defaultIndex = defaultIndex;

			setTextSize(24);
		}

		@Override
		public CharSequence getItemText(int index) {
			currentIndex = index;
			return super.getItemText(index);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Applied after the base configuration, so the sans-serif face replaces whatever
			// typeface the base class set.
			view.setTypeface(Typeface.SANS_SERIF);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pick_ymd_date_btn_ok:
			// Saves the last computed date string without reading the wheels again, then closes
			// the popup.
			AppHelper.getInstance().mobile = selectedDate;
			dismiss();
			break;

		default:
			dismiss();
			break;
		}

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewFlipper.startFlipping();
	}

}
