/*
 * Reload button: hides the error view, then reloads the current page in the web view.
 */
package com.lanlaren.huairen;

import android.view.View;

class WebReloadClickListener implements View.OnClickListener {

    final WCWebViewActivity activity;

    public void onClick(View v) {
        activity.errorView.setVisibility(View.GONE);
        activity.webView.reload();
    }

    WebReloadClickListener(WCWebViewActivity activity) {
        this.activity = activity;
    }
}
