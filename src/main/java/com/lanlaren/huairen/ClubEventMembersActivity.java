/*
 * Shows the members of a club or event in a pull-to-refresh list backed by a
 * ClubEventMembersPagedCache, and lets a member be deleted. Pages come from club/indexMemberApi
 * and deletions go to club/handleMemberApi, both through a bound HttpConnectionService. A list
 * request made before the service is bound sets pendingRequest, and ClubMembersServiceConnection
 * sends it once the service connects. Each list response fills the cache, then the adapter, the
 * empty view, the title count and the list's pull mode are updated. The cache's locked flag tells
 * the empty view whether an empty list means "no data" or "load failed".
 */
package com.lanlaren.huairen;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ClubEventMembersPagedCache;
import app.list.ClubMemberAdapter;
import app.model.UserSession;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubEventMembersActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView titleText;
	public final String TAG = "ClubEventMembersActivity";
	private PullToRefreshListView listView;
	private ClubMemberAdapter adapter;
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private ProgressDialog progressDialog;
	/**
	 * Non-null from the moment a bind starts until the service disconnects or onDestroy unbinds;
	 * requestList checks it so repeated calls do not start extra binds.
	 */
	private ClubMembersServiceConnection serviceConnection;
	/**
	 * Stays null until onServiceConnected, so every request path must check it first.
	 */
	private HttpConnectionService connectionService;
	ClubEventMembersPagedCache memberList;
	/**
	 * Set in onCreate so that the first onResume performs the bind, then cleared so later resumes
	 * do not bind again.
	 */
	private boolean pendingBind = false;
	private boolean pendingRequest = false;
	private boolean fromNotification = false;
	private int creatorUserId;
	/**
	 * Id of the member whose delete request was last sent; the delete callback removes this id
	 * from the cache.
	 */
	private int pendingMemberId;

	/**
	 * Each call creates a new connection object; BIND_AUTO_CREATE starts the service if it is not
	 * already running.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ClubMembersServiceConnection();
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	private class ClubEventDeleteMemberCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {
			// Dismissed before parsing, so the dialog closes whatever the response contains.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				JSONObject json = JsonUtils.parseResponse(ClubEventMembersActivity.this,
						result);
				// Only state 0 counts as success; a missing or non-zero state, or a JSON error,
				// shows the retry toast.
				if (json != null && !json.isNull("state")
						&& json.getInt("state") == 0) {
					WCApplication.showToast("删除成功");
					// The total is decremented and saved before updateTitleCount reads it, so a
					// total of 12 becomes 11 and the title shows "11人".
					memberList.setTotalMembers(memberList.getTotalMembers() - 1);
					memberList.save();
					updateTitleCount();
					memberList.removeItem(pendingMemberId);
					adapter.notifyDataSetChanged();
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}

	}

	/**
	 * Sends the action type as "t", the club id as "coe" and the member id as "mid". If the
	 * service is not bound, the request is not queued: the dialog closes, a retry toast is shown
	 * and a bind is started, so the user has to try again.
	 */
	final void handleMember(int type, int memberId) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.createProgressDialogWithMessage(this, "删除中...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putInt("t", type);
		params.putInt("coe", memberList.clubId);
		params.putInt("mid", memberId);
		if (connectionService != null) {
			pendingMemberId = memberId;
			connectionService.startRequest("club/handleMemberApi",
					HttpUtils.HttpMethod.POST, params,
					new ClubEventDeleteMemberCallback());
		} else {
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}

	public class ClubMembersServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// Relies on the service returning its LocalBinder, which gives direct access to the
			// service instance.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) arg1;
			connectionService = binder.getService();
			// Sends the list request that was deferred while the service was unbound.
			if (pendingRequest) {
				pendingRequest = false;
				requestList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing this lets the next requestList start a new bind.
			serviceConnection = null;
		}

	}

	private void updateEmptyView() {
		updateTitleCount();
		if (memberList.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			// 根据网络错误或是无数据，会有不同的提示语
			if (memberList.locked) {
				noDataTip.setText(getResources().getString(
						R.string.listview_no_data_tip_text));
			} else {
				noDataTip.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles list responses for both refresh and load-more.
	 */
	class ClubEventMembersListCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {
			// A null result is treated as a failed load: locked is false, so an empty list shows
			// the network-error tip.
			if (result != null) {
				try {
					JSONObject json = JsonUtils.parseResponse(
							ClubEventMembersActivity.this, result);
					// The cache is only filled when state is 0 and data is present; otherwise the
					// cache and its locked flag stay as they were.
					if (json != null && !json.isNull("state")
							&& json.getInt("state") == 0 && !json.isNull("data")) {
						memberList.locked = true;
						memberList.fromJson(json.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(
								DateUtils.formatUpdateTime(memberList.getUpdatedAt()));
					}
				} catch (JSONException e) {
					memberList.locked = false;
				} finally {
					updateEmptyView();
					listView.onRefreshComplete();
					listView.setMode(memberList.hasMore() ? PullToRefreshBase.Mode.BOTH
							: PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				memberList.locked = false;
				updateEmptyView();
				listView.onRefreshComplete();
			}

		}

	}

	/**
	 * With clearOnUpdate set, requestList asks for page 0.
	 */
	final void onRefresh() {
		memberList.clearOnUpdate = true;
		requestList();
	}

	/**
	 * With clearOnUpdate cleared, requestList continues from the cache's current page.
	 */
	final void loadMore() {
		memberList.clearOnUpdate = false;
		requestList();
	}

	private void requestList() {
		Bundle params = new Bundle();
		params.putInt("curPage",
				memberList.clearOnUpdate ? 0 : memberList.getCurPage());
		params.putInt("coe", memberList.clubId);
		params.putInt("id", memberList.eventId);

		if (connectionService != null) {
			connectionService.startRequest("club/indexMemberApi",
					HttpUtils.HttpMethod.POST, params,
					new ClubEventMembersListCallback());
		} else {
			// The request is kept until the service connects. A bind is started only if none is
			// under way, so several calls before the connection completes still produce one bind.
			pendingRequest = true;
			if (serviceConnection == null)
				bindHttpService();
		}
	}

	final boolean isCreator() {
		return UserSession.getInstance().isUser(creatorUserId);
	}

	/**
	 * A null cache or a total of 0 leaves the title empty; a total of 5 shows "5人".
	 */
	private void updateTitleCount() {
		if (memberList != null && memberList.getTotalMembers() > 0) {
			titleText.setText(memberList.getTotalMembers() + "人");
		} else {
			titleText.setText("");
		}
	}

	/**
	 * Must run after memberList is created, because the adapter is built from
	 * memberList.getItems().
	 */
	private void initViews() {

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		titleLayout.setBackgroundResource(R.color.theme_club_color);

		ImageButton imageBtnBack = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		imageBtnBack.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.nav_title_title_text);
		// titleText has to be assigned before updateTitleCount uses it.
		updateTitleCount();
		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		// 初始化无数数据显示视图
		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) findViewById(R.id.my_visitors_pulltorefresh_listview);
		listView.setOnRefreshListener(new ClubEventMembersRefreshListener(this));
		listView.setOnItemClickListener(new ClubEventMembersItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ClubEventMembersLoadMoreListener(this));

		ListView refreshableView = (ListView) listView
				.getRefreshableView();
		registerForContextMenu(refreshableView);

		adapter = new ClubMemberAdapter(this, memberList.getItems());
		refreshableView.setAdapter(adapter);
	}

	/**
	 * When the screen was opened from a notification, MainActivity is started with
	 * FLAG_ACTIVITY_CLEAR_TOP before closing, so leaving this screen lands on the main screen.
	 */
	@Override
	public void finish() {
		if (fromNotification) {
			Logger.write(TAG, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	/**
	 * Goes through finish so the notification case is also handled for the back key.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive too quickly after a previous one are ignored.
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			case R.id.nav_title_btn_right:
				listView.setRefreshing();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_visitors);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Intent intent = getIntent();
		// Both stay 0 when the intent carries no extras.
		int clubOrEvent = 0;
		int objectId = 0;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromNotification = bundle.getBoolean(
						"fromNotificationClicked", false);
				clubOrEvent = bundle.getInt("clubOrEvent");
				objectId = bundle.getInt("objectId");
				creatorUserId = bundle.getInt("createrUserId");
			}
		}

		memberList = new ClubEventMembersPagedCache(clubOrEvent, objectId);
		initViews();
		// The service bind is deferred to onResume.
		pendingBind = true;
		// Cached items are shown without a request only when the cache is non-empty and its update
		// time is less than 36000.0 ms ago; otherwise a refresh is started.
		if (memberList.getUpdatedAt() != null
				&& memberList.getItems().size() > 0
				&& System.currentTimeMillis()
						- memberList.getUpdatedAt().getTime() < 36000.0) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(memberList.getUpdatedAt()));
			listView.setMode(memberList.hasMore() ? PullToRefreshBase.Mode.BOTH
					: PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when a connection is still recorded, so there is no unbind without a bind.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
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
		// Binds only on the first resume after onCreate.
		if (pendingBind) {
			bindHttpService();
		}
		pendingBind = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
