/*
 * Bottom-anchored popup for picking a date and 24-hour time from pickers in an inflated layout
 * wrapped in a ViewFlipper. The two picker listeners write each change into the public calendar,
 * and show() limits the date picker to seven days from that calendar's value. OK reads both
 * pickers again, checks the result against now and, if it passes, stores it as "yyyy-MM-dd
 * HH:mm:ss" text in AppHelper's nickname before dismissing; any other button only dismisses.
 */
package com.lanlaren.huairen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import com.lanlaren.huairen.R;
import com.lanlaren.huairen.WCApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util.AppHelper;

public class DateTimePickerPopup extends PopupWindow implements
		View.OnClickListener {
	
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

	public Activity activity;
	/**
	 * Starts at construction time and seeds both pickers; at each show() its current value becomes
	 * the earliest selectable date.
	 */
	public Calendar calendar = Calendar.getInstance(Locale.CHINA);

	private View pickerView;
	private ViewFlipper flipper;
	private TextView titleView;
	private Button okButton;
	private Button cancelButton;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateTimePickerPopup(Activity activity) {
		super(activity);
		this.activity = activity;
		this.pickerView = ((LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pick_ymdhm_datetime, null);

		this.flipper = new ViewFlipper(activity);
		this.flipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		this.titleView = (TextView) pickerView
				.findViewById(R.id.pick_ymdhm_datetime_tv_title);
		this.okButton = (Button) pickerView
				.findViewById(R.id.pick_ymdhm_datetime_btn_ok);
		this.cancelButton = (Button) pickerView
				.findViewById(R.id.pick_ymdhm_datetime_btn_cancel);
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.datePicker = ((DatePicker) pickerView
				.findViewById(R.id.pick_ymdhm_datetime_picker_date));
		this.timePicker = ((TimePicker) pickerView
				.findViewById(R.id.pick_ymdhm_datetime_picker_time));
		this.timePicker.setVisibility(View.VISIBLE);
		this.timePicker.setIs24HourView(true);
		this.timePicker
				.setOnTimeChangedListener(new DateTimePickerTimeListener(this));
		this.datePicker.init(this.calendar.get(Calendar.YEAR),
				this.calendar.get(Calendar.MONTH),
				this.calendar.get(Calendar.DATE), 
				new DateTimePickerDateListener(this));
		this.timePicker
				.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
		this.timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));

		this.flipper.addView(this.pickerView);
		this.flipper.setFlipInterval(6000000);

		this.setContentView(this.flipper);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.update();
	}
	
	public DateTimePickerPopup(Activity activity, String title){
		this(activity);
		this.titleView.setText(title);
	}
	
	// 限制可选日期为当前时间起 7 天内（API 11 及以上）
	@SuppressLint("NewApi")
	private void updateDateRange(String range){
		// setMinDate and setMaxDate only exist from API 11, so older devices get no limit;
		// SuppressLint only silences the lint check.
		boolean flag = Build.VERSION.SDK_INT < 11;
		if (!flag){
			datePicker.setMinDate( this.calendar.getTimeInMillis() );
			// 7 * 24 * 3600 * 1000 = 604,800,000 ms, which still fits in an int before widening to
			// long.
			long rangeLength = 7 * 24 * 3600 * 1000;
			datePicker.setMaxDate( this.calendar.getTimeInMillis() + rangeLength );
		}
	}

	public void show(View tag, String range) {
		updateDateRange(range);
		this.showAtLocation(tag, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pick_ymdhm_datetime_btn_ok:
			// Clearing focus makes a picker commit a value still being typed before the getters
			// read it.
			datePicker.clearFocus();
			timePicker.clearFocus();
			calendar.set(Calendar.YEAR, datePicker.getYear());
			calendar.set(Calendar.MONTH, datePicker.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			// Seconds and milliseconds are never set and keep their values from construction.
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			Calendar now = Calendar.getInstance(Locale.CHINA);
			// The accepted window runs from 24 hours before now to 7 days after: with now at
			// 10:00, 09:00 the previous day is rejected as past while 11:00 the previous day
			// passes. On either failure a toast shows and the popup stays open.
			if (calendar.getTimeInMillis() < now.getTimeInMillis()
					- 1000 * 3600 * 24) {
				WCApplication.showToast( "该时间已过" );
			}else if(calendar.getTimeInMillis() - now.getTimeInMillis() > 
				7 * 24 * 3600 * 1000){
				WCApplication.showToast( "需在7天以内" );
			} else {
				// Only an accepted choice is written to nickname, but the public calendar keeps
				// whatever was set above, accepted or not.
				AppHelper.getInstance().nickname = dateFormat.format(calendar.getTime());
				this.dismiss();
			}
			
			break;
		// Cancel, or any other view with this listener, dismisses without touching nickname.
		default:
			this.dismiss();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Runs for every show, including show(), so the flipper starts once the window is up.
		this.flipper.startFlipping();
	}
}
