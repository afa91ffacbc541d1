/*
 * Edits a shop member's remark name and contact phone; it works in create mode when no
 * originShopMemberItem extra is given and in update mode otherwise. onCreate reads the extras,
 * sets up the views and fills both fields, and the first onResume binds HttpConnectionService. The
 * title bar's right button runs submitForm, which validates the fields and posts to
 * shopMember/createApi or shopMember/updateApi. A response with state 0 sets RESULT_OK and
 * finishes, and the member list turns that result into a refresh.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.ShopInquiry;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改成员资料
 */
public class ShopManageEmployeeUpdateRemarkNameActivity extends Activity
		implements View.OnClickListener {

	private ProgressDialog progressDialog;

	private HttpConnectionService httpService;
	private RemarkServiceConnection serviceConnection;
	private boolean needRebind = false;

	/**
	 * Dismisses and forgets any current dialog first, so at most one exists; passing true then
	 * shows a new non-cancelable one.
	 */
	private void showProgress(boolean flag) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (flag) {
			this.progressDialog = DialogUtils.createProgressDialogWithMessage(
					this, "请稍等...");
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	public class RemarkServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			ShopManageEmployeeUpdateRemarkNameActivity.this.httpService = binder
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clears only the connection, so onDestroy skips unbindService while httpService keeps
			// its reference.
			ShopManageEmployeeUpdateRemarkNameActivity.this.serviceConnection = null;
		}
	}

	/**
	 * Every call replaces the stored connection, and onDestroy unbinds only the one held last.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new RemarkServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Member being edited, from the serializable originShopMemberItem extra; null selects create
	 * mode.
	 */
	private ShopInquiry memberItem;

	private String createName;
	private String createPhone;
	/**
	 * Create-mode ids default to 0 when the extras lack them.
	 */
	private int createUserId;
	private int createShopId;

	private EditText nameEdit;
	private EditText phoneEdit;

	private boolean isCreateMode() {
		return this.memberItem == null;
	}

	/**
	 * Trims both fields, then requires a name of 1 to 10 characters and a phone of 1 to 12,
	 * raising the keyboard on the first failing field and stopping there; for example "  Amy  "
	 * trims to 3 characters and passes. Create mode sends shopId and userId from the extras, while
	 * update mode sends the member's id. Without a bound service the dialog closes and a bind
	 * starts, so the user must tap 确定 again.
	 */
	private void submitForm() {
		String name = nameEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();

		if (name.length() <= 0) {
			ScreenUtil.showKeyboard(nameEdit);
			WCApplication.showToast("请输入备注名");
			return;
		}

		if (name.length() > 10) {
			ScreenUtil.showKeyboard(nameEdit);
			WCApplication.showToast("备注名最多10个字符");
			return;
		}

		if (phone.length() <= 0) {
			ScreenUtil.showKeyboard(phoneEdit);
			WCApplication.showToast("请输入联系电话");
			return;
		}

		if (phone.length() > 12) {
			ScreenUtil.showKeyboard(phoneEdit);
			WCApplication.showToast("联系电话最多12个字符");
			return;
		}

		// start request
		ScreenUtil.hideKeyboard(nameEdit);

		showProgress(true);
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("phone", phone);
		if (isCreateMode()) {
			params.putInt("shopId", createShopId);
			params.putInt("userId", createUserId);
		} else {
			params.putInt("memberId", memberItem.getId());
		}

		if (httpService != null) {
			if (isCreateMode()) {
				this.httpService.startRequest("shopMember/createApi",
						HttpUtils.HttpMethod.POST, params, new CreateMemberCallback());
			} else {
				this.httpService.startRequest("shopMember/updateApi",
						HttpUtils.HttpMethod.POST, params, new UpdateMemberCallback());
			}
		} else {
			showProgress(false);
			bindHttpService();
		}
	}

	/**
	 * State 0 returns RESULT_OK with an empty extras bundle and finishes. State 1001 shows the
	 * server's "data" text, or a retry toast when it is null, and any other state shows a retry
	 * toast. "state" is read without an isNull check, so a missing state throws JSONException,
	 * which is caught with no message after the progress dialog has already closed.
	 */
	class UpdateMemberCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String rawContent) {
			showProgress(false);

			try {
				JSONObject jsonObject = JsonUtils.parseResponse(
						ShopManageEmployeeUpdateRemarkNameActivity.this,
						rawContent);
				if (jsonObject != null && jsonObject.getInt("state") == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (jsonObject != null
						&& jsonObject.getInt("state") == 1001) {
					if (jsonObject.isNull("data")) {
						WCApplication.showToast("请重试");
					} else {
						new AlertDialog.Builder(
								ShopManageEmployeeUpdateRemarkNameActivity.this)
								.setTitle("温馨提示")
								.setMessage(jsonObject.getString("data"))
								.setNegativeButton("确定", null).show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Handles the create response the same way as UpdateMemberCallback, including the empty catch.
	 */
	class CreateMemberCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String rawContent) {
			showProgress(false);

			try {
				JSONObject jsonObject = JsonUtils.parseResponse(
						ShopManageEmployeeUpdateRemarkNameActivity.this,
						rawContent);
				if (jsonObject != null && jsonObject.getInt("state") == 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (jsonObject != null
						&& jsonObject.getInt("state") == 1001) {
					if (jsonObject.isNull("data")) {
						WCApplication.showToast("请重试");
					} else {
						new AlertDialog.Builder(
								ShopManageEmployeeUpdateRemarkNameActivity.this)
								.setTitle("温馨提示")
								.setMessage(jsonObject.getString("data"))
								.setNegativeButton("确定", null).show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {

			}
		}
	}

	private void initViews() {
		((RelativeLayout) findViewById(R.id.nav_title_rl))
				.setBackgroundResource(R.color.theme_map_color);

		ImageButton navTitleBackBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		navTitleBackBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title_title_text))
				.setText(isCreateMode() ? "添加店员" : "修改店员信息");

		// The shared title layout's right button is shown only here as 确定, and onClick routes it
		// to submitForm.
		Button okBtn = (Button) findViewById(R.id.nav_title_btn_right);
		okBtn.setVisibility(View.VISIBLE);
		okBtn.setText("确定");
		okBtn.setOnClickListener(this);

		this.nameEdit = (EditText) findViewById(R.id.shop_manage_employee_update_remark_name_et_name);
		this.phoneEdit = (EditText) findViewById(R.id.shop_manage_employee_update_remark_name_et_phone);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (view.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			case R.id.nav_title_btn_right:
				submitForm();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_manage_employee_update_remark_name);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Bundle bundle = getIntent().getExtras();
		// Without extras, memberItem stays null and the screen opens in create mode.
		if (bundle != null) {
			createName = bundle.getString("nameForCreate");
			createPhone = bundle.getString("phoneForCreate");
			createUserId = bundle.getInt("userIdForCreate", 0);
			createShopId = bundle.getInt("shopIdForCreate", 0);
			this.memberItem = (ShopInquiry) bundle
					.getSerializable("originShopMemberItem");
		}

		initViews();

		needRebind = true;

		// Prefills the fields from the create extras, or from the existing member in update mode.
		if (isCreateMode()) {
			nameEdit.setText(createName);
			phoneEdit.setText(createPhone);
		} else {
			nameEdit.setText(memberItem.getName());
			phoneEdit.setText(memberItem.getPhone());
		}
	}

	@Override
	protected void onDestroy() {
		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds once, after onCreate has set needRebind; later resumes do not bind again.
		if (needRebind) {
			bindHttpService();
		}
		needRebind = false;
	}
}
