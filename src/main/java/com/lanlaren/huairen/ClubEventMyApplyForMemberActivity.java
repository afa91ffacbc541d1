/*
 * Shows the membership applications the current user has sent, in a pull-to-refresh list backed by
 * a ClubEventMembersCache. Pages are fetched from club/indexAddMemberApi through a bound
 * HttpConnectionService, using a fromId cursor that refresh resets to 0. A request made while the
 * service is unbound is flagged in pendingRequest and sent by ClubApplyServiceConnection once the
 * service connects. Each response fills the cache, then updates the adapter, the empty view and
 * the list's pull mode. The cache's locked flag decides which empty-list tip is shown.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ClubEventMembersCache;
import app.list.EventApplyAdapter;
import app.util.DateUtils;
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

public class ClubEventMyApplyForMemberActivity extends Activity implements
		View.OnClickListener {
	public final String TAG = "ClubEventMyApplyForMemberActivity";
	private PullToRefreshListView listView;
	private EventApplyAdapter adapter;
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private ClubApplyServiceConnection serviceConnection;
	private HttpConnectionService connectionService;
	/**
	 * Built in onCreate from fixed constructor arguments, not from the intent; the adapter, the
	 * request parameters and the empty view all read it.
	 */
	ClubEventMembersCache applyList;
	/**
	 * Makes the first onResume start the bind; cleared afterwards.
	 */
	private boolean pendingBind = false;
	/**
	 * Marks a list request that is waiting for the service connection.
	 */
	private boolean pendingRequest = false;
	private boolean fromNotification = false;

	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ClubApplyServiceConnection();
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	public class ClubApplyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// Relies on the service returning its LocalBinder, which gives direct access to the
			// service instance.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) arg1;
			connectionService = binder.getService();
			// Sends the deferred request once the service is available.
			if (pendingRequest) {
				pendingRequest = false;
				requestList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing this lets onDestroy skip unbinding after a disconnect.
			serviceConnection = null;
		}

	}

	/**
	 * With no items, locked true means the load succeeded and the list is truly empty; locked
	 * false means it failed, so the network-error tip is shown.
	 */
	private void updateEmptyView() {
		if (applyList.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			// 根据网络错误或是无数据，会有不同的提示语
			if (applyList.locked) {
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

	class ClubEventApplyListCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {
			// A null result counts as a failed load: locked is false and the list's mode is left
			// unchanged.
			if (result != null) {
				try {
					JSONObject json = JsonUtils.parseResponse(
							ClubEventMyApplyForMemberActivity.this, result);
					// Only state 0 with data present fills the cache; any other reply leaves the
					// cache and its locked flag as they were.
					if (json != null && !json.isNull("state")
							&& json.getInt("state") == 0 && !json.isNull("data")) {
						applyList.locked = true;
						applyList.fromJson(json.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(
								DateUtils.formatUpdateTime(applyList.getUpdatedAt()));
					}
				} catch (JSONException e) {
					applyList.locked = false;
				} finally {
					updateEmptyView();
					listView.onRefreshComplete();
					listView.setMode(applyList.hasMore() ? PullToRefreshBase.Mode.BOTH
							: PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				applyList.locked = false;
				updateEmptyView();
				listView.onRefreshComplete();
			}

		}

	}

	/**
	 * Refresh asks for items starting at fromId 0.
	 */
	final void onRefresh() {
		applyList.clearOnUpdate = true;
		requestList();
	}

	/**
	 * Load-more continues from the cache's getFromId.
	 */
	final void loadMore() {
		applyList.clearOnUpdate = false;
		requestList();
	}

	private void requestList() {
		Bundle params = new Bundle();
		// fromId is 0 on refresh and the cache's cursor otherwise.
		params.putInt("fromId",
				applyList.clearOnUpdate ? 0 : applyList.getFromId());
		params.putInt("t", applyList.clubId);
		params.putInt("id", applyList.sessionId);
		params.putInt("coe", applyList.eventId);

		// Without a bound service this call starts the bind and the request is sent once it connects.
		if (connectionService != null) {
			connectionService.startRequest("club/indexAddMemberApi",
					HttpUtils.HttpMethod.POST, params, new ClubEventApplyListCallback());
		} else {
			pendingRequest = true;
			bindHttpService();
		}
	}

	/**
	 * Must run after applyList is created, because the adapter is built from applyList.getItems().
	 */
	private void initViews() {

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		titleLayout.setBackgroundResource(R.color.theme_club_color);

		ImageButton imageBtnBack = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		imageBtnBack.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		titleText.setText("我发出的申请");
		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		// 初始化无数数据显示视图
		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) findViewById(R.id.clubevent_myapply_formember_pulltorefresh_listview);
		listView.setOnRefreshListener(new ClubEventMyApplyForMemberRefreshListener(this));
		listView.setOnItemClickListener(new ClubEventMyApplyForMemberItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ClubEventMyApplyForMemberLoadMoreListener(this));

		ListView refreshableView = (ListView) listView
				.getRefreshableView();
		registerForContextMenu(refreshableView);

		adapter = new EventApplyAdapter(this, applyList.getItems());
		refreshableView.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// When opened from a notification, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP
		// before closing, so leaving lands on the main screen.
		if (fromNotification) {
			Logger.write(TAG, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too soon after the previous one are ignored.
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

		// requestWindowFeature must precede setContentView, and setFeatureInt must follow it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_clubevent_myapply_formember);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromNotification = bundle.getBoolean(
						"fromNotificationClicked", false);
			}
		}
		applyList = new ClubEventMembersCache(2,0,0);
		initViews();
		// The service bind is deferred to onResume.
		pendingBind = true;
		// Cached items are shown without a request only if the cache is non-empty and was updated
		// less than one minute (60 * 1000 ms) ago; otherwise a refresh starts.
		if (applyList.getUpdatedAt() != null
				&& applyList.getItems().size() > 0
				&& System.currentTimeMillis()
						- applyList.getUpdatedAt().getTime() < 60 * 1000) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(applyList.getUpdatedAt()));
			listView.setMode(applyList.hasMore() ? PullToRefreshBase.Mode.BOTH
					: PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when a connection is still recorded.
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
