/*
 * Edits a shop's notice and submits it to one update endpoint through the bound
 * HttpConnectionService, using an empty content to delete it. shopId and the current notice come
 * from the intent extras, and the delete button is enabled only when a notice exists. Both buttons
 * open a confirmation dialog. On a successful reply the activity returns the new text (empty when
 * deleting) as "noticeContent" and finishes. isDeleting selects the progress and toast messages
 * and whether the edited text or an empty string is sent.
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

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WCShopNoticeManageActivity extends Activity implements View.OnClickListener {
	
	private EditText contentEdit;
	private Button deleteButton;
	private Button updateButton;
	
	/**
	 * Read by submitNotice and SaveNoticeCallback to choose between delete and publish messages
	 * and content.
	 */
	boolean isDeleting = false;
	
	private ProgressDialog progressDialog;
	/**
	 * Null until the service connects; submitNotice falls back to rebinding when it is still null.
	 */
	private HttpConnectionService connectionService;
	private NoticeServiceConnection serviceConnection;
	
	private int shopId;
	private String noticeContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_notice_manage);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					  R.layout.nav_title_common);
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				shopId = bundle.getInt("shopId");
				noticeContent = bundle.getString("content");
			}
		}
		initViews();
		restoreContent();
    }

	private void initViews() {
    	RelativeLayout containerRL = (RelativeLayout) 
    			findViewById(R.id.nav_title_rl);
    	containerRL.setBackgroundResource(R.color.theme_map_color);
    	ImageButton backButton = (ImageButton) 
    			findViewById(R.id.nav_title_imagebtn_back);
    	backButton.setOnClickListener(this);
        TextView titleText = (TextView) 
        		findViewById(R.id.nav_title_title_text);
		titleText.setText("管理店面公告");
		
		contentEdit = (EditText) findViewById(R.id.shop_notice_manage_et_content);
		deleteButton = (Button) findViewById(R.id.shop_notice_manage_btn_delete);
		deleteButton.setOnClickListener(this);
		updateButton = (Button) findViewById(R.id.shop_notice_manage_btn_update);
		updateButton.setOnClickListener(this);
	}
	
	private void restoreContent() {
		// A null or empty notice leaves the field blank and disables delete.
		if (null != noticeContent && noticeContent.length() > 0) {
			contentEdit.setText(noticeContent);
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(false);
		}
	}
	
	/**
	 * Stores the bound service; a disconnect clears serviceConnection so onStop does not unbind it
	 * again.
	 */
	public class NoticeServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {		
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service; 
			connectionService = binder.getService();
		}
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
	}
	
	private void bindConnectionService() {
		Intent serviceIntent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new NoticeServiceConnection();  
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);  
	}
	
	@Override
	protected void onResume() {
		// Binds on each resume; onStop releases the binding.
		bindConnectionService();
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		if (null != serviceConnection) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onStop();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
    @Override
    public void onBackPressed(){
        this.finish();
    }
    
    @Override
    public void onClick(View v) {
    	// Taps arriving too soon after the previous one are ignored.
    	if (FastClickUtils.isFastClick()) {
			return;
		}
        switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			// Closes the soft keyboard before leaving the screen.
			ScreenUtil.hideKeyboard(contentEdit);
			finish();
			break;
		case R.id.shop_notice_manage_btn_delete:
				new AlertDialog.Builder(this)
				.setTitle("确定删除公告吗？")
				.setMessage("您的店面主页将不再显示公告信息")
				.setPositiveButton("确定", 
						new NoticeEnableListener(this))
				.setNegativeButton("取消", null).show();
			break;
		case R.id.shop_notice_manage_btn_update:
			new AlertDialog.Builder(this)
			.setTitle("确定发布公告吗？")
			.setMessage("公告信息将显示在您的店面主页")
			.setPositiveButton("确定", 
					new NoticeDisableListener(this))
			.setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
    }

    /**
     * On state 0 returns the notice text and finishes; otherwise reopens the keyboard so the user
     * can retry. JSON errors are ignored once the dialog is dismissed.
     */
    class SaveNoticeCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String result) {
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
	    	try {
	    		JSONObject object = JsonUtils.parseResponse(WCShopNoticeManageActivity.this, result);    		
	    		if (object != null && object.getInt("state") == 0) {
	    			WCApplication.showToast(isDeleting ? "已删除公告" : "成功发布公告");
	    			Intent intent = new Intent();
	    			Bundle bundle = new Bundle();
	    			// Trimmed the same way as the content sent in submitNotice, so the caller gets
	    			// what the server received.
	    			bundle.putString("noticeContent", 
	    					isDeleting ? "" : contentEdit.getText().toString().trim());
	    			intent.putExtras(bundle);
	    			setResult(RESULT_OK, intent);
	    			finish();
	    		} else {
	    			ScreenUtil.showKeyboard(contentEdit);
	    			WCApplication.showToast("请重试");
	    		}
	    	} catch (JSONException e) {
	    	}
		}
	}
    
    /**
     * Shows a non-cancelable progress dialog and posts shopId with the content.
     */
    final void submitNotice() {
    	ScreenUtil.hideKeyboard(contentEdit);
		progressDialog = DialogUtils
				.createProgressDialogWithMessage(
						WCShopNoticeManageActivity.this, 
						isDeleting ? "正在删除..." : "发布中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Bundle params = new Bundle();
		params.putInt("shopId", shopId);
		// Deletion uses the same endpoint with an empty content.
		params.putString("content", 
				isDeleting ? "" : contentEdit.getText().toString().trim());
		if (null != connectionService) {
			connectionService.startRequest(
					"shopNotice/updateApi", 
					HttpUtils.HttpMethod.POST, params,
					new SaveNoticeCallback());
		} else {
			// With no service yet, the dialog is closed and a bind started, so a later attempt can
			// send.
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindConnectionService();
		}
    }
}
