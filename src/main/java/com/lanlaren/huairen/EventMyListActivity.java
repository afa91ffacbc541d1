/*
 * Shows a paged, pull-to-refresh list of the events a user created (kind 1) or joined (any other
 * kind), held in an EventCache. requestList builds the paging parameters; if the HTTP service is
 * not bound yet, it marks the request as pending and binds, and onServiceConnected then replays
 * it. EventListCallback merges the reply into the cache and updates the adapter, the empty view,
 * the create button and the pull mode. The create button opens EventCreateActivity with request
 * code 1000, and a RESULT_OK return triggers a reload.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.Service;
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

import app.cache.EventCache;
import app.list.EventAdapter;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMyListActivity extends Activity implements View.OnClickListener {

	/**
	 * The adapter wraps listModel.getItems(), so calling notifyDataSetChanged after updateFromJson
	 * shows the merged rows.
	 */
	EventCache listModel;
	private Button createButton;

	private FrameLayout emptyView;

	private TextView emptyTipView;

	private PullToRefreshListView pullToRefreshList;

	private EventAdapter adapter;

	private HttpConnectionService httpService;

	public class EventListServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
			if (pendingRequest) {
				pendingRequest = false;
				requestList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
	}
	
	private EventListServiceConnection serviceConnection;
	
	private boolean needsRebind = false;

	/**
	 * Set when a request comes in before the service is bound; onServiceConnected clears it and
	 * sends that request once.
	 */
	private boolean pendingRequest = false;
	
	/**
	 * The tip for an empty list depends on loaded. After a successful load it picks a message by
	 * kind and owner, and only the owner of a created list gets the hint about the top-right
	 * button. A failed or unfinished load shows the network-error string instead.
	 */
	private void updateEmptyView() {
		if (listModel.getItems().size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			if(listModel.loaded){
				String tipStr="尚未参与活动";
				if(listModel.kind==1){
					tipStr=UserSession.getInstance().isUser(listModel.ownerId) ? "点击右上角按钮,即可发起活动" : "尚未发起活动";
				}
				emptyTipView.setText(tipStr);
			}else{
				emptyTipView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new EventListServiceConnection();
		bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
	}
	
 	/**
 	 * With clearOnLoad set, requestList sends fromId 0; loadNextPage clears it, so the cache's
 	 * last fromId is sent instead.
 	 */
 	final void loadFirstPage() {
		listModel.clearOnLoad = true;
		requestList();
	}

	final void loadNextPage() {
		listModel.clearOnLoad = false;
		requestList();
	}
	
	private void requestList() {
		
		Bundle params = new Bundle();
		params.putInt("id", listModel.ownerId);
		params.putInt("fromId", listModel.clearOnLoad ? 0 : listModel.getLastFromId());

		if (httpService != null) {
			// Kind 1 uses the created-events endpoint, and any other kind uses the joined-events
			// endpoint.
			String apiName=listModel.kind == 1 ? "event/indexMyApi" : "event/indexMyJoinApi";
			httpService.startRequest(apiName, HttpUtils.HttpMethod.POST, params,
					new EventListCallback());
		} else {
			pendingRequest = true;
			bindHttpService();
		}
	}
	
	class EventListCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {

			// A null body marks the cache as not loaded, so the empty view shows the network-error
			// tip.
			if (result == null) {
				listModel.loaded = false;
				updateEmptyView();
				pullToRefreshList.onRefreshComplete();
			} else {

				try {
					JSONObject jsonObj = JsonUtils.parseResponse(
							EventMyListActivity.this, result);
					// Only state 0 with non-null data updates the cache. Other replies leave
					// loaded unchanged and go straight to the finally block.
					if (jsonObj != null && !jsonObj.isNull("state")
							&& jsonObj.getInt("state") == 0
							&& !jsonObj.isNull("data")) {

						listModel.loaded = true;
						listModel.updateFromJson(jsonObj.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						pullToRefreshList
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										DateUtils
												.formatUpdateTime(listModel
														.getUpdateTime()));
						// The create button appears only on the viewer's own created list, and
						// only while that list is empty.
						if(listModel.kind == 1 && UserSession.getInstance().isUser(listModel.ownerId)){
							if(listModel.getItems().size() <= 0){
								createButton.setVisibility(View.VISIBLE);
							}else{
								createButton.setVisibility(View.GONE);
							}
						}else{
							createButton.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					listModel.loaded = false;
				} finally {
					// Runs for every non-null body. If the cache still has a fromId, both pull
					// directions are enabled so the list can load further pages; otherwise only
					// pull-down refresh remains.
					updateEmptyView();
					pullToRefreshList.onRefreshComplete();
					pullToRefreshList
							.setMode(listModel.hasLastFromId() ? PullToRefreshBase.Mode.BOTH
									: PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}

	}

	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_club_color);

		ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backButton.setOnClickListener(this);

		TextView titleTv = (TextView) findViewById(R.id.nav_title_title_text);
		if(listModel.kind==1){
			titleTv.setText(UserSession.getInstance().isUser(
					listModel.ownerId) ? "我发起的活动" : "TA发起的活动");
		}else{
			titleTv.setText(UserSession.getInstance().isUser(
					listModel.ownerId) ? "我参与的活动" : "TA参与的活动");
		}
		
		
		createButton = (Button) findViewById(R.id.nav_title_btn_right);
		createButton.setText("发起活动");
		createButton.setVisibility(View.GONE);
		createButton.setOnClickListener(this);

		emptyView = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyTipView = (TextView) findViewById(R.id.listview_no_data_textview_tip);
		
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.club_my_list_pulltorefresh_listview);
		pullToRefreshList.setOnRefreshListener(new EventMyListRefreshListener(this));
		pullToRefreshList.setOnItemClickListener(new EventMyListItemClickListener(this));
		pullToRefreshList.setOnLastItemVisibleListener(new EventMyListLoadMoreListener(this));
		
		ListView listView = pullToRefreshList.getRefreshableView();
		registerForContextMenu(listView);
		
		adapter = new EventAdapter(this, listModel.getItems());
		listView.setAdapter(adapter);
		
	}

	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1000 is the request code used when opening EventCreateActivity, which sets RESULT_OK
		// after a successful create.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				pullToRefreshList.setRefreshing();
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
		if (FastClickUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			startActivityForResult(new Intent(this, EventCreateActivity.class), 1000);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_club_my_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);
		Bundle extras = getIntent().getExtras();
		int userId = 0;
		// type defaults to 1 only when there are no extras at all. If extras exist without
		// "createOrJoinType", Bundle.getInt returns 0 and the joined list is shown.
		int type=1;
		if (extras != null) {
			userId = extras.getInt("userId");
			type = extras.getInt("createOrJoinType");
		}
		listModel = new EventCache(userId,type);
		initViews();

		// Consumed by the first onResume, so the service is bound once per instance.
		needsRebind = true;
		
		// reload when there is no cached data or it is older than 30 minutes
		if (listModel.getUpdateTime() == null
				|| listModel.getItems().size() <= 0
				|| (System.currentTimeMillis() - listModel.getUpdateTime()
						.getTime()) >= 30 * 60 * 1000) {
			
			// For an update 45 minutes ago, 2,700,000 ms is at least 1,800,000 ms, so this refresh
			// runs; an empty cache or a missing update time also lands here. Fresher data only
			// gets its label and pull mode restored.
			pullToRefreshList.setRefreshing();
		} else {
			pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(listModel.getUpdateTime()));
			pullToRefreshList
					.setMode(listModel.hasLastFromId() ? PullToRefreshBase.Mode.BOTH
							: PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with trackPageStart in onResume, using the same page label.
		AppHelper.trackPageEnd(this, "我的俱乐部列表");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "我的俱乐部列表");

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
