/*
 * Click handler that switches the weather pager to page 0, passing true so the change scrolls
 * smoothly.
 */
package com.lanlaren.huairen;

import android.view.View;

class WeatherSelectFirstTabListener implements View.OnClickListener {

	final WeatherActivity weatherActivity;

	WeatherSelectFirstTabListener(WeatherActivity weatherActivity) {
		this.weatherActivity = weatherActivity;
	}

	@Override
	public void onClick(View v) {
		weatherActivity.viewPager.setCurrentItem(0, true);
	}

}
