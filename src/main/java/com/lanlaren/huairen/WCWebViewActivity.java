/*
 * Shows one web page in a WebView under a custom title bar with back and 刷新 buttons. onCreate
 * reads the address, the title and whether the screen was opened from a notification, builds the
 * views in initViews and loads the address. PageWebViewClient then keeps links inside the view and
 * drives the progress bar and the error view. Back steps through the page history before closing,
 * and finish sends a screen opened from a notification on to MainActivity, so the user lands
 * inside the app.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.AppHelper;
import app.util.Logger;

/** 网页页面：横幅（类型7）和推送（类型7）打开的网址 */
public class WCWebViewActivity extends Activity {

	public final String TAG = "WCWebViewActivity";

	private ProgressBar progressBar;
	WebView webView;
	View errorView;

	private String webUrlString;
	private String webTitle;
	/**
	 * Set from the fromNotificationClicked extra and read only in finish.
	 */
	private boolean fromNotification = false;

	@SuppressLint("SetJavaScriptEnabled") private void initViews() {
		// left
		ImageButton ibBack = (ImageButton) this.findViewById(R.id.nav_title_imagebtn_back);
		ibBack.setOnClickListener(new WebBackClickListener(this));
		// center
		TextView titleText = (TextView) this.findViewById(R.id.nav_title_title_text);
		titleText.setText(webTitle);
		// right
		Button btnRight = (Button) this.findViewById(R.id.nav_title_btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("刷新");
		btnRight.setOnClickListener(new WebReloadClickListener(this));

		progressBar = (ProgressBar) this.findViewById(R.id.webview_progressbar);
		errorView = this.findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		// Hidden at start; only onReceivedError shows it.
		errorView.setVisibility(View.GONE);
		errorView.setOnClickListener(new WebRetryClickListener(this));

		webView = (WebView) findViewById(R.id.webview_webview);
		WebSettings webSettings = webView.getSettings();
		// 设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		// Wide viewport plus overview mode lays a page out at its full width and then zooms out to
		// fit it on the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// JavaScript and DOM storage are switched on so that script-driven pages that keep data in
		// local storage work.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new PageWebViewClient());
	}

	public class PageWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageStarted and onPageFinished pair up so the progress bar shows only while a page
			// loads; onReceivedError hides it as well.
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			// The error view covers the page; tapping it (or 刷新) hides it and reloads.
			errorView.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links stay in this WebView; "tel:" links are not loaded.
			if (url.indexOf("tel:") < 0) {
				// Because true is always returned below, the WebView never follows a link by
				// itself, and this loadUrl is the only thing that opens one; a URL that contains
				// "tel:" anywhere, such as "tel:123", just does nothing.
				view.loadUrl(url);
			}
			return true;
		}
	}

	@Override
	public void finish() {
		if (fromNotification) {
			Logger.write(TAG, "从点击通知而来！");
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes any
			// screens above it in the task.
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
		super.finish();
		// webView is null until initViews sets it, so the check keeps stopLoading from being
		// called on null.
		if (webView != null) {
			webView.stopLoading();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_webview);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_webview);

		Intent intent = getIntent();
		// Without extras, the address and title stay null and the flag stays false, so no page is
		// loaded.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			webUrlString = bundle.getString("webUrlString");
			webTitle = bundle.getString("webTitle");
			fromNotification = bundle.getBoolean("fromNotificationClicked", false);
		}

		this.initViews();

		// A null or empty address leaves the page blank under the title bar.
		if (webUrlString != null && webUrlString.length() > 0) {
			webView.loadUrl(webUrlString);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; with none left the screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				// The error view belongs to the page that failed, so it is hidden before the
				// earlier page is shown again.
				errorView.setVisibility(View.GONE);
				webView.goBack();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "网页");
		// The WebView is paused and resumed along with the activity, so its animations and similar
		// work stop while the screen is hidden.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "网页");
		webView.onResume();
	}
}
