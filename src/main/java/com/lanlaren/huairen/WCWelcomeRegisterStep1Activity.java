/*
 * First step shared by registration and password recovery: the "isRegister" extra sets the mode,
 * which selects the title, tip visibility, tracked page name, "kind" parameter ("1" register, "2"
 * recover) and the next activity. "Get code" validates the phone and posts to
 * site/generateSecurityCodeApi, and "next" validates phone and code and posts to
 * site/checkSecurityCodeApi. Each request has its own SimpleRequestCallback. A passed check opens
 * WCWelcomeRegisterActivity or WCWelcomeForgetPwdActivity with the trimmed phone and code as
 * extras. Requests go through an HttpConnectionService that is bound in onResume and unbound in
 * onStop.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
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

public class WCWelcomeRegisterStep1Activity extends Activity implements
		View.OnClickListener {
	EditText phoneEdit;
	EditText codeEdit;

	private ProgressDialog progressDialog;

	public final String className = "WCWelcomeRegisterStep1Activity";

	
	/**
	 * Defaults to register mode and is overwritten in onCreate from the "isRegister" extra.
	 */
	private boolean registerMode = true;
	
	/* service */
	private HttpConnectionService httpService;
	/**
	 * Cleared by onStop and onServiceDisconnected; replaced on every bindHttpService call.
	 */
	private SmsServiceConnection serviceConnection;

	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new SmsServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public class SmsServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// Requests check httpService for null, so nothing is sent until this callback has run.
			httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}

	}

	class SendCodeResponseHandler extends SimpleRequestCallback {
		/**
		 * Keeps the outer activity reachable from the handler, since the dialog listeners below
		 * are built with the handler itself, not the activity.
		 */
		final WCWelcomeRegisterStep1Activity welcomeRegisterStep1Activity = WCWelcomeRegisterStep1Activity.this;

		@Override
		public void onSuccess(String t) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				// A null from parseResponse counts as a failed reply; otherwise the body is parsed
				// again here to read "state".
				if (null == JsonUtils.parseResponse(WCWelcomeRegisterStep1Activity.this, t)) {
					WCApplication.showToast("请重试");
					return;
				}

				JSONObject json = new JSONObject(t);
				int state = json.getInt("state");
				switch (state) {
				case 0:
					// State 0 means the code was sent; the dialog tells the user to enter it and
					// press next.
					new AlertDialog.Builder(WCWelcomeRegisterStep1Activity.this)
							.setTitle("温馨提示")
							.setMessage("请输入收到的短信验证码，然后点击‘下一步’按钮")
							.setNegativeButton("确定", new WelcomeRegisterPrimaryDialogListener(this))
							.show();
					break;
				// State 1001 shows the server's text from "data"; a null "data" falls back to the
				// retry toast.
				case 1001: {
					if (json.isNull("data")) {
						WCApplication.showToast("请重试");
						return;
					}
					String retMessage = json.getString("data");
					new AlertDialog.Builder(WCWelcomeRegisterStep1Activity.this)
							.setTitle("温馨提示")
							.setMessage(retMessage)
							.setNegativeButton("确定", new WelcomeRegisterSecondaryDialogListener(this))
							.show();
					break;
				}
				default:
					WCApplication.showToast("请重试");
					break;
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}

	class CheckCodeResponseHandler extends SimpleRequestCallback {
		final WCWelcomeRegisterStep1Activity welcomeRegisterStep1Activity = WCWelcomeRegisterStep1Activity.this;

		@Override
		public void onSuccess(String t) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				if (null == JsonUtils.parseResponse(WCWelcomeRegisterStep1Activity.this, t)) {
					WCApplication.showToast("请重试");
					return;
				}

				JSONObject json = new JSONObject(t);
				int state = json.getInt("state");
				switch (state) {
				case 0:
					Intent intent = new Intent();
					// The mode chooses the next screen, and both targets receive the same "phone"
					// and "code" extras that the following step reads.
					if (registerMode) {
						intent.setClass(WCWelcomeRegisterStep1Activity.this,
								WCWelcomeRegisterActivity.class);
					} else {
						intent.setClass(WCWelcomeRegisterStep1Activity.this,
								WCWelcomeForgetPwdActivity.class);
					}
					intent.putExtra("phone", phoneEdit.getText().toString()
							.trim());
					intent.putExtra("code", codeEdit.getText().toString()
							.trim());
					// This activity is not finished, so pressing back on the next screen returns
					// here.
					startActivity(intent);
					break;
				case 1001: {
					if (json.isNull("data")) {
						WCApplication.showToast("请重试");
						return;
					}
					String retMessage = json.getString("data");
					new AlertDialog.Builder(WCWelcomeRegisterStep1Activity.this)
							.setTitle("温馨提示")
							.setMessage(retMessage)
							.setNegativeButton("确定", new WelcomeRegisterTertiaryDialogListener(this))
							.show();
					break;
				}
				default:
					WCApplication.showToast("请重试");
					break;
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}

	/* business */
	private boolean validatePhone() {
		String phone = phoneEdit.getText().toString().trim();
		// Accepts only trimmed text that is exactly 11 characters long and starts with "1"; for
		// example "13800000000" passes, and "1380000000" (10 characters) fails.
		if (phone.length() == 11 && phone.startsWith("1")) {
			return true;
		} else {
			ScreenUtil.showKeyboard(phoneEdit);
			WCApplication.showToast("请填写11位手机号码");
			return false;
		}
	}

	private void sendSecurityCode() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"正在发送");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putString("phone", phoneEdit.getText().toString().trim());
		// The same "kind" value is sent with both the send request and the check request, so the
		// server sees a consistent mode.
		params.putString("kind", registerMode ? "1" : "2");

		// Binding is asynchronous, so httpService may still be null right after onResume; the user
		// is asked to retry while binding restarts.
		if (httpService != null) {
			httpService.startRequest("site/generateSecurityCodeApi",
					HttpUtils.HttpMethod.POST, params,
					new SendCodeResponseHandler());
		} else {
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}

	private boolean validateInputs() {
		if (!validatePhone()) {
			return false;
		} else if (codeEdit.getText().toString().trim().length() < 1) {
            // Any non-empty trimmed code passes locally.
            WCApplication.showToast("请填写验证码");
            ScreenUtil.showKeyboard(codeEdit);
            return false;
		}

		return true;
	}

	private void checkSecurityCode() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		// Sends the same phone and kind as sendSecurityCode, plus the entered code.
		Bundle params = new Bundle();
		params.putString("phone", phoneEdit.getText().toString().trim());
		params.putString("code", codeEdit.getText().toString().trim());
		params.putString("kind", registerMode ? "1" : "2");

		if (httpService != null) {
			httpService.startRequest("site/checkSecurityCodeApi",
					HttpUtils.HttpMethod.POST, params, new CheckCodeResponseHandler());
		} else {
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}

	/* view */
	private void initViews() {
		// --back button
		ImageButton backImgBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backImgBtn.setOnClickListener(new WelcomeRegisterStep1CloseListener(this));

		// --title
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		// The title follows the mode fixed in onCreate, which runs before initViews.
		titleText.setText(registerMode ? "手机注册": "找回密码");

		// --tip
		TextView underNextTipText = (TextView) findViewById(R.id.welcome_register_step1_tv_under_next_tip);
		// The tip under the next button is shown only in register mode and removed from layout in
		// recovery mode.
		underNextTipText.setVisibility(registerMode ? TextView.VISIBLE : TextView.GONE);
		
		// --not received code
		TextView notReceivedCodeText = (TextView) findViewById(R.id.welcome_register_step1_tv_not_received_code);
		// setFlags replaces all paint flags with only underline, so anti-aliasing is switched back
		// on in the next line.
		notReceivedCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		notReceivedCodeText.getPaint().setAntiAlias(true);
		notReceivedCodeText.setOnClickListener(this);

		// --phone number
		phoneEdit = (EditText) findViewById(R.id.welcome_register_step1_et_phonenum);

		// --security code
		codeEdit = (EditText) findViewById(R.id.welcome_register_step1_et_code);

		// --get code button
		Button getCodeBtn = (Button) findViewById(R.id.welcome_register_step1_btn_get_code);
		getCodeBtn.setOnClickListener(this);

		// --go to next
		Button nextBtn = (Button) findViewById(R.id.welcome_register_step1_btn_next_step);
		nextBtn.setOnClickListener(this);
	}


	/* event */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(FastClickUtils.isFastClick()) 
			return;
		
        switch (v.getId()) {
        case R.id.welcome_register_step1_btn_get_code:
        	if (validatePhone()) {
        		sendSecurityCode();
        	}
        	break;
        case R.id.welcome_register_step1_btn_next_step:
        	if (validateInputs()) {
        		checkSecurityCode();
        	}
        	break;
        case R.id.welcome_register_step1_tv_not_received_code:
        	ScreenUtil.hideKeyboard(phoneEdit);
			
			// Only the positive button has a listener; cancel just closes the dialog.
			new AlertDialog.Builder(this)
			.setTitle("温馨提示")
			.setMessage("如果您长时间收不到短信验证码，请使用您的手机号拨打客服电话联系我们。")
			.setPositiveButton("确定", new WelcomeRegisterStep1ContactUsListener(this))
			.setNegativeButton("取消", null)
			.show();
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
		setContentView(R.layout.activity_welcome_register_step1);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.nav_title_common);

		// Intent
		Bundle extras = getIntent().getExtras();
		// getExtras() is used without a null check; a missing "isRegister" key defaults to
		// register mode.
		registerMode = extras.getBoolean("isRegister", true);
		
		initViews();
	}

	@Override
	protected void onStop() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, registerMode ? "注册验证码" : "找回密码验证码");
		// Binds on every resume, storing a new connection that the next onStop unbinds.
		bindHttpService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, registerMode ? "注册验证码" : "找回密码验证码");
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
	}

}
