/*
 * Click handler that switches the weather pager to page 1, passing true so the change scrolls
 * smoothly rather than jumping.
 */
package com.lanlaren.huairen;

import android.view.View;

class WeatherSelectSecondTabListener implements View.OnClickListener {

	final WeatherActivity weatherActivity;

	WeatherSelectSecondTabListener(WeatherActivity weatherActivity) {
		this.weatherActivity = weatherActivity;
	}

	@Override
	public void onClick(View v) {
		weatherActivity.viewPager.setCurrentItem(1, true);
	}

}
