/*
 * Shows a change-password form, checks the old, new and confirmation passwords on the device, and
 * posts them through a bound HttpConnectionService. onResume binds the service only on the first
 * resume after onCreate, and the connection callback fills httpService, which submitChange needs
 * before it can send anything. When the server answers with state 0, the new password is stored in
 * the user session and the screen closes. The service connection is released in onDestroy.
 */
package com.lanlaren.huairen;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.UserSession;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WCUpdatePwdActivity extends Activity implements View.OnClickListener{

	private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
	private HttpConnectionService httpService;
	private UpdatePwdServiceConnection serviceConnection;
	/**
	 * Set in onCreate and cleared at the end of the first onResume, so the service is bound once
	 * per instance rather than on every return to the screen.
	 */
	private boolean created;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_update_pwd);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		initViews();
		created = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "修改密码");
		if (created) {
			bindHttpService();
		}
		created = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "修改密码");
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	/**
	 * Replaces serviceConnection with a new connection; httpService stays null until
	 * onServiceConnected runs, which happens after this call returns.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(WCUpdatePwdActivity.this, HttpConnectionService.class);
		serviceConnection = new UpdatePwdServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one is ever shown; passing false
	 * only hides it.
	 */
	private void showProgress(boolean waiting) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (waiting) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Checks run in a fixed order and only the first failure is reported. Example: old "12345" (5
	 * characters) stops at the old-password length check with "旧密码错误", and no request is sent.
	 */
	private void submitChange() {
		String passwordOld = oldPwdEdit.getText().toString().trim();
		String passwordNew = newPwdEdit.getText().toString().trim();
		String passwordNewConf = confirmPwdEdit.getText().toString().trim();
		if(passwordOld.length() <= 0){
			ScreenUtil.showKeyboard(oldPwdEdit);
			WCApplication.showToast("请输入旧密码");
		}
		else if(passwordNew.length() <= 0){
			ScreenUtil.showKeyboard(newPwdEdit);
			WCApplication.showToast("请输入新密码");
		}
		else if(passwordNewConf.length() <= 0){
			ScreenUtil.showKeyboard(confirmPwdEdit);
			WCApplication.showToast("请再次输入新密码");
		}
		else if (passwordOld.length() < 6 || passwordOld.length() > 16) {
			ScreenUtil.showKeyboard(oldPwdEdit);
			WCApplication.showToast("旧密码错误");
		} 
		else if (!passwordNew.equals(passwordNewConf)) {
			ScreenUtil.showKeyboard(confirmPwdEdit);
			WCApplication.showToast("输入密码不一致");
		} 
		else if (passwordNew.length() < 6) {
			ScreenUtil.showKeyboard(newPwdEdit);
			WCApplication.showToast("密码最短6位");
		} 
		else if (passwordNew.length() > 16) {
			ScreenUtil.showKeyboard(newPwdEdit);
			WCApplication.showToast("密码最长16位");
		} 
		else if(passwordNew.equals(passwordOld)){
			ScreenUtil.showKeyboard(newPwdEdit);
			WCApplication.showToast("新密码不能与旧密码一样");
		}
		else {
			ScreenUtil.hideKeyboard(oldPwdEdit);
			Bundle param = new Bundle();
			param.putString("oldPwd", passwordOld);
			param.putString("newPwd", passwordNew);
			String url = "user/updatePwdApi";
			// If the service is not bound yet, this tap sends no request and only starts binding
			// when no binding is already pending.
			if (httpService != null) {
				// The dialog cannot be cancelled, which blocks further input until
				// UpdatePwdCallback dismisses it.
				showProgress(true);
				httpService.startRequest(url, HttpMethod.POST, param, new UpdatePwdCallback());
			}else if (serviceConnection == null) {
				bindHttpService();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Returns early whenever FastClickUtils reports a rapid repeat, so a double tap cannot
		// submit twice.
		if(FastClickUtils.isFastClick()){
			return;
		}
		switch(v.getId()){
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			case R.id.nav_title_btn_right:
				submitChange();
				break;
		}
	}

	private void initViews() {
		RelativeLayout navTitleLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navTitleLayout.setBackgroundResource(R.color.theme_main_navi_color);
		((ImageButton)findViewById(R.id.nav_title_imagebtn_back)).setOnClickListener(this);
		((TextView)findViewById(R.id.nav_title_title_text)).setText("修改密码");
		Button submitBtn = (Button)findViewById(R.id.nav_title_btn_right);
		submitBtn.setVisibility(View.VISIBLE);
		submitBtn.setText("确定");
		submitBtn.setOnClickListener(this);
		oldPwdEdit = (EditText)findViewById(R.id.update_pwd_et_old);
		newPwdEdit = (EditText)findViewById(R.id.update_pwd_et_new);
		confirmPwdEdit = (EditText)findViewById(R.id.update_pwd_et_new_conf);
	}
	
	class UpdatePwdCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String responseInfo) {
			// The dialog is dismissed before parsing, so it also goes away when parsing throws.
			showProgress(false);
			try {
				JSONObject response = JsonUtils.parseResponse(WCUpdatePwdActivity.this, responseInfo);
				if (response != null && response.getInt("state") == 0) {
					// The stored password is read again from the field and trimmed, the same way
					// it was read before sending.
					UserSession.getInstance().getUser().setPassword(newPwdEdit.getText().toString().trim());
					UserSession.getInstance().refresh();
					WCApplication.showToast(WCUpdatePwdActivity.this, "修改成功");
					finish();
				}
				else if (response != null && response.getInt("state") == 100) {
					WCApplication.showToast(WCUpdatePwdActivity.this, "旧密码错误");
					ScreenUtil.showKeyboard(oldPwdEdit);
				}
				else {
					// Covers a null parsed response and every state other than 0 and 100; a
					// JSONException, for example a missing "state", shows no toast at all.
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {}
		}
	}
	
	public class UpdatePwdServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentNmae, IBinder iBinder) {
			LocalBinder mLocalBinder = (LocalBinder) iBinder;
			// Once this is set, the next submitChange sends the request instead of binding.
			httpService = mLocalBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the connection lets submitChange bind again on the next tap; httpService
			// itself is left as it was.
			serviceConnection = null;
		};
	}
}
