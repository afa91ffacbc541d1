/*
 * Shows the user's recent visitors in a pull-to-refresh list backed by a VisitorCache and fetches
 * them through a bound HttpConnectionService. requestVisitors builds each request. If no service
 * is held yet, it sets pendingRequest and binds, and onServiceConnected then replays the request.
 * VisitorsResponseHandler parses the reply into the cache and redraws the adapter, which was built
 * over the cache's item list. It then switches the list between refresh-only and
 * refresh-plus-load-more, depending on whether the cache has a fromId. refreshFromStart and
 * loadMore differ only in the replaceOnUpdate flag they set before requesting.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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

import app.cache.VisitorCache;
import app.list.UserListAdapter;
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

public class MyVisitorsActivity extends Activity implements View.OnClickListener {
	public final String tag = "MyVisitorsActivity";
	
	/**
	 * Created in onCreate by initData before initViews runs, because the adapter is built over
	 * this cache's item list.
	 */
	VisitorCache visitorData;
	private PullToRefreshListView listView;
	private UserListAdapter adapter;
	private TextView noDataTip;
	private FrameLayout noDataLayout;
	private HttpConnectionService service;
	private ServiceConnectionHandler serviceConnection;

	private boolean shouldRebind = false;
	private boolean pendingRequest = false;
	/**
	 * Read from the fromNotificationClicked extra in onCreate; finish uses it to send the user to
	 * MainActivity.
	 */
	private boolean fromNotification = false;
	
	/**
	 * The tip depends on the ready flag. True means the last reply parsed with state 0 but held no
	 * items. False means a null reply, a JSON error, or no successful reply yet.
	 */
	private void updateEmptyView() {
		if (visitorData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (visitorData.ready) {
				noDataTip.setText("暂无实名访客");
			} else {
				noDataTip.setText(this.getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds only while no handler is held in serviceConnection, so onDestroy unbinds the single
	 * handler that was stored.
	 */
	private void bindConnectionService() {
		if (serviceConnection != null) {
			return;
		}
		Intent i = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ServiceConnectionHandler();
		bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Connect to HttpConnectionService.
	 */
	public class ServiceConnectionHandler implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the service runs in this process and returns its LocalBinder; a
			// binder of another type would throw ClassCastException here.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			MyVisitorsActivity.this.service = binder.getService();
			// Replays a request that requestVisitors deferred while no service was held. Clearing
			// the flag first stops it being sent a second time.
			if (pendingRequest) {
				pendingRequest = false;
				requestVisitors();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Dropping the handler lets the next bindConnectionService call bind again instead of
			// returning early.
			serviceConnection = null;
		}

	}
	
	class VisitorsResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String response) {
			// A null body counts as a network failure, so the empty view shows the network-error
			// tip.
			if(null == response){
				visitorData.ready = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}
			try {
				JSONObject json = JsonUtils.parseResponse(MyVisitorsActivity.this, response);
				// Only state 0 with a non-null data object updates the cache. Any other state
				// leaves ready and the items as they were, though the finally block still updates
				// the views.
				if (null != json && !json.isNull("state") && 
					json.getInt("state") == 0 && !json.isNull("data")) 
				{
					visitorData.ready = true;
					visitorData.updateFromJson(json.getJSONObject("data"));
					adapter.notifyDataSetChanged();
					listView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(DateUtils
									.formatUpdateTime(visitorData
											.getUpdateTime()));
				}
			} catch (JSONException e) {
				visitorData.ready = false;
			} finally {
				// Runs on every parse path, so the pull indicator always stops. The mode is chosen
				// again after each reply: BOTH allows pulling from the end to load more only while
				// the cache reports a fromId.
				updateEmptyView();
				listView.onRefreshComplete();
				listView.setMode(visitorData.hasFromId() ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	final void refreshFromStart(){
		visitorData.replaceOnUpdate = true;
		requestVisitors();
	}
	
	final void loadMore(){
		visitorData.replaceOnUpdate = false;
		requestVisitors();
	}	
	
	private void requestVisitors(){
		Bundle data = new Bundle();
		// A full refresh always asks from id 0. Loading more continues from the cache's fromId.
		data.putInt("fromId", visitorData.replaceOnUpdate? 0 : visitorData.getFromId());
		// Without a bound service, the request waits and is sent once the service connects.
		if(service != null){
			service.startRequest("user/indexUserVisitorApi", 
					HttpUtils.HttpMethod.POST, data, new VisitorsResponseHandler());
		}else{
			pendingRequest = true;
			bindConnectionService();
		}
	}
	
	private void initData() {
		visitorData = new VisitorCache();
	}

	/**
	 * initialize views
	 */
	private void initViews() {
		((RelativeLayout) findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_main_color);
		ImageButton leftButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title_title_text)).setText("我的近日访客");
		Button rightButton = (Button) findViewById(R.id.nav_title_btn_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		
		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);
		listView = (PullToRefreshListView) findViewById(R.id.my_visitors_pulltorefresh_listview);
		// Each listener is given this activity; the item, refresh and last-item listeners live in
		// their own classes.
		listView.setOnRefreshListener(new VisitorsRefreshListener(this));
		listView.setOnItemClickListener(new VisitorsItemClickListener(this));
		listView.setOnLastItemVisibleListener(new VisitorsLoadMoreListener(this));
		
		ListView list = listView.getRefreshableView();
		registerForContextMenu(list);
		
		// The adapter holds the list returned by getItems(), so notifyDataSetChanged in the
		// response handler redraws from the cache.
		adapter = new UserListAdapter(this, visitorData.getItems());
		list.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// When the screen was opened from a notification, MainActivity is started with CLEAR_TOP
		// before finishing, so closing returns to the main screen.
		if (fromNotification) {
			Logger.write(tag, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Sends Back through finish so the notification redirect also applies.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too close together are dropped.
		if(FastClickUtils.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			this.finish();
			break;
		case R.id.nav_title_btn_right:
			// setRefreshing shows the pull indicator and lets the list's refresh listener start
			// the reload.
			listView.setRefreshing();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_visitors);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Intent intent = getIntent();
		if (null != intent) {
			Bundle extras = intent.getExtras();
			if (null != extras) {
				fromNotification = extras.getBoolean(
						"fromNotificationClicked", false);
			}
		}

		initData();
		initViews();
		
		// Lets the first onResume bind the service; onResume clears the flag so later resumes do
		// not bind again.
		shouldRebind = true;
		// Cached items are shown only when they exist and have an update time. Otherwise setRefreshing() is
		// called on the list.
		if(visitorData.getUpdateTime() != null && 
		   visitorData.getItems().size() > 0 &&
		   System.currentTimeMillis() - visitorData.getUpdateTime().getTime() < 10*60*60){
			// The age test compares a millisecond difference with 10*60*60 = 36000, so only items
			// updated within the last 36 seconds skip the refresh.
			listView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(DateUtils.formatUpdateTime(visitorData.getUpdateTime()));
			listView.setMode(visitorData.hasFromId() ? PullToRefreshBase.Mode.BOTH
				: PullToRefreshBase.Mode.PULL_FROM_START);
		}else{
			listView.setRefreshing();	
		}
	}

	@Override
	protected void onDestroy() {
		if(serviceConnection != null){
			// Unbinds the one handler stored by bindConnectionService, then clears it.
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
		if(shouldRebind){
			bindConnectionService();	
		}		
		shouldRebind = false;
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
