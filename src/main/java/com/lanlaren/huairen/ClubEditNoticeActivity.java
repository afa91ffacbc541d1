/*
 * Lets the user publish or delete a club's notice text. The club id and current text arrive as
 * intent extras, and delete is disabled when there is no current text. Each confirmed action posts
 * to the notice endpoint through HttpConnectionService, which is bound on every onResume and
 * unbound in onStop. The isDeleting flag picks the request type, progress message and text sent.
 * On state 0 the activity returns RESULT_OK with the new text in "noticeContent", empty after a
 * delete, and finishes.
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

import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubEditNoticeActivity extends Activity implements
		View.OnClickListener {
	private EditText contentEdit;

	private Button deleteButton;
	private Button updateButton;

	private int clubId;
	private String content;
	/**
	 * When true, submitNotice sends type 2 with empty text; otherwise it sends type 1 with the
	 * trimmed edited text.
	 */
	boolean isDeleting = false;
	private ProgressDialog progressDialog;

	private HttpConnectionService httpService;
	private NoticeServiceConnection serviceConnection;

	public class NoticeServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder httpServiceBinder =
					(com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder) binder;
			ClubEditNoticeActivity.this.httpService = httpServiceBinder
					.getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			ClubEditNoticeActivity.this.serviceConnection = null;
		}
	}
	
	/**
	 * Closes the progress dialog first. On a non-zero state it reopens the keyboard so the user
	 * can edit and try again.
	 */
	private class UpdateNoticeCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseBody) {
			if (progressDialog != null)
				progressDialog.dismiss();

			try {
				JSONObject jsonResponse = JsonUtils.parseResponse(ClubEditNoticeActivity.this, responseBody);
				if (jsonResponse != null && jsonResponse.getInt("state") == 0) {
					WCApplication.showToast(isDeleting ? "已删除公告" : "成功发布公告");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// After a delete the caller receives an empty string rather than the old
					// notice.
					bundle.putString("noticeContent", isDeleting ? ""
							: contentEdit.getText().toString().trim());
					intent.putExtras(bundle);
					ClubEditNoticeActivity.this.setResult(RESULT_OK, intent);
					ClubEditNoticeActivity.this.finish();
				} else {
					ScreenUtil.showKeyboard(contentEdit);
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Each call replaces the stored connection. Because onResume calls it every time, each resume
	 * creates a fresh binding that onStop releases.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new NoticeServiceConnection();
		bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Hides the keyboard and shows a non-cancelable progress dialog before posting. The dialog is
	 * closed by the callback or by the unbound-service branch.
	 */
	final void submitNotice() {
		ScreenUtil.hideKeyboard(contentEdit);

		this.progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				isDeleting ? "正在删除..." : "发布中...");
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();

		Bundle params = new Bundle();
		params.putInt("t", isDeleting ? 2 : 1);
		params.putInt("id", this.clubId);
		params.putString("ctx",
				isDeleting ? "" : contentEdit.getText().toString().trim());
		// With no bound service the request is not sent: the dialog closes, the user is asked to
		// retry and binding starts.
		if (this.httpService != null)
			this.httpService.startRequest("club/updateNoticeApi", HttpMethod.POST, params, new UpdateNoticeCallback());
		else {
			this.progressDialog.dismiss();
			WCApplication.showToast("请重试");
			this.bindHttpService();
		}
	}

	private void initViews() {
		((RelativeLayout) this.findViewById(R.id.nav_title_rl))
				.setBackgroundResource(R.color.theme_club_color);
		((ImageButton) this.findViewById(R.id.nav_title_imagebtn_back))
				.setOnClickListener(this);
		((TextView) this.findViewById(R.id.nav_title_title_text))
				.setText("编辑俱乐部公告");

		contentEdit = ((EditText) this
				.findViewById(R.id.club_edit_notice_et_content));

		deleteButton = ((Button) this
				.findViewById(R.id.club_edit_notice_btn_delete));
		deleteButton.setOnClickListener(this);

		updateButton = ((Button) this
				.findViewById(R.id.club_edit_notice_btn_update));
		updateButton.setOnClickListener(this);
	}

	/**
	 * Prefills the editor and enables delete only for a non-empty notice. A missing content extra
	 * leaves delete disabled.
	 */
	private void loadContent() {
		if (IdUtils.isNotEmpty(content)) {
			contentEdit.setText(content);
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(false);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		if (FastClickUtils.isFastClick())
			return;

		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			ScreenUtil.hideKeyboard(contentEdit);
			this.finish();
			break;
		case R.id.club_edit_notice_btn_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(ClubEditNoticeActivity.this);
			builder.setTitle("确定删除公告吗？");
			builder.setPositiveButton("确定", new NoticeConfirmListener(this));
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.club_edit_notice_btn_update:
			// Trimmed text must be 1 to 3000 characters before the confirm dialog appears. For
			// example, text of only spaces trims to length 0 and fails here.
			if(contentEdit.getText().toString().trim().length() < 1) {
				WCApplication.showToast("请填写公告内容吧");
				break;
			}
			if (contentEdit.getText().toString().trim().length() > 3000) {
				WCApplication.showToast("公告内容最多3000字");
				break;
			}
			builder = new AlertDialog.Builder(ClubEditNoticeActivity.this);
			builder.setTitle("确定发布公告吗？");
			builder.setPositiveButton("确定", new NoticeCancelListener(this));
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_club_edit_notice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				clubId = bundle.getInt("clubId");
				content = bundle.getString("content");
			}
		}

		this.initViews();
		this.loadContent();
	}

	@Override
	protected void onResume() {
		// The service is bound again each time the activity resumes and released in onStop.
		this.bindHttpService();
		super.onResume();
	}
	@Override
	protected void onStop() {
		// The null check skips unbinding once onServiceDisconnected has cleared the connection.
		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		super.onStop();
	}
}
