/*
 * Lists reply comments fetched from "comment/indexMyReplyApi" through a bound
 * HttpConnectionService, in a pull-to-refresh list backed by a MyReplyCache. onCreate builds the
 * cache and views, then either starts a refresh or shows the cached items with their update time.
 * Every request goes through requestData: if the service is not bound yet, it sets requestPending
 * and starts binding, and onServiceConnected sends the request. MyReplyResponseCallback merges
 * each response into the cache, then updates the adapter, the empty view, the last-updated label
 * and whether pulling up for more is allowed. finish sends a screen opened from a notification
 * back to MainActivity.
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

import app.cache.MyReplyCache;
import app.list.MyReplyListAdapter;
import app.model.Comment;
import app.model.HomeConfig;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class WCCommentMyReplyActivity extends Activity implements View.OnClickListener{
	private FrameLayout noDataLayout;
	private TextView noDataText;
	private PullToRefreshListView listView;
	private MyReplyListAdapter adapter;	
	
	/**
	 * Holds the list items, the paging cursor from getFromId, the update time, hasMore and the
	 * loaded flag. The adapter is built over model.getItems() and is told to redraw after every
	 * merge.
	 */
	MyReplyCache model;
	
	private MyReplyServiceConnection serviceConnection; 
	private HttpConnectionService httpService;
	
	/**
	 * Set in onCreate and cleared by the first onResume. Only the resume right after creation
	 * binds the service; later resumes leave the binding alone.
	 */
	private boolean resumedFromPause = false;
	/**
	 * True when the launching intent carried "fromNotificationClicked". finish then also opens
	 * MainActivity.
	 */
	private boolean fromNotification = false;
	/**
	 * Set when requestData runs before the service is bound. onServiceConnected clears it and
	 * sends the request again.
	 */
	private boolean requestPending = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_comment_my_reply);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle intentParams = intent.getExtras();
			if (intentParams != null) {
				fromNotification = intentParams.getBoolean("fromNotificationClicked", false);
			}
		}
		
		
		initModel();
		initViews();
		
		// Must be set before onResume runs so that the first resume binds the HTTP service.
		resumedFromPause = true;
		
		// Refreshes when there is no update time, no items, or the data is at least 60000 ms old.
		// For example, items updated 45 s ago skip the network and only show their update time,
		// while items updated 61 s ago trigger setRefreshing.
		if (model.getUpdatedAt() == null || model.getItems().size() <= 0 || System.currentTimeMillis() - model.getUpdatedAt().getTime() >= 60000L) {
			listView.setRefreshing();
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(model.getUpdatedAt()));
			// BOTH allows pull-up paging while the cache reports more pages; otherwise only
			// pull-down refresh is allowed.
			listView.setMode(model.hasMore() ? Mode.BOTH : Mode.PULL_FROM_START);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AppHelper.trackPageEnd(this, "留言板");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AppHelper.trackPageStart(this, "留言板");
		
		if (resumedFromPause) {
			bindHttpService();
		}
		
		resumedFromPause = false;
	}

	@Override
	protected void onDestroy() {
		// onServiceDisconnected nulls serviceConnection, so a connection the system already lost
		// is not unbound again.
		if (serviceConnection != null) {
			this.unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}

	/**
	 * 更新空View的显示以及显示的文字
	 */
	private void updateEmptyView() {
		// When the list is empty after a successful load, the plain no-data tip is shown. When
		// nothing has loaded yet or the last attempt failed, the network error tip is shown.
		if (model.getItems().size() == 0){
			noDataLayout.setVisibility(View.VISIBLE);
			if (model.loaded) {
				noDataText.setText(getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				noDataText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}	
	
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new MyReplyServiceConnection();
		// BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later in
		// onServiceConnected.
		this.bindService(intent, this.serviceConnection,
                Service.BIND_AUTO_CREATE);
	}

	public class MyReplyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocalBinder binder = (LocalBinder)service;
			httpService = binder.getService();
			if (requestPending) {
				requestPending = false;
				requestData();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
		
	}

	@Override
	public void finish() {
		// The title bar back arrow and the system back key both end here. A screen opened from a
		// notification therefore always reopens MainActivity, and FLAG_ACTIVITY_CLEAR_TOP removes
		// activities above an existing MainActivity instance.
		if (fromNotification) {
			Logger.write("WCCommentMyReplyActivity", "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		super.finish();
	}
	
	final void loadMore() {
		// With replaceOnUpdate true, requestData sends fromId 0 instead of the cache's cursor.
		model.replaceOnUpdate = true;
		requestData();
	}
	
	final void refreshData() {
		// With the flag false, requestData sends the cache's getFromId value as the cursor.
		model.replaceOnUpdate = false;
		requestData();		
	}
	
	private void requestData() {
		Bundle params = new Bundle();
		params.putInt("fromId", model.replaceOnUpdate ? 0 : model.getFromId());
		
		// Without a bound service this branch starts binding, and the request is sent once the
		// service connects.
		if (httpService != null) {
			httpService.startRequest("comment/indexMyReplyApi", HttpMethod.POST, params, new MyReplyResponseCallback());
		} else {
			requestPending = true;
			bindHttpService();
		}
	}	
	
	class MyReplyResponseCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String response) {
			// A null response counts as a failed load: the empty view switches to the network
			// error tip and the spinner stops, while the refresh mode is left as it was.
			if (response == null) {
				model.loaded = false;
				updateEmptyView();
				WCCommentMyReplyActivity.this.listView.onRefreshComplete();
				return;
			}
			
			try {
				JSONObject responseObject = JsonUtils.parseResponse(WCCommentMyReplyActivity.this, response);
				// Only state 0 with non-null data updates the cache. Any other state leaves the
				// items and the loaded flag unchanged, but the finally block still stops the
				// spinner.
				if (responseObject != null && !responseObject.isNull("state") && responseObject.getInt("state") == 0) {
					if (!responseObject.isNull("data")) {
						model.loaded = true;
						model.mergeFromJson(responseObject.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						
						//设置ID记号
						if (model.getItems() != null && model.getItems().size() > 0) {
							Comment tmpItem = model.getItems().get(0);
							
							HomeConfig homeConfig = HomeConfig.getInstance();
							homeConfig.setGuestbookMark(tmpItem.getCommentId());
						}
						
						WCCommentMyReplyActivity.this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(model.getUpdatedAt()));//改变刷新时间显示
					}
				}
			} catch (JSONException e) {
				// A malformed payload counts as a failed load, so an empty list shows the network
				// error tip.
				model.loaded = false;
			} finally {
				updateEmptyView();
				WCCommentMyReplyActivity.this.listView.onRefreshComplete();
				// Re-evaluated after every parsed response, so paging turns off once the cache
				// reports no more pages.
				WCCommentMyReplyActivity.this.listView.setMode(model.hasMore() ? Mode.BOTH : Mode.PULL_FROM_START);//改变刷新模式
			}
		
		}
	}

	/**
	 * 初始化数据Model
	 */
	private void initModel() {
		model = new MyReplyCache();
	}

	/**
	 * 初始化各View
	 */
	private void initViews() {
		//设置顶部导航处的显示，全局共用
		RelativeLayout navTitleRl = (RelativeLayout) this.findViewById(R.id.nav_title_rl);
		navTitleRl.setBackgroundResource(R.color.theme_main_color);
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(this);
		TextView nav_title = (TextView)this.findViewById(R.id.nav_title_title_text);
		nav_title.setText("留言板");
		Button rightBtn = (Button)this.findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		noDataLayout = (FrameLayout)this.findViewById(R.id.listview_no_data_framelayout);
		noDataText = (TextView)this.findViewById(R.id.listview_no_data_textview_tip);
		
		//设置listview内容显影等
		listView = (PullToRefreshListView)this.findViewById(R.id.comment_my_reply_pulltorefresh_listview);
		listView.setOnRefreshListener(new WCCommentMyReplyRefreshListener(this));
		listView.setOnItemClickListener(new WCCommentMyReplyItemClickListener(this));
		listView.setOnLastItemVisibleListener(new WCCommentMyReplyLoadMoreListener(this));
		ListView actualListView = (ListView) listView.getRefreshableView();
		// The context menu is registered on the inner ListView rather than on the pull-to-refresh
		// wrapper.
		this.registerForContextMenu(actualListView);
        
		adapter = new MyReplyListAdapter(this, model.getItems());
        actualListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
		// Taps that FastClickUtils judges too fast are ignored.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			this.finish();
			break;
		case R.id.nav_title_btn_right:
			//refresh
			listView.setRefreshing();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Routed through finish so the notification check also applies to the system back key.
		this.finish();
	}

}
