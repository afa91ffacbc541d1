/*
 * Opens the weather view from home and logs HomeWeather first. Taps that come too soon after the
 * previous one are dropped before either step.
 */
package com.lanlaren.huairen;

import android.view.View;

import app.util.AppHelper;
import app.util.FastClickUtils;

class MainWeatherClickListener implements View.OnClickListener {

    MainWeatherClickListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;

    @Override
    public void onClick(View view)
    {
        if (!FastClickUtils.isFastClick()) {
            AppHelper.trackEvent(this.activity, "HomeWeather");
            this.activity.openWeather();
        }
    }
}
