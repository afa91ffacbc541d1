/*
 * Retry button on the web error view; it does the same as reload, hiding the error view and
 * reloading the page.
 */
package com.lanlaren.huairen;

import android.view.View;

class WebRetryClickListener implements View.OnClickListener {

    final WCWebViewActivity activity;

    public void onClick(View v) {
        activity.errorView.setVisibility(View.GONE);
        activity.webView.reload();
    }

    WebRetryClickListener(WCWebViewActivity activity) {
        this.activity = activity;
    }
}
