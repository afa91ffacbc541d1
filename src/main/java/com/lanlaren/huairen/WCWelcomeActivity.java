/*
 * Runs the welcome and log-in screen, where page 1 offers register and log in and page 2 takes a
 * phone number and password. onClick routes the buttons: log in slides page 2 in with
 * startEnterAnimation, and the animation listeners end each slide through finishEnterAnimation or
 * finishExitAnimation. The log-in request goes through HttpConnectionService, which is bound in
 * onResume and unbound in onStop, and LoginResponseHandler reads the reply, stores the user
 * through UserSession, broadcasts kBroadcast_Login_New_User and closes the screen. Register and
 * forgotten password both open WCWelcomeRegisterStep1Activity, told apart by the isRegister extra.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import app.model.AreaCache;
import app.model.CategoryCache;
import app.model.ProductCategories;
import app.model.UserSession;
import app.util.AppConfig2;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome and log-in screen. Page 1 offers register and log in; "log in" slides page 2 (phone and
 * password) in over it, and back slides it out again.
 */
public class WCWelcomeActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Only one dialog is kept at a time: submitLogin dismisses any old one before making a new
	 * one, and the reply handler dismisses it.
	 */
	private ProgressDialog progressDialog;

	public final String className = "WCWelcomeActivity";

	/**
	 * Length of both slides, in milliseconds.
	 */
	private static final long ANIMATION_DURATION = 300;

	/** True while page 2 (the log-in form) is shown; set by the animation listeners. */
	boolean entered = false;

	private RelativeLayout page1Layout;
	private RelativeLayout page2Layout;
	private LinearLayout registerLayout;
	private LinearLayout loginLayout;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button forgetPwdButton;
	private Button doLoginButton;

	/* service */
	private HttpConnectionService httpService;
	/**
	 * onResume binds only when this is null, and onStop unbinds and clears it.
	 */
	private HttpServiceConnection serviceConnection;

	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public class HttpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// The binder is cast to HttpConnectionService.LocalBinder to reach the service object;
			// httpService stays null until this runs, and submitLogin checks for that.
			httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the connection makes the next onResume bind again, while httpService keeps
			// its old value.
			serviceConnection = null;
		}

	}

	/**
	 * Handles the user/loginApi reply, which has the shape of the user/createApi one. State 15
	 * (wrong phone or password) and 1001 show the server's message.
	 */
	class LoginResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String t) {
			// The dialog is dismissed first, so it closes whatever the reply holds, a JSON error
			// included.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				JSONObject json = new JSONObject(t);
				int state = json.getInt("state");
				// These two states are handled before JsonUtils.parseResponse, so they always get
				// this dialog; when data is JSON null, the fixed text is shown instead.
				if (state == 15 || state == 1001) {
					String retMessage = json.isNull("data") ? "手机号或密码错误" : json.getString("data");
					new AlertDialog.Builder(WCWelcomeActivity.this)
					.setTitle("温馨提示")
					.setMessage(retMessage)
					.setNegativeButton("确定", null).show();
					return;
				}

				// A null result from the shared parser ends here with a retry toast, before the
				// state is checked for success.
				if (null == JsonUtils.parseResponse(WCWelcomeActivity.this, t)) {
					WCApplication.showToast("请重试");
					return;
				}

				if (state == 0) {
					ScreenUtil.hideKeyboard(passwordEdit);

					// On state 0, data must be an object; if it is missing or of another type,
					// getJSONObject throws and the catch below shows the retry toast.
					JSONObject userJson = json.getJSONObject("data");
					UserSession session = UserSession.getInstance();
					// Like registration, the trimmed password that was sent is saved with the user.
					session.saveResponse(userJson, passwordEdit.getText()
							.toString().trim());

					// The app config is saved after the session has been filled in.
					AppConfig2.getInstance().save();

					// notify
					Intent sendIntent = new Intent();
					sendIntent.setAction("kBroadcast_Login_New_User");
					// The broadcast tells other screens that a user has logged in; it carries no
					// extras.
					sendBroadcast(sendIntent);

					WCApplication.showToast("登录成功");
					// Back to the screen that asked for the log-in.
					finish();
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}

	/* business */
	private boolean validateForm() {
		// trim drops only the outer spaces, so " 13812345678 " passes, while "2381234567" (10
		// digits, not starting with 1) and "138 1234 5678" (13 characters) fail.
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() != 11 || !phone.startsWith("1")) {
			ScreenUtil.showKeyboard(phoneEdit);
			WCApplication.showToast("请填写11位手机号码");
			return false;
		}

		String password = passwordEdit.getText().toString().trim();
		// Any password with at least one non-space character passes; nothing else about it is
		// checked here.
		if (password.length() < 1) {
			ScreenUtil.showKeyboard(passwordEdit);
			WCApplication.showToast("请输入密码");
			return false;
		}

		return true;
	}

	private void submitLogin() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"正在登录");
		// Not cancelable, so the user cannot tap again while the request runs; only the reply
		// handler or the unbound branch below closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putString("phone", phoneEdit.getText().toString().trim());
		params.putString("password", passwordEdit.getText().toString().trim());
		// As on registration, push identifiers are sent only when both are non-empty.
		if (AppHelper.getInstance().pushChannelId != null && AppHelper.getInstance().pushChannelId.length() > 0 &&
				AppHelper.getInstance().pushUserId != null && AppHelper.getInstance().pushUserId.length() > 0) {
			params.putString("pushChannelId", AppHelper.getInstance().pushChannelId);
			params.putString("pushUserId", AppHelper.getInstance().pushUserId);
		}
		// As on registration, the initial data is asked for when a local cache is null or empty.
		if (ProductCategories.getInstance().getCategories() == null ||
				ProductCategories.getInstance().getCategories().size() <= 0 ||
				CategoryCache.getInstance().getCategories() == null ||
				CategoryCache.getInstance().getCategories().size() <= 0 ||
				AreaCache.getInstance().getAreas() == null ||
				AreaCache.getInstance().getAreas().size() <= 0) {
			params.putInt("shouldReturnInitialData", 1);
		}

		if (httpService != null) {
			httpService.startRequest("user/loginApi", HttpUtils.HttpMethod.POST, params,
					new LoginResponseHandler());
		} else {
			// If the service is not bound yet, this only starts binding and no request is sent.
			progressDialog.dismiss();
			bindHttpService();
		}
	}

	private void openRegisterStep1(boolean isRegister) {
		Intent intent = new Intent(this, WCWelcomeRegisterStep1Activity.class);
		// true for a new account, false for the forgotten-password flow from page 2.
		intent.putExtra("isRegister", isRegister);
		startActivity(intent);
	}

	/* animation */
	/**
	 * Slides the log-in page in from the right. The buttons of both pages stay disabled until the
	 * slide ends (WelcomeAnimationEndListener).
	 */
	private void startEnterAnimation() {
		setButtonsEnabled(false);
		// Page 2 has to be visible before its animation starts, while page 1 stays visible
		// underneath until finishEnterAnimation hides it.
		page2Layout.setVisibility(View.VISIBLE);
		// RELATIVE_TO_PARENT 1.0 means one parent width to the right, so page 2 starts just off
		// the right edge and slides to its place at 0.0, with Y staying 0 throughout.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(new WelcomeAnimationEndListener(this));
		page2Layout.startAnimation(animation);
	}

	/**
	 * Slides the log-in page out to the right; WelcomeInputAnimationListener then closes the
	 * keyboard that the page opened.
	 */
	private void startExitAnimation() {
		setButtonsEnabled(false);
		// Page 1 is shown first, so it already lies under page 2 as page 2 slides off to the
		// right.
		page1Layout.setVisibility(View.VISIBLE);
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(new WelcomeInputAnimationListener(this));
		page2Layout.startAnimation(animation);
	}

	/** Page 2 has slid in: page 1 is hidden and the phone field takes the keyboard. */
	final void finishEnterAnimation(boolean enableButtons) {
		page1Layout.setVisibility(View.GONE);
		page2Layout.setVisibility(View.VISIBLE);
		// The caller decides whether the buttons come back on.
		setButtonsEnabled(enableButtons);
		phoneEdit.requestFocus();
		ScreenUtil.showKeyboard(phoneEdit);
	}

	/** Page 2 has slid out: only page 1 shows. */
	final void finishExitAnimation(boolean enableButtons) {
		page2Layout.setVisibility(View.GONE);
		page1Layout.setVisibility(View.VISIBLE);
		setButtonsEnabled(enableButtons);
	}

	private void setButtonsEnabled(boolean enabled) {
		// The two close buttons are left out, so either page can still be closed during a slide.
		registerLayout.setEnabled(enabled);
		loginLayout.setEnabled(enabled);
		forgetPwdButton.setEnabled(enabled);
		doLoginButton.setEnabled(enabled);
	}

	/* view */
	private void initViews() {
		page1Layout = (RelativeLayout) findViewById(R.id.welcome_rl_page1);
		page2Layout = (RelativeLayout) findViewById(R.id.welcome_rl_page2);

		// --page 1
		ImageButton closePage1Button = (ImageButton) findViewById(R.id.welcome_imagebtn_close_page1);
		closePage1Button.setOnClickListener(this);
		registerLayout = (LinearLayout) findViewById(R.id.welcome_linearlayout_register);
		registerLayout.setOnClickListener(this);
		loginLayout = (LinearLayout) findViewById(R.id.welcome_linearlayout_login);
		loginLayout.setOnClickListener(this);

		// --page 2
		ImageButton closePage2Button = (ImageButton) findViewById(R.id.welcome_imagebtn_close_page2);
		closePage2Button.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.welcome_page2_et_phonenum);
		passwordEdit = (EditText) findViewById(R.id.welcome_page2_et_pwd);
		forgetPwdButton = (Button) findViewById(R.id.welcome_page2_btn_forgetpwd);
		forgetPwdButton.setOnClickListener(this);
		doLoginButton = (Button) findViewById(R.id.welcome_page2_btn_dologin);
		doLoginButton.setOnClickListener(this);

		// The screen always opens on page 1.
		page1Layout.setVisibility(View.VISIBLE);
		page2Layout.setVisibility(View.GONE);
	}

	/* event */
	@Override
	public void onBackPressed() {
		// Back on page 2 returns to page 1 instead of closing the screen.
		if (entered) {
			startExitAnimation();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// A click that FastClickUtils reports as too fast is dropped before the switch.
		if(FastClickUtils.isFastClick())
			return;

		switch (v.getId()) {
		case R.id.welcome_imagebtn_close_page1:
			finish();
			break;
		case R.id.welcome_linearlayout_register:
			openRegisterStep1(true);
			break;
		case R.id.welcome_linearlayout_login:
			startEnterAnimation();
			break;
		case R.id.welcome_imagebtn_close_page2:
			startExitAnimation();
			break;
		case R.id.welcome_page2_btn_forgetpwd:
			// The keyboard is closed before leaving, since page 2 opened it on the phone field.
			ScreenUtil.hideKeyboard(phoneEdit);
			openRegisterStep1(false);
			break;
		case R.id.welcome_page2_btn_dologin:
			if (validateForm()) {
				submitLogin();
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
		// FEATURE_NO_TITLE has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);

		initViews();
	}

	@Override
	protected void onStop() {
		if (serviceConnection != null) {
			// Unbinding before super.onStop releases the service whenever the screen is hidden,
			// and onResume binds again.
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "登录页");
		if (serviceConnection == null) {
			bindHttpService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "登录页");
	}

}
