/*
 * Shows a bottom-anchored popup with a DatePicker and, on OK, stores the chosen day as a
 * "yyyy-MM-dd HH:mm:ss" string in AppHelper's nickname field. The constructor seeds the picker
 * from selectedCalendar, and DatePickerListener writes later changes back into it. Callers open
 * the popup with showWithDateTime, which first limits the picker's range. onClick re-reads the
 * picker and checks the day against the current time, then either keeps the popup open with a
 * toast or saves and dismisses.
 */
package com.lanlaren.huairen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ViewFlipper;

import app.util.AppHelper;
import com.lanlaren.huairen.R;
import com.lanlaren.huairen.WCApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimePickerWindow extends PopupWindow implements
		View.OnClickListener {
	private ViewFlipper viewFlipper;
	public Activity activity;
	private View rootView;
	private TextView titleView;
	private Button okButton, cancelButton;
	private DatePicker datePicker;

	public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

	/**
	 * Shared with DatePickerListener, which writes year, month and day into it; its hour, minute
	 * and second stay at the moment the window was built.
	 */
	public Calendar selectedCalendar = Calendar.getInstance(Locale.CHINA);

	public DateTimePickerWindow(Activity act) {
		super(act);
		this.activity = act;
		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pick_ymdhm_datetime, null);
		viewFlipper = new ViewFlipper(act);
		viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		titleView = (TextView) rootView
				.findViewById(R.id.pick_ymdhm_datetime_tv_title);

		okButton = (Button) rootView
				.findViewById(R.id.pick_ymdhm_datetime_btn_ok);
		cancelButton = (Button) rootView
				.findViewById(R.id.pick_ymdhm_datetime_btn_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		datePicker = (DatePicker) rootView
				.findViewById(R.id.pick_ymdhm_datetime_picker_date);
		DatePicker.OnDateChangedListener dateChangedListener = new DatePickerListener(this);
		datePicker.init(selectedCalendar.get(Calendar.YEAR),
				selectedCalendar.get(Calendar.MONTH),
				selectedCalendar.get(Calendar.DAY_OF_MONTH),
				dateChangedListener);

		viewFlipper.addView(rootView);
		viewFlipper.setFlipInterval(6000 * 1000);

		this.setContentView(viewFlipper);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A color of 0 is fully transparent, so only the inflated layout is visible.
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.update();

	}

	public DateTimePickerWindow(Activity act, String title) {
		this(act);
		titleView.setText(title);
	}

	@SuppressLint("NewApi")
	private void updateDateRange(String datetime) {
		// setMinDate and setMaxDate exist only from API 11, so older platforms get no range limit.
		boolean minSDKPass = Build.VERSION.SDK_INT < 11;
		if (minSDKPass) {
			return;
		}

		datePicker.setMinDate(selectedCalendar.getTimeInMillis());
		// Three days in milliseconds is 3 × 86,400,000 = 259,200,000, which still fits in an int
		// before it is widened to long.
		long MAX_TIME = 3 * 24 * 3600 * 1000;
		long maxTime = selectedCalendar.getTimeInMillis() + MAX_TIME;
		datePicker.setMaxDate(maxTime);
		
	}

	public void showWithDateTime(View parent, String datetime) {
		updateDateRange(datetime);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pick_ymdhm_datetime_btn_ok:
			// Focus is cleared before reading so that any text being typed into the picker's
			// fields is finished first.
			datePicker.clearFocus();
			selectedCalendar.set(Calendar.YEAR, datePicker.getYear());
			selectedCalendar.set(Calendar.MONTH, datePicker.getMonth());
			selectedCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
			Calendar now = Calendar.getInstance(Locale.CHINA);
			boolean canceled = false;
			// Rejects days more than 86,400,000 ms (one day) before now and more than 259,200,000
			// ms (three days) after now. For example, a day four days ahead at the same clock time
			// is about 345,600,000 ms away, so it is refused with a toast while the popup stays
			// open.
			if (selectedCalendar.getTimeInMillis() < (now.getTimeInMillis() - 24*3600*1000)) {
				WCApplication.showToast("该时间已过");
				canceled = true;
			}else if ((selectedCalendar.getTimeInMillis() - now.getTimeInMillis()) > 3*24*3600*1000) {
				WCApplication.showToast("需在3天以内");
				canceled = true;
			}
			if (!canceled) {
				AppHelper.getInstance().nickname = dateTimeFormat.format(selectedCalendar.getTime());
				dismiss();
			}
			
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
