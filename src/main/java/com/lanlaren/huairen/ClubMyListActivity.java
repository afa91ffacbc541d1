/*
 * Shows a pull-to-refresh list of clubs for the user id given in the launching intent. The list is
 * backed by a ClubCache and fetched from "club/IndexMyClubApi" through a bound
 * HttpConnectionService. A pull from the start reloads page 0; a pull from the end, or the last
 * item coming into view, requests the cache's current page. A request made before the service is
 * connected sets requestPending and starts a bind, and HttpServiceConnection sends it once
 * connected. ClubListCallback merges each response into the cache, refreshes the adapter and the
 * empty view, and shows the create button only when the list belongs to the session user.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ClubCache;
import app.list.ClubListAdapter;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubMyListActivity extends Activity implements View.OnClickListener {

	/** 获取HttpConnectionService的connection. */
	private HttpServiceConnection serviceConnection;

	/** Http服务的客户端，依赖于HttpConnectionService. */
	private HttpConnectionService httpService;

	/** 显示在view中的adapter. */
	private ClubListAdapter adapter;

	/** 保持ClubListData数据的Cache. */
	ClubCache clubListData;

	private PullToRefreshListView listView;
	private FrameLayout noDataLayout;
	private TextView noDataTip;

	private Button rightButton;

	/**
	 * The empty panel is shown only when the cache has no items. If loaded is true, the server
	 * returned an empty list, and the tip either invites the owner to create a club or says
	 * another user has joined none. If loaded is false, the last load failed and the network-error
	 * text is shown.
	 */
	private void updateEmptyView() {
		if (clubListData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (clubListData.loaded) {
				String tip;
				if (UserSession.getInstance().isUser(clubListData.clubId)) {
					tip = "点击右上角按钮,即可创建俱乐部";
				} else {
					tip = "尚未加入俱乐部";
				}
				noDataTip.setText(tip);
			} else {
				noDataTip.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断HttpConnectionService是否需要连接.
	 */
	private boolean shouldRebind = false;

	/** A request waits for the service to connect. */
	private boolean requestPending = false;

	/**
	 * Returns early while a connection object exists, so only one bind is in flight.
	 * onServiceDisconnected and onDestroy clear serviceConnection so that a later call binds
	 * again.
	 */
	private void bindHttpService() {
		if (serviceConnection != null) {
			return;
		}
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		// BIND_AUTO_CREATE starts the service if needed. httpService is not set here; it is set
		// only in onServiceConnected.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/** 下拉刷新指定数量的数据. */
	final void refreshList() {
		// Only the clearOnLoad flag differs from loadMoreList. The flag stays on the cache and
		// decides the page requestClubList sends.
		clubListData.clearOnLoad = true;
		requestClubList();
	}

	/** 上拉加载更多指定数量的数据. */
	final void loadMoreList() {
		clubListData.clearOnLoad = false;
		requestClubList();
	}

	/** 请求俱乐部列表. */
	private void requestClubList() {
		Bundle params = new Bundle();
		// For example, a refresh always sends curPage 0 whatever the cache holds, while a
		// load-more sends getCurPage().
		int curPage = clubListData.clearOnLoad ? 0 : clubListData.getCurPage();
		params.putInt("curPage", curPage);
		// The cache's clubId is sent as "id". The same value is compared with the session user to
		// decide ownership.
		params.putInt("id", clubListData.clubId);

		// With no bound service this call starts a bind, and the request is sent once connected.
		if (httpService != null) {
			httpService.startRequest("club/IndexMyClubApi",
					HttpUtils.HttpMethod.POST, params, new ClubListCallback());
		} else {
			// Start the service ...
			requestPending = true;
			// There is a single pending flag, so several requests made before connecting collapse
			// into one. That request uses whatever clearOnLoad holds when the connection arrives.
			bindHttpService();
		}
	}

	private void initViews() {
		RelativeLayout navRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navRl.setBackgroundResource(R.color.theme_club_color);

		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.nav_title_title_text);
		// The title depends on whether the listed user is the session user.
		title.setText(UserSession.getInstance().isUser(clubListData.clubId) ? "我的俱乐部"
				: "TA的俱乐部");

		// Button
		rightButton = (Button) findViewById(R.id.nav_title_btn_right);
		rightButton.setText("创建");
		// Hidden until a successful response confirms the list belongs to the session user.
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);

		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);

		// no data
		noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		// List
		listView = (PullToRefreshListView) findViewById(R.id.club_my_list_pulltorefresh_listview);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatUpdateTime(clubListData
						.getUpdateTime());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Example: in BOTH mode a pull from the bottom gives PULL_FROM_END in a non-manual
				// state, so more data is loaded. A call to setRefreshing() from code gives
				// MANUAL_REFRESHING, so it always does a full reload.
				if (refreshView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING
						&& refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
					ClubMyListActivity.this.loadMoreList();
				} else {
					ClubMyListActivity.this.refreshList();
				}
			}
		});

		listView.setOnItemClickListener(new ClubMyListItemClickListener(this));
		// Scrolling to the last item also requests the next page, without needing a pull.
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				ClubMyListActivity.this.loadMoreList();
			}
		});
		ListView refreshableView = listView.getRefreshableView();
		registerForContextMenu(refreshableView);

		// The adapter receives the cache's item list once, and later responses only call
		// notifyDataSetChanged. This relies on getItems() returning the same list object each
		// time.
		adapter = new ClubListAdapter(this, clubListData.getItems(), true);
		refreshableView.setAdapter(adapter);
	}

	@Override
	public void finish() {
		super.finish();
	}

	private final int REQUEST_CREATE_CLUB = 1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CREATE_CLUB:
				// A club created successfully triggers a full reload through the pull-to-refresh
				// listener.
				listView.setRefreshing();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			case R.id.nav_title_btn_right:
				Intent createClubIntent = new Intent(this,
						ClubCreateActivity.class);
				startActivityForResult(createClubIntent, REQUEST_CREATE_CLUB);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_club_my_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Bundle bundle = getIntent().getExtras();
		// userId stays 0 when the intent carries no extras.
		int userId = 0;
		if (bundle != null) {
			userId = bundle.getInt("userId");
		}

		clubListData = new ClubCache(userId);

		initViews();

		// Makes the first onResume bind the service. onResume then clears the flag, so later
		// resumes do not bind.
		shouldRebind = true;

		// 如果缓存中有内容则直接更新Adapter及View视图内容
		if (clubListData.getUpdateTime() != null
				&& clubListData.getItems().size() > 0) {
			// 1800000 ms is 30 minutes. A cache updated 10 minutes ago is shown as is with no
			// request. One updated 40 minutes ago, or an empty cache, triggers setRefreshing.
			if (System.currentTimeMillis()
					- clubListData.getUpdateTime().getTime() < 1800000) {
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatUpdateTime(clubListData.getUpdateTime()));

				// Pull-from-end is enabled only while the cache reports more pages.
				listView.setMode(clubListData.hasPage() ? Mode.BOTH : Mode.PULL_FROM_START);
			} else {
				// 缓存时间过长，重新加载
				listView.setRefreshing();
			}
		} else {
			// 首次进入Activity，缓存中无内容
			listView.setRefreshing();
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only if a bind was started, then clears the field so no second unbind happens.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppHelper.trackPageEnd(this, "我的俱乐部列表");
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppHelper.trackPageStart(this, "我的俱乐部列表");

		if (shouldRebind) {
			bindHttpService();
		}
		shouldRebind = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public class HttpServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
			// Sends the request that was deferred while the service was not yet connected.
			if (requestPending) {
				requestPending = false;
				requestClubList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the connection lets the next bindHttpService call bind again.
			serviceConnection = null;
		}
	}

	class ClubListCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {
			// A null result counts as a failed load, so the network-error tip is shown when the
			// list is empty.
			if (result == null) {
				clubListData.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
			} else {
				try {
					JSONObject response = JsonUtils.parseResponse(
							ClubMyListActivity.this, result);

					if (response != null) {
						// The cache is updated only when state is 0 and data is present. Any other
						// response leaves the cache and loaded unchanged, but the finally block
						// still updates the views.
						if (!(response.isNull("state"))
								&& response.getInt("state") == 0) {
							if (!(response.isNull("data"))) {

								clubListData.loaded = true;

								JSONObject data = response
										.getJSONObject("data");
								clubListData.updateFromJson(data);
								adapter.notifyDataSetChanged();

								if (UserSession.getInstance().isUser(
										clubListData.clubId)) {
									rightButton.setVisibility(View.VISIBLE);
								} else {
									rightButton.setVisibility(View.GONE);
								}

								String label = DateUtils
										.formatUpdateTime(clubListData
												.getUpdateTime());
								listView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
							}
						}
					}
				} catch (JSONException e) {
					// A malformed response is treated as a failed load.
					clubListData.loaded = false;
				} finally {
					updateEmptyView();
					listView.onRefreshComplete();
					// The mode is reset after every parsed response, so pull-from-end disappears
					// once hasPage() turns false.
					listView.setMode(clubListData.hasPage() ? Mode.BOTH
							: Mode.PULL_FROM_START);
				}
			}
		}
	}
}
