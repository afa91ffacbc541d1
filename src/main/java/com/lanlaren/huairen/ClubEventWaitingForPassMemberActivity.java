/*
 * Shows the pending membership applications for one club or event and lets the user approve or
 * reject each one, sending every request through a bound HttpConnectionService. onCreate reads the
 * target from the intent extras, builds a ClubEventMembersCache and wires the pull-to-refresh
 * list, and the first onResume binds the service. List requests pass the cache's paging state to
 * the server, and MemberListCallback parses the reply into the cache and redraws the adapter.
 * After a successful approve or reject, the list is refreshed again.
 */
package com.lanlaren.huairen;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ClubEventMembersCache;
import app.list.WaitingMemberAdapter;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubEventWaitingForPassMemberActivity extends FragmentActivity
        implements View.OnClickListener {

	public final String TAG = "ClubEventWaitingForPassMemberActivity";

	// Services
	private BindingConnection connection;
	private HttpConnectionService service;

	/**
	 * Set in onCreate and cleared by the first onResume, so the service is bound only once per
	 * activity instance.
	 */
	private boolean bindOnResume = false;
	/**
	 * When true, finish() brings MainActivity back to the front.
	 */
	private boolean fromNotificationClicked = false;

	// Components
	private PullToRefreshListView listView;
	private ProgressDialog progressDialog;
	private WaitingMemberAdapter adapter;
	private FrameLayout emptyView;
	private TextView emptyText;

	// Cache
	ClubEventMembersCache members;

	/**
	 * Keeps the binder's service for later requests. A disconnect clears only the connection, so
	 * onDestroy then skips unbindService while the old service reference is kept.
	 */
	public class BindingConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			LocalBinder binder = (LocalBinder) arg1;
			service = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			connection = null;
		}
	}

	/**
	 * Every call creates a new connection object; the last one is what onDestroy unbinds.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		connection = new BindingConnection();
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sends type 1 with no message. Any earlier dialog is dismissed first, so only one
	 * non-cancelable progress dialog is open at a time.
	 */
	final void approveMember(int memberId) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.createProgressDialogWithMessage(this, "处理中...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putInt("t", 1);
		params.putInt("camid", memberId);
		if (service != null) {
			service.startRequest("club/handleAddMemberApi", HttpMethod.POST, params,
					new ApproveCallback());
		} else {
			// With no bound service nothing is sent, so the dialog is closed, a retry toast is
			// shown and binding starts again so the next tap can succeed.
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}

	/**
	 * Like approveMember, but the caller chooses the action type and may add a message, which is
	 * sent as an empty string when null.
	 */
	final void handleMember(int memberId, int type, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.createProgressDialogWithMessage(this, "处理中...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putInt("t", type);
		params.putInt("camid", memberId);
		params.putString("rmsg", IdUtils.nullToEmpty(message));
		if (service != null) {
			service.startRequest("club/handleAddMemberApi", HttpMethod.POST, params,
					new RejectCallback());
		} else {
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}

	// HTTP Request
	final void refreshList() {
		// The flag must be set before requestList, which reads it to choose the starting id. The
		// cache keeps it for the coming update.
		members.clearOnUpdate = true;
		requestList();
	}

	final void loadMore() {
		members.clearOnUpdate = false;
		requestList();
	}

	private void requestList() {
		Bundle params = new Bundle();
		// A full refresh starts from the beginning of the list
		params.putInt("fromId", members.clearOnUpdate ? 0 : members.getFromId());
		params.putInt("t", members.clubId);
		params.putInt("id", members.sessionId);
		params.putInt("coe", members.eventId);
		if (service != null) {
			service.startRequest("club/indexAddMemberApi", HttpMethod.POST, params,
					new MemberListCallback());
		} else {
			// No request is sent and no callback fires here; only the binding is started.
			bindHttpService();
		}
	}

	// Http Callback
	class MemberListCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			// A null result is treated as a network failure. Leaving locked false makes
			// updateEmptyView show the network-error tip instead of the no-data tip.
			if (result == null) {
				members.locked = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}
			try {
				JSONObject response = JsonUtils.parseResponse(
						ClubEventWaitingForPassMemberActivity.this, result);
				if (response == null || response.isNull("state")
						|| response.getInt("state") != 0 || response.isNull("data")) {
					// This return still runs the finally block, so the list stops its spinner and
					// the empty view is updated.
					return;
				}
				// locked marks that the server answered, so an empty list then shows the no-data
				// tip.
				members.locked = true;
				members.fromJson(response.getJSONObject("data"));
				adapter.notifyDataSetChanged();
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatUpdateTime(members.getUpdatedAt()));

			} catch (JSONException e) {
				members.locked = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				// Pulling from the end is enabled only while the cache reports more pages, so
				// load-more cannot be triggered once the last page has arrived.
				listView.setMode(members.hasMore() ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * The empty placeholder shows only when the cache has no items. Its text depends on whether
	 * the last response was parsed (locked).
	 */
	private void updateEmptyView() {
		if (members.getItems().size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if (members.locked) {
				emptyText.setText(getResources().getString(
						R.string.listview_no_data_tip_text));
			} else {
				emptyText.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * A state of 0 counts as success. Success calls setRefreshing, which makes the pull-to-refresh
	 * list run its refresh listener to reload the list. Any other state or a parse error only
	 * shows a retry toast.
	 */
	private class ApproveCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				JSONObject response = JsonUtils.parseResponse(
						ClubEventWaitingForPassMemberActivity.this, result);
				if (response == null || response.isNull("state")
						|| response.getInt("state") != 0) {
					WCApplication.showToast("请重试");
					return;
				}
				WCApplication.showToast("已同意");
				listView.setRefreshing();
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}

	/**
	 * Works like ApproveCallback and differs only in the success toast.
	 */
	private class RejectCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				JSONObject response = JsonUtils.parseResponse(
						ClubEventWaitingForPassMemberActivity.this, result);
				if (response == null || response.isNull("state")
						|| response.getInt("state") != 0) {
					WCApplication.showToast("请重试");
					return;
				}
				WCApplication.showToast("已拒绝");
				listView.setRefreshing();
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}

	// Activity life circle
	private void initViews() {
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		rl.setBackgroundResource(R.color.theme_club_color);

		ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backButton.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		titleText.setText("申请审核");

		Button button = (Button) findViewById(R.id.nav_title_btn_right);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);

		emptyView = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyText = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) findViewById(R.id.clubevent_myapply_formember_pulltorefresh_listview);
		listView.setOnRefreshListener(new ClubEventWaitingForPassMemberRefreshListener(this));
		listView.setOnItemClickListener(new ClubEventWaitingForPassMemberItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ClubEventWaitingForPassMemberLoadMoreListener(this));
		ListView lv = listView.getRefreshableView();
		registerForContextMenu(lv);
		// The adapter is built on the cache's own item list, so members must be created before
		// this call, and notifyDataSetChanged is enough after fromJson.
		adapter = new WaitingMemberAdapter(this, members.getItems());
		lv.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// Starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so leaving a screen that was opened
		// from a notification returns to the main screen.
		if (fromNotificationClicked) {
			Logger.write(TAG, "从点击通知而来！");
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Goes through finish() so the back key also handles the notification case.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Repeated taps within the fast-click window are ignored, so the list refresh is not
		// triggered twice.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			listView.setRefreshing();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_clubevent_myapply_formember);
		getWindow().setFeatureInt(getWindow().FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		int clubOrEvent = 0;
		int objectId = 0;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromNotificationClicked = bundle.getBoolean(
						"fromNotificationClicked", false);
				clubOrEvent = bundle.getInt("clubOrEvent");
				objectId = bundle.getInt("objectId");
			}
		}

		// Missing extras leave clubOrEvent and objectId at 0.
		members = new ClubEventMembersCache(1, clubOrEvent, objectId);

		initViews();

		bindOnResume = true;

		// Data loaded within the last minute is shown without refreshing
		if (members.getUpdatedAt() != null && members.getItems().size() > 0
				&& (System.currentTimeMillis() - members.getUpdatedAt().getTime() < 60000L)) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(members.getUpdatedAt()));
			listView.setMode(members.hasMore() ? PullToRefreshBase.Mode.BOTH
					: PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only while a connection is still held, since it is set to null after a
		// disconnect.
		if (connection != null) {
			unbindService(connection);
			connection = null;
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
		if (bindOnResume) {
			bindHttpService();
		}
		bindOnResume = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
