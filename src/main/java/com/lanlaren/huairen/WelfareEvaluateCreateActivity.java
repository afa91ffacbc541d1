/*
 * Form for writing a welfare evaluation with a star rating, or a text-only reply to one evaluation
 * when welfareEvaluateId is above 0. onCreate reads both ids before initViews, because every
 * mode-dependent label and visibility is chosen from isReplyMode(). The first onResume binds
 * HttpConnectionService. submit posts to the endpoint for the mode, and the matching callback
 * class passes the answer to handleResult with its own texts and dialog listener. A modal progress
 * dialog covers the request and is dismissed when the answer arrives or the activity is destroyed.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

/**
 * Evaluates a consumed welfare order ("welfare/evaluateApi": welfareId, level, content).
 * When welfareEvaluateId is above 0 it instead replies to that evaluation
 * ("welfare/evaluateReplyApi"). Success answers RESULT_OK through the dialog's button.
 */
public class WelfareEvaluateCreateActivity extends Activity implements View.OnClickListener {
	/**
	 * True from onCreate until the first onResume, which binds once.
	 */
	private boolean needBind = false;

	private EditText contentEdit;
	TextView scoreText;
	RatingBar ratingBar;

	private ProgressDialog progressDialog;

	private HttpConnectionService connectionService;
	private CreateServiceConnection serviceConnection;

	private int welfareId;
	private int welfareEvaluateId;

	public class CreateServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// Nothing is resent on connection; a submit made before binding completed has to be
			// tapped again.
			connectionService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.evaluate_create_btn_do:
				// Whitespace-only text counts as empty: a toast is shown and the keyboard reopens
				// on the field instead of sending.
				if (contentEdit.getText().toString().trim().length() < 1) {
					WCApplication.showToast("请填写内容");
					ScreenUtil.showKeyboard(contentEdit);
				} else {
					ScreenUtil.hideKeyboard(contentEdit);
					submit();
				}
				break;
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void bindConnectionService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new CreateServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void showProgress(boolean show, String message) {
		// Any earlier dialog is always dismissed first, so at most one exists; show false only
		// dismisses.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, message);
			// Not cancelable, so the user cannot back out while the request is running.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	private boolean isReplyMode() {
		// welfareEvaluateId defaults to 0, so an intent without it opens the evaluation form.
		return welfareEvaluateId > 0;
	}

	private void submit() {
		Bundle param = new Bundle();
		// The content is sent trimmed, matching the check in onClick.
		param.putString("content", contentEdit.getText().toString().trim());
		if (isReplyMode()) {
			param.putInt("welfareEvaluateId", welfareEvaluateId);
		} else {
			param.putInt("welfareId", welfareId);
			// The rating is cast to int, so fractions are dropped: a rating of 3.5 sends level 3.
			param.putInt("level", (int) ratingBar.getRating());
		}

		if (connectionService != null) {
			showProgress(true, "请稍等...");
			if (isReplyMode()) {
				connectionService.startRequest("welfare/evaluateReplyApi", HttpUtils.HttpMethod.POST, param, new SecondaryDialogOwner());
			} else {
				connectionService.startRequest("welfare/evaluateApi", HttpUtils.HttpMethod.POST, param, new PrimaryDialogOwner());
			}
		} else {
			// Without a bound service no request is made and no progress is shown; only the
			// binding starts.
			bindConnectionService();
		}
	}

