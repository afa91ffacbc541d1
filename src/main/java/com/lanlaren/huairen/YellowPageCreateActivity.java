/*
 * Lets a user publish a new yellow-page entry or edit an existing one. A serialized YellowPage in
 * the starting intent selects edit mode, and isCreateMode tests for it wherever text or behaviour
 * differs. fillForm fills the form, the wheel pickers store list indexes for area and category,
 * and the map screen returns coordinates through onActivityResult. submit validates the input,
 * builds a Bundle and hands it to a confirm dialog's listener. Requests run through an
 * HttpConnectionService bound on the first onResume and unbound in onDestroy, and the response
 * handlers report back by toast, result and broadcast before closing the page.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.AreaCache;
import app.model.CategoryManager;
import app.model.UserSession;
import app.model.YellowPage;
import app.model.YellowPageParser;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.RegionPickerPopup;
import com.lanlaren.huairen.view.SingleWheelPickerPopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用电话发布/编辑页面
 * */
public class YellowPageCreateActivity extends Activity implements View.OnClickListener{
	
	private EditText titleInput;
	EditText areaInput;
	EditText kindInput;
	private EditText descInput;
	private EditText addressInput;
	private EditText phoneInput;
	
	/**
	 * Its selected state marks whether coordinates are currently set.
	 */
	private ImageView addressTip;

	private ProgressDialog progressDialog;
	private SingleWheelPickerPopup kindPopup;
	private RegionPickerPopup areaPopup;
	
	/**
	 * Null in create mode; in edit mode it is updated in place after a successful update and sent
	 * back to the caller.
	 */
	private YellowPage editingItem;
	
