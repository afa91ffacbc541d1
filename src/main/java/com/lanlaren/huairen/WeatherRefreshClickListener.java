/*
 * Click handler for the refresh control that reloads weather data by calling loadWeather on the
 * owning activity.
 */
package com.lanlaren.huairen;

import android.view.View;

class WeatherRefreshClickListener implements View.OnClickListener {

	final WeatherActivity weatherActivity;

	WeatherRefreshClickListener(WeatherActivity weatherActivity) {
		this.weatherActivity = weatherActivity;
	}

	@Override
	public void onClick(View v) {
		weatherActivity.loadWeather();
	}

}
