/*
 * Final step of phone registration: the phone number and verification code arrive as intent extras
 * from the previous screen, and the user enters a username and a password twice. The form is
 * checked locally, then everything is posted to "user/createApi" through a bound
 * HttpConnectionService. The service is bound in onResume and unbound in onStop. Binding finishes
 * asynchronously, so httpService may still be null when the user taps register; in that case the
 * user sees a retry toast and binding starts again. RegisterResponseHandler reads the JSON reply:
 * state 0 stores the session and moves to MainActivity, and state 1001 shows the server's message.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WCWelcomeRegisterActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Created in submitRegistration and dismissed by RegisterResponseHandler, so a single
	 * reference tracks the dialog for the request in flight.
	 */
	private ProgressDialog progressDialog;

	public final String className = "WCWelcomeRegisterActivity";
	
	/**
	 * Filled from the onCreate extras and sent unchanged as the "phone" and "code" request
	 * parameters.
	 */
	private String phone;
	private String verificationCode;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	
	Button registerButton;
	

	/* service */
	private HttpConnectionService httpService;
	/**
	 * Non-null from bindHttpService until onStop unbinds it or the service disconnects; onResume
	 * treats null as the signal to bind again.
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
			// The cast relies on the intent targeting HttpConnectionService, whose binder is its
			// LocalBinder type.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the connection lets the next onResume start a fresh bind.
			serviceConnection = null;
		}

	}

	/**
	 * Callback for the registration request; only state 0 leaves this screen, and every other
	 * outcome ends in a toast or dialog.
	 */
	class RegisterResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String t) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				// A null from parseResponse counts as a failed reply; otherwise the raw string is
				// parsed again below to read "state" and "data".
				if (null == JsonUtils.parseResponse(WCWelcomeRegisterActivity.this, t)) {
					WCApplication.showToast("请重试");
					return;
				}

				JSONObject json = new JSONObject(t);
				int state = json.getInt("state");
				switch (state) {
				case 0:
					ScreenUtil.hideKeyboard(confirmPasswordEdit);
					
					JSONObject userJson = json.getJSONObject("data");
					UserSession session = UserSession.getInstance();
					// The stored password is the trimmed field text, the same value sent in the
					// request.
					session.saveResponse(userJson, passwordEdit.getText()
							.toString().trim());
					
					AppConfig2.getInstance().save();

					Intent intent = new Intent(WCWelcomeRegisterActivity.this,
							MainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in
					// the task instead of stacking a new one on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					// notify
					Intent sendIntent = new Intent();
					// Receivers registered for this action string learn that a new user was
					// created; the broadcast goes out after MainActivity is started and before
					// this screen finishes.
					sendIntent.setAction("kBroadcast_Create_New_User");
					sendBroadcast(sendIntent);
					
					finish();
					break;
				// State 1001 carries a readable message in "data"; a null "data" falls back to the
				// generic retry toast.
				case 1001: {
					if (json.isNull("data")) {
						WCApplication.showToast("请重试");
						return;
					}
					String retMessage = json.getString("data");
					new AlertDialog.Builder(WCWelcomeRegisterActivity.this)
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
				// A missing "state" key, a non-object "data" on success, or malformed JSON all end
				// here.
				WCApplication.showToast("请重试");
			}
		}
	}

	
	// 判断含有特殊字符
    public static boolean containsSpecialChar(String str) {
    	// Null input yields false; otherwise the trimmed text is searched for any one character
    	// from the set below.
    	boolean flag = false;
    	if (null != str) {
        	// 保留字符
        	String fuhao = "`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？";     
        	str = str.trim();
        	// Wrapping the whole set in brackets makes one regex character class, so find() is
        	// true if any single listed character appears anywhere; for example "ab#c" matches and
        	// "abc" does not.
        	Pattern pa = Pattern.compile("[" + fuhao + "]", Pattern.CASE_INSENSITIVE);
        	Matcher ma = pa.matcher(str);
        	flag = ma.find();
    	}
    	return flag;
    }
    
	/* business */
	private boolean validateForm() {
		// Checks run in order and stop at the first failure, each reopening the keyboard on the
		// offending field; special characters are tested before length, so a one-character "#"
		// gets the special-character message, not the too-short one.
		String username = usernameEdit.getText().toString().trim();
		if (containsSpecialChar(username)) {
			ScreenUtil.showKeyboard(usernameEdit);
			WCApplication.showToast("用户名不能包含特殊字符");
			return false;
		} else if (username.length() < 2) {
			ScreenUtil.showKeyboard(usernameEdit);
			WCApplication.showToast("用户名最少2个字符");
			return false;
		} else if (username.length() > 10) {
			ScreenUtil.showKeyboard(usernameEdit);
			WCApplication.showToast("用户名最多10个字符");
			return false;
		}

		// Limits apply to trimmed text and are inclusive: username 2 to 10 characters, password 6
		// to 16; a 16-character password passes and 17 fails.
		String password = passwordEdit.getText().toString().trim();
		String confirmPassword = confirmPasswordEdit.getText().toString()
				.trim();
		// An empty password is caught separately so it gets its own message before the
		// minimum-length check.
		if (password.length() < 1) {
			ScreenUtil.showKeyboard(passwordEdit);
			WCApplication.showToast("请输入密码");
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
			ScreenUtil.showKeyboard(confirmPasswordEdit);
			WCApplication.showToast("两次输入的密码不一致");
			return false;
		}

		return true;

	}

	private void submitRegistration() {
		// Any earlier dialog is dismissed before the reference is replaced, so it cannot be left
		// on screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"正在注册");
		// Not cancelable, so the dialog stays up until the response handler or the unbound-service
		// branch dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putString("phone", phone);
		params.putString("code", verificationCode);
		params.putString("username", usernameEdit.getText().toString().trim());
		params.putString("password", passwordEdit.getText().toString().trim());
		// The push ids are sent only as a pair: if either is null or empty, neither is added.
		if (AppHelper.getInstance().pushChannelId != null && AppHelper.getInstance().pushChannelId.length() > 0 && 
				AppHelper.getInstance().pushUserId != null && AppHelper.getInstance().pushUserId.length() > 0) {
			params.putString("pushChannelId", AppHelper.getInstance().pushChannelId);
			params.putString("pushUserId", AppHelper.getInstance().pushUserId);
		}

		// These keys are always present in the request, each with an empty value.
		params.putString("device", "");
		params.putString("phoneNumberLocation", "");
		params.putString("originPhone", "");
		params.putString("registerIP", "");
		params.putString("phoneModel", "");
		params.putString("systemVersion", "");
		params.putString("appVersion", "");
		
		// Asks the server to include initial data whenever any of the three caches is null or
		// empty; if all are filled, the key is left out.
		if(	ProductCategories.getInstance().getCategories() == null ||
			ProductCategories.getInstance().getCategories().size() <= 0 ||
			CategoryCache.getInstance().getCategories() == null ||
			CategoryCache.getInstance().getCategories().size() <= 0 ||
			AreaCache.getInstance().getAreas() == null ||
			AreaCache.getInstance().getAreas().size() <= 0) {

			params.putInt("shouldReturnInitialData", 1);
		}
			

		// httpService can still be null just after a bind, because onServiceConnected runs later.
		if (httpService != null) {
			httpService.startRequest("user/createApi", HttpUtils.HttpMethod.POST, params,
					new RegisterResponseHandler());
		} else {
			// If the service is not bound yet, this only starts binding and no request is sent;
			// the dialog closes and the user is asked to retry.
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}

	/* view */
	private void initViews() {

		// --back button
		ImageButton backImgBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backImgBtn.setOnClickListener(new RegisterBackListener(this));

		// --title
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		titleText.setText("欢迎加入");

		// --username
		usernameEdit = (EditText) findViewById(R.id.welcome_register_et_name);

		// --password
		passwordEdit = (EditText) findViewById(R.id.welcome_register_et_pwd);

		// --confirm password
		confirmPasswordEdit = (EditText) findViewById(R.id.welcome_register_et_pwd_conf);

		// --register button
		registerButton = (Button) findViewById(R.id.welcome_register_btn_register);
		registerButton.setOnClickListener(this);

		// --agreement link
		TextView agreementText = (TextView) findViewById(R.id.welcome_register_tv_agreement);
		agreementText.setText("《在怀仁服务条款》");
		agreementText.setOnClickListener(this);

		// --read agreement checkbox
		CheckBox readAgreementCheckBox = (CheckBox) findViewById(R.id.welcome_register_checkbox_readagreement);
		readAgreementCheckBox
				.setOnCheckedChangeListener(new RegisterAgreeCheckListener(this));
	}

	/* event */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Returns early when isFastClick reports true, so rapid repeat taps never reach validation
		// or submission.
		if(FastClickUtils.isFastClick()) 
			return;

        switch (v.getId()) {
        case R.id.welcome_register_btn_register:
        	// A network request is made only after validateForm passes.
        	if (validateForm()) {
        		submitRegistration();
        	}
        	break;
        case R.id.welcome_register_tv_agreement:
			Intent intent = new Intent(this, SettingsAgreementActivity.class);
			startActivity(intent);
        	break;
        default:
        	break;
        }
		
	}

	/* activity */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, to
		// install the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welcome_register);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.nav_title_common);

		// get bundle params from previous step
		Bundle extras = getIntent().getExtras();
		// getExtras() is used without a null check; a missing key gives a null phone or code,
		// which submitRegistration still sends.
		phone = extras.getString("phone");
		verificationCode = extras.getString("code");
		
		initViews();
	}

	@Override
	protected void onStop() {
		// Pairs with the bind in onResume; clearing the field prevents a second unbind and lets
		// the next resume bind again.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "注册页");
		// Binds only when no connection is held, so resuming without an intervening onStop does
		// not bind twice.
		if (serviceConnection == null) {
			bindHttpService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "注册页");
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