	/**
	 * The current dialog is dropped first, so false simply hides it and true replaces it with a
	 * new non-cancelable one showing text.
	 */
	private void showProgress(boolean isUploading, String text) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (isUploading) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, text);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * 判断当期页面处于 发布模式 还是 编辑模式。
	 * 
	 * @return 是否是处于发布模式
	 */
	private boolean isCreateMode() {
		return (editingItem == null);
	}
	
	/**
	 * Http服务连接
	 */
	public class HttpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds for the binder of HttpConnectionService, which is the service
			// bindHttpService targets.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the field makes onDestroy skip unbindService for this connection.
			serviceConnection = null;
		}
	}

	private HttpConnectionService httpService;
	private HttpServiceConnection serviceConnection;
	/**
	 * Set in onCreate and cleared on the first onResume, so the service is bound once per instance
	 * there rather than on every resume.
	 */
	private boolean pendingBind = false;
	
	/**
	 * Each call creates a new connection and overwrites the field, so onDestroy unbinds only the
	 * latest one.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE); // 会自动生成服务
	}

	/**
	 * 请求新增
	 * @param params
	 */
	final void requestCreate(Bundle params) {
		showProgress(true, "请稍等...");

		// The request is sent only when the service is already connected; otherwise this call just
		// starts binding and returns with the progress dialog still shown.
		if (httpService != null) {
			httpService.startRequest("yellowPage/createApi",
					HttpUtils.HttpMethod.POST, params, new CreateResponseHandler());
		} else {
			bindHttpService();
		}
	}
	
	class CreateResponseHandler extends SimpleRequestCallback {
		final YellowPageCreateActivity activity = YellowPageCreateActivity.this;

		private CreateResponseHandler() {}

		@Override
		public void onSuccess(String result) {
			showProgress(false, null);

			try {
				JSONObject response = JsonUtils.parseResponse(YellowPageCreateActivity.this,
						result);
				// State 0 means success and state 1001 carries a server message in data; any other
				// state or a JSON error asks the user to retry.
				if ((response != null ) && response.getInt("state") == 0) {
					WCApplication.showToast("发布成功");

					JSONObject dataObj = null;
					JSONObject baseinfoJson = null;
					// The assignments inside the condition require both data and data.baseinfo to
					// be present before parsing; if either is missing, the page broadcasts success
					// and closes at once instead of offering to share.
					if ((!response.isNull("data")) && ((dataObj = response.getJSONObject("data")) != null) && ((!dataObj.isNull("baseinfo")) && ((baseinfoJson = dataObj.getJSONObject("baseinfo")) != null))) {
						final YellowPage yellowPage = YellowPageParser.parse(baseinfoJson);

						new AlertDialog.Builder(YellowPageCreateActivity.this)
						.setTitle("请点击右下角“分享”按钮")
					    .setMessage("分享给好友吧(^_^)")
					    .setNegativeButton("确定", new ShareDialogListener(this, yellowPage))
					    .show();
					} else {
						Intent broadIntent = new Intent();
						broadIntent.setAction("kBroadcast_CreateYellowPageSuccess");
						sendBroadcast(broadIntent);
						
						finish();
					}
				} else if((response != null ) && response.getInt("state") == 1001) {
					if (response.isNull("data")) {
						WCApplication.showToast("发布失败");
					} else {
						new AlertDialog.Builder(YellowPageCreateActivity.this)
							.setTitle("温馨提示")
						    .setMessage(response.getString("data"))
						    .setNegativeButton("确定", null)
						    .show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}

		}
	}
	
	/**
	 * 请求编辑
	 * @param params
	 */
	final void requestUpdate(Bundle params) {
		showProgress(true, "请稍等...");

		if (httpService != null) {
			httpService.startRequest("yellowPage/updateApi",
					HttpUtils.HttpMethod.POST, params, new UpdateResponseHandler());
		} else {
			bindHttpService();
		}
	}
	
	private class UpdateResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {
			showProgress(false, null);

			try {
				JSONObject response = JsonUtils.parseResponse(YellowPageCreateActivity.this,
						result);
				if ((response != null ) && response.getInt("state") == 0) {
					WCApplication.showToast(YellowPageCreateActivity.this,
							"修改成功");

					// submit validated these fields before the request was sent, so the current
					// form values are the ones the server accepted, and they are copied into
					// editingItem.
					String title = titleInput.getText().toString().trim();
					String desc = descInput.getText().toString().trim();
					String address = addressInput.getText().toString().trim();
					String phone = phoneInput.getText().toString().trim();

					editingItem.setName(title);
					// Indexes are mapped back to ids through the same caches submit used, so the
					// item matches the parameters that were sent.
					editingItem.setAreaId(AreaCache.getInstance().getIdAt(areaIndex));
					editingItem.setCategoryId(CategoryManager.getInstance().getCategoryIdAt(kindIndex));
					editingItem.setDesc(desc);
					editingItem.setAddress(address);
					editingItem.setPhone(phone);
					// Coordinates within 0.01 of zero mean "not set" throughout this class, so an
					// item without a map pick keeps its old coordinates.
					if (Math.abs(latitude) > 0.01) {
						/* 更新设置后的地址的经纬度 */
						editingItem.setLatitude(latitude);
						editingItem.setLongitude(longitude);
					}
					
					// The caller's result and a broadcast both carry the updated item, so the
					// opener and any receiver see the edit.
					Intent intent = new Intent();
					intent.putExtra("updatedYellowPage", editingItem);
					setResult(RESULT_OK, intent);

					Intent broadIntent = new Intent();
					broadIntent.setAction("kBroadcast_UpdateYellowPageSuccess");
					broadIntent.putExtra("updatedYellowPage", editingItem);
					sendBroadcast(broadIntent);
					
					finish();
				} else {
					WCApplication.showToast(YellowPageCreateActivity.this, "请重试");
				}
			} catch (JSONException e) {}
		}

	}
	
	private void submit() {
		ScreenUtil.hideKeyboard(titleInput);
		
		String title = titleInput.getText().toString().trim();
		String desc = descInput.getText().toString().trim();
		String address = addressInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		
		// Checks run in form order and stop at the first failure, reopening the keyboard or picker
		// for that field; lengths count Java chars, so a 16-character title fails.
		if (title.length() < 1) {
			WCApplication.showToast(this, "请填写标题");
			ScreenUtil.showKeyboard(titleInput);
			return;
		}
		if (title.length() > 15) {
			WCApplication.showToast(this, "标题最多15个字");
			ScreenUtil.showKeyboard(titleInput);
			return;
		}
		// An index of -1 means the picker was never used.
		if (areaIndex < 0) {
			WCApplication.showToast(this, "请选择区域");
			showAreaPicker();
			return;
		}
		if (kindIndex < 0) {
			WCApplication.showToast(this, "请选择分类吧");
			showKindPicker();
			return;
		}
		if (desc.length() < 1) {
			WCApplication.showToast(this, "请填写描述信息");
			ScreenUtil.showKeyboard(descInput);
			return;
		}
		if (desc.length() > 1000) {
			WCApplication.showToast(this, "描述不能多于1000字");
			ScreenUtil.showKeyboard(descInput);
			return;
		}
		// The phone value must be exactly 11 characters long after trimming.
		if (phone.length() != 11) {
			WCApplication.showToast(this, "联系电话11位数字");
			ScreenUtil.showKeyboard(phoneInput);
			return;
		}

		Bundle params = new Bundle();
		params.putInt("categoryId",
				CategoryManager.getInstance().getCategoryIdAt(kindIndex));
		params.putInt("areaId", AreaCache.getInstance().getIdAt(areaIndex));
		params.putString("name", title);
		params.putString("description", desc);
		params.putString("address", address);
		// Coordinates are sent as integers in millionths of a degree, so latitude 30.5 becomes
		// 30500000; coordinates that are not set are left out.
		if (Math.abs(latitude) > 0.01) {
			params.putInt("latitude", (int) (latitude * 1e6));
			params.putInt("longitude", (int) (longitude * 1e6));
		}
		params.putString("phone", phone);

		// Only edit mode adds yellowPageId to the parameters; create mode's dialog also tells the
		// user the entry can be changed later.
		if (isCreateMode()) {
			
			// 创建
			new AlertDialog.Builder(this)
			.setTitle("确定要发布吗？")
		    .setMessage("发布之后，您还可以在‘我的发布’页面修改内容")
		    .setPositiveButton("确定", new CreateConfirmListener(this, params))
		    .setNegativeButton("取消", null)
		    .show();
		} else {
			// 编辑
			params.putInt("yellowPageId", editingItem.getId());
			
			new AlertDialog.Builder(this)
			.setTitle("确定要修改吗？")
		    .setPositiveButton("确定", new UpdateConfirmListener(this, params))
		    .setNegativeButton("取消", null)
		    .show();
		}
	}
	
	/**
	 * 初始化页面中的各种控件
	 */
	private void initViews() {
		 /*
	     * 设置标题
	     */
		RelativeLayout nav_title_rl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		nav_title_rl.setBackgroundResource(R.color.theme_yellowpage_color);
		
	    // 返回
	    ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
	    backBtn.setOnClickListener(this);
	    
	    TextView titleTv = (TextView) findViewById(R.id.nav_title_title_text);
		titleTv.setText(isCreateMode() ? "免费发布服务电话" : "修改服务电话"); // 标题区域
		
		/**
		 * 添加置顶提示信息
		 */
		LinearLayout tipLayout = (LinearLayout) findViewById(R.id.common_set_to_top_tip_linearlayout);
		/*
		 * 点击提示后打开联系我们页面
		 */
		tipLayout.setOnClickListener(this);
		// The tip text is drawn underlined with antialiasing, and a tap on the whole tip row opens
		// the contact page.
		TextView tipTextView = (TextView) findViewById(R.id.common_set_to_top_tip_textview_tip);
		/*
		 * 为tipTextView设置下划线
		 */
		tipTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		/* 设置抗锯齿 */
		tipTextView.getPaint().setAntiAlias(true);

		// Each picker row and its field share one click case, so tapping either one opens the same
		// picker.
		titleInput = (EditText)findViewById(R.id.yellowpage_create_et_title);
		((RelativeLayout)findViewById(R.id.yellowpage_create_relativelayout_area)).setOnClickListener(this);
		areaInput = (EditText)findViewById(R.id.yellowpage_create_et_area);
		areaInput.setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.yellowpage_create_relativelayout_kind)).setOnClickListener(this);
		kindInput = (EditText)findViewById(R.id.yellowpage_create_et_kind);
		kindInput.setOnClickListener(this);
		
		descInput = (EditText)findViewById(R.id.yellowpage_create_et_desc);
		addressInput = (EditText)findViewById(R.id.yellowpage_create_et_address);
		
		addressTip = (ImageView)findViewById(R.id.yellowpage_create_iv_address_tip);
		addressTip.setOnClickListener(this);
		// Starts unselected; fillForm or a map result may select it.
		addressTip.setSelected(false);
		
		phoneInput = (EditText)findViewById(R.id.yellowpage_create_et_phonenum);
		
		Button btn = (Button)findViewById(R.id.yellowpage_create_btn_do);
		btn.setText(isCreateMode() ? "立  即  发  布" : "立  即  修  改") ;
		btn.setOnClickListener(this);
	}
	
	private void fillForm() {
		if (isCreateMode()) {
			// Create mode pre-fills only the phone, taken from the logged-in user or left empty.
			String mobileNumber = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUser().getPhone() : "";
			phoneInput.setText(mobileNumber);
		} else {
			if (null != editingItem) {
				titleInput.setText(editingItem.getName());
				
				// Stored ids are turned back into picker indexes so that submit can map them to
				// ids again.
				areaIndex = AreaCache.getInstance().toIndex(editingItem.getAreaId());
				areaInput.setText(AreaCache.getInstance().getNameByPosition(editingItem.getAreaId()));

				kindIndex = CategoryManager.getInstance().indexOfCategory(editingItem.getCategoryId());
				kindInput.setText(CategoryManager.getInstance().getCategoryName(editingItem.getCategoryId()));
				
				descInput.setText(editingItem.getDesc());
				addressInput.setText(editingItem.getAddress());
				latitude = editingItem.getLatitude();
				longitude = editingItem.getLongitude();
				// The tip shows as selected only when the item already has coordinates.
				addressTip.setSelected(Math.abs(latitude) > 0.01);
				phoneInput.setText(editingItem.getPhone());
			}
		}
	}
	
	private void confirmExit() {
		new AlertDialog.Builder(this)
		.setTitle("真的要退出吗？")
	    .setMessage("您在本页填写的内容将不会被保存哦")
	    .setPositiveButton("确定", new YellowPageCreateExitListener(this))
	    .setNegativeButton("取消", null)
	    .show();
	}
	
    /**
     * Both indexes stay -1 until a picker choice, and submit rejects -1.
     */
    int areaIndex = -1;
	int kindIndex = -1;
	private void showAreaPicker() {
		
		ScreenUtil.hideKeyboard(titleInput);
		
		AppHelper.getInstance().pageSize = -1;

		areaPopup = new RegionPickerPopup(this);
		// Math.max opens the picker at the first row while nothing is chosen, so an index of -1
		// shows row 0.
		areaPopup.show(findViewById(R.id.yellowpage_create_scrollview_main), Math.max(areaIndex, 0));
		areaPopup.setOnDismissListener(new AreaDismissListener(this));
	}

	private void showKindPicker() {
		
		ScreenUtil.hideKeyboard(titleInput);
		
		AppHelper.getInstance().pageSize = -1;

		kindPopup = new SingleWheelPickerPopup(this, "常用电话分类",
				AppHelper.getInstance()
				.getYellowPageCategories());
		// Same as the area picker: an unset index of -1 opens at row 0.
		kindPopup.show(findViewById(R.id.yellowpage_create_scrollview_main), Math.max(kindIndex, 0));
		kindPopup.setOnDismissListener(new KindDismissListener(this));
	}
	
	private double latitude = 0, longitude = 0;
	/**
	 * The map screen gets the theme colour, and it gets the current coordinates only when they are
	 * set; request code 1000 is matched in onActivityResult.
	 */
	private void openMapPicker() {
		Intent intent = new Intent(this, WCMapSelectLatLongActivity.class);
		
		// 先设定当前页面的主题色
		int currentThemeColor = getResources().getColor( R.color.theme_yellowpage_color);
		intent.putExtra("currentThemeColor", currentThemeColor);

		if (Math.abs(latitude) > 0.01) {
			intent.putExtra("hasInitialData", true);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
		} else {
			intent.putExtra("hasInitialData", false);
		}
		
		final int requestCode = 1000;
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with code 1000 is handled, so a cancelled map screen keeps the previous
		// coordinates.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case 1000:
				if (data != null) {
					latitude = data.getDoubleExtra("latitude", 0);
					longitude = data.getDoubleExtra("longitude", 0);
					// A near-zero result is reset to exactly 0 and the tip is unselected, keeping
					// the "not set" rule consistent.
					if (Math.abs(latitude) > 0.01) {
						addressTip.setSelected(true);
					} else {
						addressTip.setSelected(false);
						latitude = 0;
						longitude = 0;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the exit confirmation instead of closing the page directly.
		confirmExit();
	}

	@Override
	public void onClick(View v) {
		
		// Taps that isFastClick flags are dropped before dispatch, so a quick double tap cannot
		// open two pickers or two submit dialogs.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			confirmExit();
			break;
		case R.id.yellowpage_create_relativelayout_area:
		case R.id.yellowpage_create_et_area:
			showAreaPicker();
			break;
		case R.id.yellowpage_create_relativelayout_kind:
		case R.id.yellowpage_create_et_kind:
			showKindPicker();
			break;
		case R.id.yellowpage_create_iv_address_tip:
			openMapPicker();
			break;
		case R.id.yellowpage_create_btn_do:
			submit();
			break;
		case R.id.common_set_to_top_tip_linearlayout:
			// 启动联系我们页面
			Intent intent = new Intent(this, ContactUsActivity.class);
			intent.putExtra("isSetToTop", true);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the custom title layout can only
		// be set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_yellowpage_create);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        Intent intent = getIntent();
        if (intent != null) {
	        Bundle bundle = intent.getExtras();
		    if (bundle != null) {
				// A missing extra leaves editingItem null, which means create mode.
				editingItem = (YellowPage)bundle.getSerializable("yellowPageItem");
		    }
        }
		
		pendingBind = true;

		// initViews reads isCreateMode for the title and button text, so editingItem is read
		// before it; fillForm needs the views that initViews looks up.
		initViews();
		
		fillForm();
	}

	@Override
	protected void onDestroy() {
		// The connection is unbound only if it is still held; a disconnect clears it earlier.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The tracked page name follows the mode, and the same name is used in onResume to keep
		// start and end paired.
		AppHelper.trackPageEnd(this, (isCreateMode() ? "电话发布" : "电话修改"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppHelper.trackPageStart(this, (isCreateMode() ? "电话发布" : "电话修改"));

		// The bind happens here instead of in onCreate; clearing the flag afterwards keeps later
		// resumes from binding again.
		if (pendingBind) {
			bindHttpService();
		}

		pendingBind = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
}
