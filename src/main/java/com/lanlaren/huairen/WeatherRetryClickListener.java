/*
 * Click handler for the retry control; it triggers the same loadWeather reload as the refresh
 * button.
 */
package com.lanlaren.huairen;

import android.view.View;

class WeatherRetryClickListener implements View.OnClickListener {

	final WeatherActivity weatherActivity;

	WeatherRetryClickListener(WeatherActivity weatherActivity) {
		this.weatherActivity = weatherActivity;
	}

	@Override
	public void onClick(View v) {
		weatherActivity.loadWeather();
	}

}
