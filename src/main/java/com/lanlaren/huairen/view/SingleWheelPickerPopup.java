/*
 * Bottom-anchored popup with one wheel showing caller-supplied strings under a caller-supplied
 * title. show() moves the wheel to a given index; OK stores the wheel position in AppHelper's
 * pageSize, any other button stores -1, and both dismiss.
 */
package com.lanlaren.huairen.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanlaren.huairen.R;
import com.lanlaren.huairen.wheel.widget.WheelView;

import com.lanlaren.huairen.wheel.widget.adapters.WheelTextAdapter;
import app.util.AppHelper;

public class SingleWheelPickerPopup extends PopupWindow implements View.OnClickListener {
	
	/**
	 * Only the wheel's starting index: 0 at construction and replaced by each show(); results are
	 * read from the wheel itself.
	 */
	private int selectedIndex = 0;
	
	private WheelTextAdapter adapter;

	private Activity activity;
	private View pickerView;
	private ViewFlipper flipper;
	private TextView titleView;
	private Button okButton;
	private Button cancelButton;
	private WheelView wheel;

	public SingleWheelPickerPopup(Activity activity, String title, String[] items) {
		super(activity);
		this.activity = activity;
		this.pickerView = ((LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pick_single, null);

		this.flipper = new ViewFlipper(activity);
		this.flipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		this.titleView = (TextView) pickerView
				.findViewById(R.id.pick_title_tv_title);
		this.titleView.setText( title );
		
		this.okButton = (Button) pickerView
				.findViewById(R.id.pick_title_btn_ok);
		this.cancelButton = (Button) pickerView
				.findViewById(R.id.pick_title_btn_cancel);
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);

		this.wheel = (WheelView) pickerView
				.findViewById(R.id.pick_single_wheelview);

		// 加载选项
		this.adapter = new WheelTextAdapter(this.activity, items);
		this.adapter.setTextSize(18);
		// The caller's array goes to the adapter, and nothing later replaces the adapter, so the
		// options are fixed once built.
		this.wheel.setViewAdapter(this.adapter);
		this.wheel.setCurrentItem(selectedIndex);

		this.flipper.addView(this.pickerView);
		this.flipper.setFlipInterval(6000000);

		this.setContentView(this.flipper);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.update();
	}

	/**
	 * The index goes to the wheel unchecked against the length of items.
	 */
	public void show(View tag, int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.wheel.setCurrentItem(this.selectedIndex);
		this.showAtLocation(tag, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pick_title_btn_ok:
			// The result is the index into items, not its text, passed back through this shared
			// field.
			AppHelper.getInstance().pageSize = this.wheel.getCurrentItem();
			this.dismiss();
			break;
		default:
			// -1 for cancel or any other non-OK click.
			AppHelper.getInstance().pageSize = -1;
			this.dismiss();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Runs for every show, so the flipper starts once the window is up.
		this.flipper.startFlipping();
	}
}
