/*
 * Change listener for the province wheel: every move makes the popup reread the wheel's current
 * item and rebuild the city wheel, so oldValue and newValue are not needed.
 */
package com.lanlaren.huairen.view;

import com.lanlaren.huairen.wheel.widget.OnWheelChangedListener;
import com.lanlaren.huairen.wheel.widget.WheelView;

class ProvinceWheelListener implements OnWheelChangedListener {

	final ProvinceCityPickerPopup popup;
	ProvinceWheelListener(ProvinceCityPickerPopup popup){
		this.popup = popup;
	}
	
	@Override
	public void onChanged(WheelView wheel,
			int oldValue, int newValue) {
		this.popup.onProvinceChanged( this.popup.provinceWheel,
				this.popup.cityWheel );	
	}
}
