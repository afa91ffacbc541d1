/*
 * Click handler that closes the weather screen by finishing the activity it was built with.
 */
package com.lanlaren.huairen;

import android.view.View;

class WeatherCloseClickListener implements View.OnClickListener {

	final WeatherActivity weatherActivity;

	WeatherCloseClickListener(WeatherActivity weatherActivity) {
		this.weatherActivity = weatherActivity;
	}

	@Override
	public void onClick(View v) {
		weatherActivity.finish();
	}

}
