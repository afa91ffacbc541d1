/*
 * Back button of the web view screen; a tap finishes that activity.
 */
package com.lanlaren.huairen;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {

    final WCWebViewActivity activity;

    public void onClick(View v) {
        activity.finish();
    }

    WebBackClickListener(WCWebViewActivity activity) {
        this.activity = activity;
    }
}
