/*
 * Shows a form for creating a new event or editing an existing one, optionally tied to a club, and
 * posts it through a bound HttpConnectionService. An "eventItem" extra switches to edit mode and
 * pre-fills the form, and a "clubItem" extra adds a tip and a "cid" parameter. The service is
 * bound on the first resume after creation. submit validates the inputs, builds a parameter Bundle
 * and asks for confirmation before anything is sent. A reply with state 0 sets RESULT_OK and
 * finishes, so a caller such as the event list can reload.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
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

import app.model.ClubActivity;
import app.model.Post2;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.DateTimePickerPopup;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCreateActivity extends Activity implements View.OnClickListener {
	
	private TextView topTipView;
	
	private EditText titleInput;
	/**
	 * startTimeInput only displays the start time; the value itself lives in the startTime field.
	 * refreshViews seeds startTime in edit mode, and submit sends that field rather than the
	 * EditText text.
	 */
	EditText startTimeInput;
	private EditText locationInput;
	private EditText descriptionInput;
	private EditText limitInput;
	
	private Button submitButton;
	

	private Post2 clubItem = null;
	private ClubActivity eventItem = null;
	

	private ProgressDialog progressDialog;
	
	/**
	 * Set in onCreate and cleared in onResume, so the bind happens only on the first resume of
	 * each instance.
	 */
	private boolean needsRebind = false;
	
	/**
	 * Null until onServiceConnected runs; createEvent and updateEvent check it before sending.
	 */
	private HttpConnectionService httpService;
	String startTime;
	
	public class EventCreateServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
	    	HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
	    	httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Once this is cleared, onDestroy no longer calls unbindService for this connection.
			serviceConnection = null;
		}
	}
	
	private EventCreateServiceConnection serviceConnection;

	/**
	 * Each call replaces serviceConnection with a new object, and onDestroy unbinds only the
	 * latest one.
	 */
	private void bindHttpService() {
	    Intent intent = new Intent(this, HttpConnectionService.class);
	    serviceConnection = new EventCreateServiceConnection();
		bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
	}
	
	public void finish() {
		super.finish();
	}
	
	/**
	 * State 0 shows a success toast, sets RESULT_OK and finishes. State 1001 shows the server's
	 * "data" text in a dialog, or a retry toast when "data" is null. Any other state, or a null
	 * parse result, shows a retry toast. A JSONException is caught with no message, after the
	 * progress dialog has already been closed.
	 */
	private class CreateEventCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String content) {
			showProgress(false, null);
			try {
				JSONObject result = JsonUtils.parseResponse(EventCreateActivity.this, content);
				if (result != null && result.getInt("state")==0) {
					WCApplication.showToast(EventCreateActivity.this, "发起成功");
					
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					EventCreateActivity.this.finish();
				} else if(result != null && result.getInt("state")==1001) {
					if(result.isNull("data")){
						WCApplication.showToast("请重试");
					}else{
						new AlertDialog.Builder(EventCreateActivity.this)
						.setTitle("温馨提示")
						.setMessage(result.getString("data"))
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
	 * When the service is not bound yet, no request is sent: the user gets a retry toast and
	 * binding starts, so a later confirmation can go through.
	 */
	final void createEvent(Bundle params) {
		
		if (httpService != null) {
			showProgress(true, "请稍等...");
			httpService.startRequest("event/createApi", HttpUtils.HttpMethod.POST, params, new CreateEventCallback());
		} else {
			WCApplication.showToast(this, "请重试");
			bindHttpService();
		}
	}
	
	/**
	 * Follows the same flow as CreateEventCallback, but every non-zero state shows a retry toast
	 * and 1001 gets no special handling.
	 */
	private class UpdateEventCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String content) {
			showProgress(false, null);
			
			try {
				JSONObject result = JsonUtils.parseResponse(EventCreateActivity.this, content);
				if (result != null && result.getInt("state")==0) {
					WCApplication.showToast(EventCreateActivity.this, "修改成功");
					
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					EventCreateActivity.this.finish();
				} else {
					WCApplication.showToast(EventCreateActivity.this, "请重试");
				}
			} catch (JSONException e) {
				
			}
		}
		
	}
	
	final void updateEvent(Bundle params) {
		
		if (httpService != null) {
			showProgress(true, "请稍等...");
			httpService.startRequest("event/updateApi", HttpUtils.HttpMethod.POST, params, new UpdateEventCallback());
		} else {
			WCApplication.showToast(this, "请重试");
			bindHttpService();
		}
	}

	/**
	 * Any existing dialog is dismissed first, so at most one progress dialog is held, and passing
	 * false only closes it. The dialog is not cancelable, so it stays up until a callback calls
	 * showProgress(false, null).
	 */
	private void showProgress(boolean show, String msg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, msg);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * The title and button texts depend on the mode, so clubItem and eventItem must be read from
	 * the intent before this runs.
	 */
	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_club_color);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backButton.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.nav_title_title_text);
		title.setText(isCreateMode() ? "发起活动" : "活动修改");
		
		topTipView = (TextView) findViewById(R.id.event_create_tv_top_tip);
		topTipView.setVisibility(View.GONE);
		
		titleInput = (EditText) findViewById(R.id.event_create_et_event_title);
		startTimeInput = (EditText) findViewById(R.id.event_create_et_event_starttime);
		startTimeInput.setOnClickListener(this);
		
		locationInput = (EditText) findViewById(R.id.event_create_et_event_location);
		
		descriptionInput = (EditText) findViewById(R.id.event_create_et_event_desc);
		
		limitInput = (EditText) findViewById(R.id.event_create_et_event_limit_count);
		
		submitButton = (Button) findViewById(R.id.event_create_btn_do);
		submitButton.setText(isCreateMode() ? "立 即 发 起" : "立 即 修 改");
		submitButton.setOnClickListener(this);
		
		refreshViews();
	}
	
	/**
	 * Create mode only sets the club tip. Edit mode also copies the title, address, start time and
	 * description from eventItem into the form.
	 */
	private void refreshViews() {
		if (hasClub()) {
			topTipView.setVisibility(View.VISIBLE);
			String tip = "活动将发布在俱乐部：" + clubItem.getTitle();
			topTipView.setText(tip);
		} else {
			topTipView.setVisibility(View.GONE);
		}
		
		if (eventItem != null) {
			titleInput.setText(eventItem.getTitle());
			locationInput.setText(eventItem.getAddress());
			startTime = eventItem.getStartTime();
			startTimeInput.setText(startTime);
			descriptionInput.setText(eventItem.getDescription());
		}
	}
	
	private boolean isCreateMode() {
		return eventItem == null;
	}
	
	private boolean hasClub() {
		return clubItem != null;
	}
	
	private DateTimePickerPopup timePicker;
	/**
	 * Hides the keyboard, then shows the popup anchored to the main scroll view, with the current
	 * startTime as its initial value.
	 */
	private void showStartTimePicker() {
		ScreenUtil.hideKeyboard(titleInput);
		
		timePicker = new DateTimePickerPopup(this, "活动开始时间(7天以内)");
		timePicker.show(findViewById(R.id.event_create_scrollview_main),startTime);
		timePicker.setOnDismissListener(new EventCreateDismissListener(this));
		
	}

	/**
	 * Checks the fields in order and stops at the first failure, showing a toast and opening the
	 * keyboard on the bad field (or reopening the time picker). All checks apply to trimmed text:
	 * title 1–30 characters, location 1–20, description 1–3000, participants 1–200.
	 */
	private void submit() {
		ScreenUtil.hideKeyboard(titleInput);
		
		String title = titleInput.getText().toString().trim();
		String location = locationInput.getText().toString().trim();
		String description =  descriptionInput.getText().toString().trim();
		// An empty limit field leaves limitCount at 0, which the range check below rejects. For
		// example, "" and "0" both show the minimum-of-1 toast, while "201" shows the maximum
		// toast.
		int limitCount=0;
		if(IdUtils.isNotEmpty(limitInput.getText().toString().trim())){
			limitCount= Integer.parseInt(limitInput.getText().toString().trim());
		}
		
		if (title.length() < 1) {
			WCApplication.showToast(this, "请填写活动主题");
			ScreenUtil.showKeyboard(titleInput);
			return;
		} else if (title.length() > 30) {
			WCApplication.showToast(this, "活动主题最多30个字");
			ScreenUtil.showKeyboard(titleInput);
			return;
		}
		
		if(startTime== null || startTime.length()<=0){
			WCApplication.showToast(this, "请设置活动开始时间");
			showStartTimePicker();
			return;
		}
		
		if (location.length() < 1) {
			WCApplication.showToast(this, "请填写活动区域");
			ScreenUtil.showKeyboard(locationInput);
			return;
		} else if (location.length() > 20) {
			WCApplication.showToast(this, "活动区域最多20个字");
			ScreenUtil.showKeyboard(locationInput);
			return;
		}
		
		if (description.length() < 1) {
			WCApplication.showToast(this, "请填写活动介绍");
			ScreenUtil.showKeyboard(descriptionInput);
			return;
		} else if (description.length() > 3000) {
			WCApplication.showToast(this, "介绍内容不超过3000字");
			ScreenUtil.showKeyboard(descriptionInput);
			return;
		}
		
		if (limitCount < 1) {
			WCApplication.showToast(this, "最大参与人数:最小为1");
			ScreenUtil.showKeyboard(limitInput);
			return;
		} else if (limitCount > 200) {
			WCApplication.showToast(this, "最大参与人数:最大为200");
			ScreenUtil.showKeyboard(limitInput);
			return;
		}
		
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("startTime", startTime);
		params.putString("address", location);
		params.putString("description", description);
		params.putInt("limitCount", limitCount);
		
		// "cid" ties the event to a club only when one was passed in.
		if (hasClub()) {
			params.putInt("cid", clubItem.getId());
		}
		
		// Create mode asks for confirmation with a note that the event can later be cancelled but
		// not deleted. The positive button's listener receives the params Bundle.
		if (isCreateMode()) {
			new AlertDialog.Builder(this)
			.setTitle("确定要发起活动吗？")
			.setMessage("温馨提示：发起成功后不能删除，只能取消活动").setPositiveButton("确定", new EventCreateSaveListener(this, params))
			.setNegativeButton("取消", null).show();
		} else {
			// The event's own id is added only on this branch, so create requests never carry it.
			params.putInt("id", eventItem.getId());
			
			new AlertDialog.Builder(this)
			.setTitle("确定要修改吗？")
			.setPositiveButton("确定", new EventCreateRetryListener(this, params))
			.setNegativeButton("取消", null).show();
		}
		
	}

	/**
	 * Both the back key and the nav back button come here, so leaving always asks for
	 * confirmation, because the form input is not saved.
	 */
	private void confirmExit() {
		new AlertDialog.Builder(this)
		.setTitle("真的要退出吗？").setMessage("您在本页填写的内容将不会被保存哦")
		.setPositiveButton("确定", new EventCreateCancelListener(this))
		.setNegativeButton("取消", null).show();
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}
	
	@Override
	public void onClick(View v) {
		// Taps that FastClickUtils reports as too quick are ignored, so a double tap does not open
		// two dialogs or pickers.
		if (FastClickUtils.isFastClick()) {
			return ;
		}
		
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			confirmExit();
			break;
			
		case R.id.event_create_et_event_starttime:
			showStartTimePicker();
			break;

		case R.id.event_create_btn_do:
			submit();
			
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature is requested before setContentView and its layout is applied
		// with setFeatureInt afterwards. initViews then finds the nav views inside that title
		// layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_event_create);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				if (extras.containsKey("clubItem")) {
					clubItem = (Post2) extras.getSerializable("clubItem");
				}
				
				if (extras.containsKey("eventItem")) {
					eventItem = (ClubActivity) extras.getSerializable("eventItem");
				}
			}
		}
		
		initViews();
		
		needsRebind = true;
	}
	
	@Override
	protected void onDestroy() {
		
		// serviceConnection is null if binding never started or the service disconnected, and in
		// that case no unbind is attempted.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// the service is bound once, on the first resume after creation
		if (needsRebind) {
			bindHttpService();
		}
		
		needsRebind = false;
		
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
