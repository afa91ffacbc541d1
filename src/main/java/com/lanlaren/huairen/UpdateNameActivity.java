/*
 * Lets the user change their username once. The screen binds HttpConnectionService on its first
 * resume. The right-hand title button checks the trimmed name (no listed special characters, 2 to
 * 10 chars) and asks for confirmation, passing the name to UpdateNameDialogListener.
 * UpdateNameResponseCallback handles the reply: state 0 updates UserSession, sends a broadcast and
 * finishes with RESULT_OK; state 1001 shows the server's message; anything else asks the user to
 * retry. showProcess keeps at most one progress dialog open.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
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
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNameActivity extends Activity implements View.OnClickListener {
	private EditText nameInput;
	private ProgressDialog progressDialog;
    HttpConnectionService connectionService;
	private boolean needsBind = false;
	private UpdateNameServiceConnection serviceConnection;
	
	public class UpdateNameServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// connectionService is set only here, so it stays null until the bind started in
			// onResume completes.
			connectionService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the connection reference is cleared; connectionService keeps the last service.
			serviceConnection = null;
		}
	}
	
    final void bindConnectionService() {
		// 绑定HTTP service
		Intent bindIntent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new UpdateNameServiceConnection();
		
		bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
	}
    
	void showProcess(boolean show) {
		// Any open dialog is closed first, so showProcess(true) never stacks dialogs and
		// showProcess(false) only closes the current one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	class UpdateNameResponseCallback extends SimpleRequestCallback{

		@Override
		public void onSuccess(String responseInfo) {
			// The progress dialog is closed before parsing, so it closes even when parsing fails.
			showProcess(false);
			
			try {
				JSONObject json = JsonUtils.parseResponse(UpdateNameActivity.this, responseInfo);
				// A reply without a state key throws JSONException, which the empty catch block
				// ignores, so no toast is shown.
				if (json != null && json.getInt("state") == 0) {
					// 成功
					WCApplication.showToast("修改成功");
					
					// The new name is read from the input again and trimmed, matching the value
					// validateAndSubmit checked.
					UserSession.getInstance().getUser().setUsername(nameInput.getText().toString().trim());
					UserSession.getInstance().refresh();
					
					// 发送广播
					Intent intent = new Intent();
					// Sends a broadcast with this action so that receivers for it can reload the
					// user.
					intent.setAction("kBroadcast_Login_New_User");
					UpdateNameActivity.this.sendBroadcast(intent);
					
					// 退出本Activity
					Intent localIntent = new Intent();
			        
			        // The caller gets RESULT_OK with an empty intent; the new name is only in
			        // UserSession.
			        UpdateNameActivity.this.setResult(RESULT_OK, localIntent);
					finish();
				} else if (json != null && json.getInt("state") == 1001) {
					// 错误
					if (json.isNull("data")){
						// 无错误信息
						WCApplication.showToast("请重试");
					} else {
						// 有错误信息
						new AlertDialog.Builder(UpdateNameActivity.this)
										.setTitle("温馨提示")
										.setMessage(json.getString("data"))
										.setNegativeButton("确定", null).show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
			}
		}

	};
	
	private void validateAndSubmit() {
		String name = this.nameInput.getText().toString().trim();

		// 非法用户名检测
		if (containsSpecialChars(name) == true) {
			ScreenUtil.showKeyboard(nameInput);
			WCApplication.showToast("用户名不能包含特殊字符");
			return ;
		}
		
		// Length is counted in chars after trimming: "a" (1) fails here, "abcdefghijk" (11) fails
		// at the next check, and 2 to 10 passes.
		if (name.length()<2) {
			ScreenUtil.showKeyboard(nameInput);
			WCApplication.showToast("用户名最少2个字符");	
			return;
		}
		
		if (name.length()>10) {
			ScreenUtil.showKeyboard(nameInput);
			WCApplication.showToast("用户名最多10个字符");	
			return;
		}
		
		ScreenUtil.hideKeyboard(nameInput);
		
		//弹出提示框
		new AlertDialog.Builder(this).setTitle("特别注意").setMessage("用户名只能修改一次，请慎重！")
		.setPositiveButton("确定", new UpdateNameDialogListener(this, name)).setNegativeButton("取消", null).show();
		
	}	
	
	/**
	 * 判断字符串中是否包含特殊字符
	 * 
	 * @return true包含，false不包含
	 */
	public static boolean containsSpecialChars(String str) {
		boolean flag = false;
		// A null string returns false, so it counts as having no special characters.
		if (null != str) {
			String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
			str = str.trim();
			Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(str);
			// find() returns true if any one character of the trimmed string is in the bracketed
			// character class.
			flag = m.find();
		}
		return flag;
	}
	
	public void finish() {
		super.finish();
	}

	public void onBackPressed() {
		finish();
	}

	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_main_navi_color);

		ImageButton btnBack = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		btnBack.setOnClickListener(this);


		TextView titleView = (TextView) findViewById(R.id.nav_title_title_text);
		titleView.setText("修改用户名");
		Button rightBtn = (Button)findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("确定");
		rightBtn.setOnClickListener(this);

		nameInput = (EditText) findViewById(R.id.update_name_et_name);
	}

	public void onClick(View v) {
		if (FastClickUtils.isFastClick())
			return;

		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			validateAndSubmit();
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	
		this.setContentView(R.layout.activity_update_name);

		this.getWindow()
			.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		initViews();
		
		// As in the shop list, the bind is left to the first onResume.
		this.needsBind = true;
	}

	@Override
	protected void onDestroy() {
		if(this.serviceConnection != null){
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		
		// Binds only on the first resume, which gives one binding for the life of the activity.
		if(needsBind)
			bindConnectionService();
		
		needsBind = false;
	}
}
