/*
 * Collects a new password twice, checks it locally, and posts it to user/resetPwdApi together with
 * the phone number and code handed over by the previous step. The request goes through a bound
 * HttpConnectionService: onResume binds it, onStop unbinds it, and httpService is only set once
 * onServiceConnected has run. A tap on the done button runs validateForm and then submitReset,
 * which shows a non-cancelable progress dialog. ForgetPwdDialog dismisses that dialog when the
 * reply arrives and turns the server state into a dialog or a toast.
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
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of password recovery. It takes the phone number and verification code checked in
 * step 1, collects a new password and resets it.
 */
public class WCWelcomeForgetPwdActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Blocking spinner for the reset request; submitReset replaces it and
	 * ForgetPwdDialog.onSuccess dismisses it.
	 */
	private ProgressDialog progressDialog;

	public final String className = "WCWelcomeForgetPwdActivity";

	/**
	 * Read from the launching intent's extras in onCreate and sent unchanged as the phone and code
	 * parameters.
	 */
	private String phone;
	private String verificationCode;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;

	/* service */
	private HttpConnectionService httpService;
	/**
	 * Non-null while a binding exists or is being made; onResume binds only when it is null, and
	 * onStop clears it after unbinding, so each resume/stop pair binds once.
	 */
	private HttpServiceConnection serviceConnection;

	/**
	 * A fresh connection is created each time; the service reference arrives later in
	 * onServiceConnected, not when this call returns.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public class HttpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// From here on submitReset sends requests instead of binding.
			httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the connection makes the next onResume bind again.
			serviceConnection = null;
		}

	}

	/**
	 * Handles the user/resetPwdApi reply. On state 0 its dialog sends the user back to the log-in
	 * screen (ForgetPwdLoginListener); state 1001 shows the server's message.
	 */
	class ForgetPwdDialog extends SimpleRequestCallback {
		final WCWelcomeForgetPwdActivity activity = WCWelcomeForgetPwdActivity.this;

		@Override
		public void onSuccess(String t) {
			// Dismissed first so every outcome, including a parse failure, closes the spinner.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				// A null result ends here with a retry toast, before the raw text is parsed a
				// second time below.
				if (null == JsonUtils.parseResponse(activity, t)) {
					WCApplication.showToast("请重试");
					return;
				}

				JSONObject json = new JSONObject(t);
				int state = json.getInt("state");
				switch (state) {
				case 0:
					// The keyboard is hidden before the non-cancelable dialog, whose only button
					// hands control to ForgetPwdLoginListener.
					ScreenUtil.hideKeyboard(confirmPasswordEdit);
					new AlertDialog.Builder(activity)
					.setTitle("温馨提示")
					.setMessage("密码已重置，请使用新密码登录")
					.setCancelable(false)
					.setNegativeButton("确定", new ForgetPwdLoginListener(this))
					.show();
					break;
				case 1001: {
					// State 1001 carries the server's explanation in data; without it the user
					// only gets the retry toast.
					if (json.isNull("data")) {
						WCApplication.showToast("请重试");
						return;
					}
					String retMessage = json.getString("data");
					new AlertDialog.Builder(activity)
					.setTitle("温馨提示")
					.setMessage(retMessage)
					.setNegativeButton("确定", null).show();
					break;
				}
				default:
					WCApplication.showToast("请重试");
					break;
				}
			} catch (JSONException e) {
				// Also reached when the reply has no integer state field.
				WCApplication.showToast("请重试");
			}
		}
	}

	/* business */
	private boolean validateForm() {
		// The same password rules as registration: 6 to 16 chars after trimming, confirmed.
		String password = passwordEdit.getText().toString().trim();
		String confirmPassword = confirmPasswordEdit.getText().toString()
				.trim();
		// Example: "  abc12  " trims to 5 characters and fails the 6-character minimum, while an
		// empty field is caught by this first branch instead.
		if (password.length() < 1) {
			ScreenUtil.showKeyboard(passwordEdit);
			WCApplication.showToast("请输入新密码");
			return false;
		} else if (password.length() < 6) {
			ScreenUtil.showKeyboard(passwordEdit);
			WCApplication.showToast("密码最短6位");
			return false;
		} else if (password.length() > 16) {
			ScreenUtil.showKeyboard(passwordEdit);
			WCApplication.showToast("密码最长16位");
			return false;
		} else if (!password.equals(confirmPassword)) {
			// Reached only when the length is in range, so focus goes to the confirmation field.
			ScreenUtil.showKeyboard(confirmPasswordEdit);
			WCApplication.showToast("两次输入的密码不一致");
			return false;
		}

		return true;
	}

	private void submitReset() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Any earlier spinner was dismissed above, so at most one is shown; it stays up until the
		// callback or the unbound branch below dismisses it.
		progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putString("phone", phone);
		params.putString("code", verificationCode);
		// Trimmed exactly as in validateForm, so the value that was checked is the value sent.
		params.putString("newPwd", passwordEdit.getText().toString().trim());

		if (httpService != null) {
			httpService.startRequest("user/resetPwdApi", HttpUtils.HttpMethod.POST, params,
					new ForgetPwdDialog());
		} else {
			// If the service is not bound yet, this only starts binding and no request is sent.
			progressDialog.dismiss();
			bindHttpService();
		}
	}

	/* view */
	private void initViews() {
		// --back button
		ImageButton backImgBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backImgBtn.setOnClickListener(new ForgetPwdBackListener(this));

		// --title
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		titleText.setText("找回密码");

		// --new password
		passwordEdit = (EditText) findViewById(R.id.welcome_forgetpwd_et_pwd);

		// --confirm new password
		confirmPasswordEdit = (EditText) findViewById(R.id.welcome_forgetpwd_et_pwd_conf);

		// --done button
		Button doneButton = (Button) findViewById(R.id.welcome_forgetpwd_btn_next_step);
		doneButton.setOnClickListener(this);
	}

	/* event */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before validation, so a double tap does not post twice.
		if(FastClickUtils.isFastClick())
			return;

		switch (v.getId()) {
		case R.id.welcome_forgetpwd_btn_next_step:
			if (validateForm()) {
				submitReset();
			}
			break;
		default:
			break;
		}
	}

	/* activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welcome_forgetpwd);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.nav_title_common);

		// get bundle params from previous step
		Bundle extras = getIntent().getExtras();
		// The extras are read without a null check, so this screen expects to be started with both
		// values in its intent.
		phone = extras.getString("phone");
		verificationCode = extras.getString("code");

		initViews();
	}

	@Override
	protected void onStop() {
		if (serviceConnection != null) {
			// Unbinding here pairs with the binding made in onResume.
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with trackPageEnd in onPause.
		AppHelper.trackPageStart(this, "找回密码");
		if (serviceConnection == null) {
			bindHttpService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "找回密码");
	}

}
