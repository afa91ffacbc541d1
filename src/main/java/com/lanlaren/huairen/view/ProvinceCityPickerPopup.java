/*
 * Bottom-anchored popup with two linked wheels: top-level areas from AreaCache and the children of
 * the chosen one. Moving the first wheel fires ProvinceWheelListener, which resets the child index
 * to 0 and rebuilds the second wheel. OK stores the two wheel positions in AppHelper's pageSize
 * and pageIndex, any other button stores -1 in both, and either way the popup dismisses.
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

import java.util.List;

import com.lanlaren.huairen.wheel.widget.adapters.WheelTextAdapter;
import app.model.Area;
import app.model.AreaCache;
import app.util.AppHelper;

public class ProvinceCityPickerPopup extends PopupWindow implements View.OnClickListener {

	/**
	 * Index into AreaCache's top-level list, while selectedCity indexes that area's children; both
	 * start at 0.
	 */
	private int selectedProvince = 0;
	private int selectedCity = 0;

	private WheelTextAdapter provinceAdapter;
	private WheelTextAdapter cityAdapter;

	private Activity activity;
	private View pickerView;
	private ViewFlipper flipper;
	private TextView titleView;
	private Button okButton;
	private Button cancelButton;
	WheelView provinceWheel;
	WheelView cityWheel;

	public ProvinceCityPickerPopup(Activity activity) {
		super(activity);
		this.activity = activity;
		this.pickerView = ((LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pick_double_shop_category, null);

		this.flipper = new ViewFlipper(activity);
		this.flipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		this.titleView = (TextView) pickerView
				.findViewById(R.id.pick_title_tv_title);
		this.titleView.setText("选择地区");
		
		this.okButton = (Button) pickerView
				.findViewById(R.id.pick_title_btn_ok);
		this.cancelButton = (Button) pickerView
				.findViewById(R.id.pick_title_btn_cancel);
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);

		this.provinceWheel = (WheelView) pickerView
				.findViewById(R.id.pick_double_wheelview_0);
		this.cityWheel = (WheelView) pickerView
				.findViewById(R.id.pick_double_wheelview_1);

		loadProvinces();
		loadCities();
		// loadProvinces has installed the province adapter and change listener; this copies the
		// wheel's current item into selectedProvince and rebuilds the city wheel for it.
		this.onProvinceChanged(provinceWheel, cityWheel);
		this.provinceWheel.setCurrentItem(selectedProvince);
		this.cityWheel.setCurrentItem(selectedCity);

		this.flipper.addView(this.pickerView);
		this.flipper.setFlipInterval(6000000);

		this.setContentView(this.flipper);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.update();
	}

	// 省市数据加载
	private void loadProvinces() {
		List<Area> provinces = AreaCache.getInstance().getAreas();
		if (provinces == null)
			return;
		// An empty list also returns here, since index 0 is out of range, so the wheel gets no
		// adapter and no change listener.
		if ((selectedProvince < 0) || selectedProvince >= provinces.size())
			return;
		int size = provinces.size();
		String[] proviceNames = new String[size];
		for (int i = 0; i < size; ++i) {
			proviceNames[i] = provinces.get(i).getName();
		}

		this.provinceAdapter = new WheelTextAdapter(this.activity, proviceNames);
		this.provinceAdapter.setTextSize(18);
		this.provinceWheel.setViewAdapter(this.provinceAdapter);

		// 省份改变时刷新城市
		ProvinceWheelListener listener = new ProvinceWheelListener(this);
		// Registered only here, and loadProvinces runs only from the constructor, so the wheel
		// gets this listener once.
		this.provinceWheel.addChangingListener(listener);
	}

	final void onProvinceChanged(WheelView provinceWheel, WheelView cityWheel) {
		selectedProvince = provinceWheel.getCurrentItem();
		// Resetting to 0 starts the new area at its first child and lets the range check in
		// loadCities pass whenever it has children.
		selectedCity = 0;
		loadCities();
	}

	private void loadCities() {
		List<Area> provinces = AreaCache.getInstance().getAreas();
		if (provinces == null)
			return;
		if ((selectedProvince < 0) || selectedProvince >= provinces.size())
			return;
		List<Area> cities = provinces.get(selectedProvince).getChildren();
		if (cities == null)
			return;
		// An area with a null or empty child list returns here and leaves the city wheel's
		// previous adapter in place.
		if ((selectedCity < 0) || selectedCity >= cities.size())
			return;

		int size = cities.size();
		String[] cityNames = new String[size];
		for (int i = 0; i < size; ++i) {
			cityNames[i] = cities.get(i).getName();
		}

		this.cityAdapter = new WheelTextAdapter(this.activity, cityNames);
		this.cityAdapter.setTextSize(18);
		this.cityWheel.setViewAdapter(this.cityAdapter);
		this.cityWheel.setCurrentItem(selectedCity);
	}

	/**
	 * The city index is applied after the province wheel moves, so if that move fires the change
	 * listener and rebuilds the city wheel, the requested city is still set afterwards. Neither
	 * index is range-checked here.
	 */
	public void show(View tag, int selectedProvince, int selectedCity) {
		this.selectedProvince = selectedProvince;
		this.provinceWheel.setCurrentItem(this.selectedProvince);
		this.selectedCity = selectedCity;
		this.cityWheel.setCurrentItem(this.selectedCity);
		this.showAtLocation(tag, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pick_title_btn_ok:
			// Province position goes to pageSize and city position to pageIndex.
			AppHelper.getInstance().pageSize = this.provinceWheel.getCurrentItem();
			AppHelper.getInstance().pageIndex = this.cityWheel.getCurrentItem();
			this.dismiss();
			break;
		default:
			// Every non-OK click writes -1 to both.
			AppHelper.getInstance().pageSize = -1;
			AppHelper.getInstance().pageIndex = -1;
			this.dismiss();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Runs for each show, so the flipper starts once the window is visible.
		this.flipper.startFlipping();
	}
}