	/**
	 * State 0 shows a dialog whose button returns RESULT_OK; 1001 shows the server's message.
	 */
	private void handleResult(String jsonStrResult, String successTitle, String failText,
			android.content.DialogInterface.OnClickListener okListener) {
		// The progress dialog is closed before the answer is inspected, on every path.
		showProgress(false, null);
		try {
			JSONObject jsonData = JsonUtils.parseResponse(this, jsonStrResult);
			if (jsonData != null && jsonData.getInt("state") == 0) {
				String title = successTitle;
				// A string in data replaces the default success title; any other data type keeps
				// successTitle.
				if (!jsonData.isNull("data") && jsonData.get("data") instanceof String) {
					title = jsonData.getString("data");
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(title);
				// The success dialog cannot be cancelled, so its button and okListener are the
				// only way out.
				dialog.setCancelable(false);
				dialog.setNegativeButton("确定", okListener);
				dialog.show();
			} else if (jsonData != null && jsonData.getInt("state") == 1001) {
				// State 1001 without data falls back to the failure toast; with data the server's
				// text is shown in a dialog that only closes.
				if (jsonData.isNull("data")) {
					WCApplication.showToast(failText);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("温馨提示");
					dialog.setMessage(jsonData.getString("data"));
					dialog.setNegativeButton("确定", null);
					dialog.show();
				}
			} else if (jsonData != null) {
				WCApplication.showToast(failText);
			}
		} catch (JSONException e) {
			WCApplication.showToast(failText);
		}
	}

	/**
	 * Answer of welfare/evaluateApi.
	 */
	class PrimaryDialogOwner extends SimpleRequestCallback {
		/**
		 * Exposes the outer activity to the dialog listener built from this callback.
		 */
		final WelfareEvaluateCreateActivity welfareEvaluateCreateActivity = WelfareEvaluateCreateActivity.this;

		@Override
		public void onSuccess(String jsonStrResult) {
			handleResult(jsonStrResult, "评价成功", "评价失败", new WelfareEvaluateCreatePrimaryDialogListener(this));
		}
	}

	/**
	 * Answer of welfare/evaluateReplyApi.
	 */
	class SecondaryDialogOwner extends SimpleRequestCallback {
		/**
		 * Same role as in PrimaryDialogOwner, for the reply dialog listener.
		 */
		final WelfareEvaluateCreateActivity welfareEvaluateCreateActivity = WelfareEvaluateCreateActivity.this;

		@Override
		public void onSuccess(String jsonStrResult) {
			handleResult(jsonStrResult, "回复成功", "回复失败", new WelfareEvaluateCreateSecondaryDialogListener(this));
		}
	}

	private void initViews() {
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		titleRl.setBackgroundResource(R.color.theme_map_color);
		ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.nav_title_title_text);
		titleTv.setText(isReplyMode() ? "回复评价" : "评价");
		findViewById(R.id.nav_title_btn_right).setVisibility(View.GONE);

		scoreText = (TextView) findViewById(R.id.evaluate_create_tv_score);
		scoreText.setText("10分");
		ratingBar = (RatingBar) findViewById(R.id.evaluate_create_ratingbar);
		// Five stars is the default; left untouched, it is sent as level 5.
		ratingBar.setRating(5);
		ratingBar.setOnRatingBarChangeListener(new WelfareEvaluateCreateRatingListener(this));
		// Replies carry no rating
		scoreText.setVisibility(isReplyMode() ? View.GONE : View.VISIBLE);
		ratingBar.setVisibility(isReplyMode() ? View.GONE : View.VISIBLE);

		contentEdit = (EditText) findViewById(R.id.evaluate_create_et_content);
		Button button = (Button) findViewById(R.id.evaluate_create_btn_do);
		button.setText(isReplyMode() ? "立 即 回 复" : "立 即 评 价");
		button.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_evaluate_create);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no extras both ids stay 0 and the screen opens as a plain evaluation form.
			welfareId = bundle.getInt("welfareId", 0);
			welfareEvaluateId = bundle.getInt("welfareEvaluateId", 0);
		}

		initViews();
		needBind = true;
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog's window from outliving the activity.
		showProgress(false, null);
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, isReplyMode() ? "回复福利评价" : "评价福利");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, isReplyMode() ? "回复福利评价" : "评价福利");
		// Binds at most once per creation; needBind is cleared whatever happens.
		if (needBind && serviceConnection == null) {
			bindConnectionService();
		}
		needBind = false;
	}
}
