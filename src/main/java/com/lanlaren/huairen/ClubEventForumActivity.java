/*
 * Shows a pull-to-refresh list of forum topics for a club or event, backed by a ForumPageCache
 * built from intent extras. Loads go through a bound HttpConnectionService. A load requested
 * before the service connects sets pendingLoad and binds, and onServiceConnected replays it. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, refreshes the list
 * after a topic is created and removes a deleted topic locally. IndexResponseHandler updates the
 * cache, the last-updated label, the empty view and the pull mode.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import app.cache.ForumPageCache;
import app.list.ForumHomeAdapter;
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

public class ClubEventForumActivity extends Activity implements View.OnClickListener{
	/**
	 * Created in onCreate from the clubId and eventId extras; the adapter, the handlers and the
	 * receiver all read and change it.
	 */
	ForumPageCache forumData;
	private HttpConnectionService connectionService;
	private ForumServiceConnection serviceConnection;
	private ForumActionReceiver receiver;
	private final String TAG = "ClubEventForumActivity";
	private boolean shouldBindOnResume = false;
	/**
	 * Set when loadForums finds no service; onServiceConnected clears it and runs the load again,
	 * so at most one waiting load is kept.
	 */
	private boolean pendingLoad = false;
	private PullToRefreshListView listView;
	private ForumHomeAdapter adapter;
	private FrameLayout emptyLayout;
	private TextView emptyText;
	/**
	 * Each call creates a new connection object and overwrites the field; onDestroy unbinds only
	 * the one the field holds.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new ForumServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * needsRefresh true makes loadForums send curPage 0, reloading from the first page;
	 * disableMyFilter clears it so the request continues from getCurPage().
	 */
	final void enableMyFilter() {
		forumData.needsRefresh = true;
		this.loadForums();
	}
	
	final void disableMyFilter() {
		forumData.needsRefresh = false;
		this.loadForums();
	}
	
	private void loadForums() {
		Bundle bundle = new Bundle();
		bundle.putInt("type", forumData.categoryId);
		bundle.putInt("categoryId", forumData.orderType);
		bundle.putInt("forumMainId", forumData.filterType);
		bundle.putInt("forumReplyToId", forumData.viewType);
		// For example, needsRefresh true sends curPage 0, while false sends the page the cache
		// reports as current.
		int offset = forumData.needsRefresh ? 0 : forumData.getCurPage();
		bundle.putInt("curPage", offset);
		bundle.putInt("cid", forumData.forumId);
		bundle.putInt("eid", forumData.sectionId);
		if (connectionService != null) {
			connectionService.startRequest("forum/indexApi", HttpUtils.HttpMethod.POST, bundle, new IndexResponseHandler());
		} else {
			pendingLoad = true;
			// A bind is started only if none is already tracked, so repeated loads before
			// connection start no extra binds.
			if (serviceConnection == null) bindHttpService();
		}
	}
	
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}
	
	private void updateEmptyView() {
		if (this.forumData == null || this.forumData.getItems() == null || this.forumData.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			// loaded is true after a successful response, so an empty result shows the no-data
			// text; otherwise the network-error text is shown.
			if (forumData.loaded) {
				emptyText.setText(getResources().getString(R.string.listview_no_data_tip_text));
			}
			else {
				emptyText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		}
		else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	private void loadInitialData() {
		// Cached topics are reused when they are under 30*60*1000 = 1,800,000 ms old; updated 10
		// minutes ago they are shown with their label, while 40 minutes ago a refresh starts.
		if (forumData.getUpdateTime() != null && forumData.getItems().size() > 0 && (System.currentTimeMillis() - forumData.getUpdateTime().getTime() < 30*60*1000d)) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(forumData.getUpdateTime()));
			// BOTH allows pull-up loading of more pages, and PULL_FROM_START allows only pull-down
			// refresh.
			listView.setMode(forumData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}
	
	private void initViews() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.nav_title_rl);
		rl.setBackgroundResource(R.color.theme_forum_color);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
		btnBack.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.nav_title_title_text);
		tv.setText("话题");
		
		Button btnRight = (Button)findViewById(R.id.nav_title_btn_right);
		btnRight.setText("刷新");
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		this.emptyLayout = (FrameLayout)findViewById(R.id.listview_no_data_framelayout);
		this.emptyText = (TextView)findViewById(R.id.listview_no_data_textview_tip);
		
		listView = (PullToRefreshListView)findViewById(R.id.forum_my_list_pulltorefresh_listview);
		// The refresh, item-click and load-more listeners all receive this activity.
		listView.setOnRefreshListener(new ForumRefreshListener(this));
		listView.setOnItemClickListener(new ForumItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ForumLoadMoreListener(this));
		
		ListView lv = listView.getRefreshableView();
		registerForContextMenu(lv);
		// The adapter is built on the list from forumData.getItems(); later changes to forumData
		// are shown through notifyDataSetChanged in refreshAdapter.
		adapter = new ForumHomeAdapter(this, this.forumData.getItems(), false);
		lv.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View view) {
		if (!FastClickUtils.isFastClick()) {
			switch (view.getId()) {
			case R.id.nav_title_imagebtn_back:
				this.finish();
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
		Logger.write(TAG, "onCreate()");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_forum_my_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		// Both ids stay 0 when the extras are missing.
		int clubId = 0, eventId = 0;;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			clubId = bundle.getInt("clubId");
			eventId = bundle.getInt("eventId");
			forumData = new ForumPageCache(clubId, eventId);
		}
		initViews();
		
		// Binding waits for the first onResume unless a load has bound already. The flag is cleared afterwards, because each bind
		// replaces serviceConnection and only the last one is unbound.
		shouldBindOnResume = true;
		// Listens for topic creation and deletion so the list stays current without a manual
		// refresh.
		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_CreateForumSuccess");
		filter.addAction("kBroadcast_DeleteForumSuccess");
		receiver = new ForumActionReceiver();
		registerReceiver(receiver, filter);
		loadInitialData();
	}
	
	@Override
	public void onDestroy() {
		Logger.write(TAG, "onDestroy()");
		// Pairs with registerReceiver in onCreate; the receiver must not outlive the activity.
		unregisterReceiver(receiver);
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		Logger.write(TAG, "onResume()");
		super.onResume();
		// Skips the bind when a load has already bound, so only one connection is tracked.
		if (shouldBindOnResume && serviceConnection == null) this.bindHttpService();
		shouldBindOnResume = false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	class IndexResponseHandler extends SimpleRequestCallback {
		@Override
		public void onSuccess(String response) {
			if (response != null) {
				JSONObject json = null;
				try {
					json = JsonUtils.parseResponse(ClubEventForumActivity.this, response);
					// A response counts as successful only if state is 0 and data is present;
					// anything else keeps the old items but marks the cache as not loaded.
					if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
						forumData.loaded = true;
						JSONObject data = json.getJSONObject("data");
						forumData.updateFromJson(data);
					} else {
						forumData.loaded = false;
					}
					
					refreshAdapter();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(forumData.getUpdateTime()));
				} catch (JSONException e) {
					forumData.loaded = false;
				} finally {
					updateEmptyView();
					listView.onRefreshComplete();
					listView.setMode(forumData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// A null response is a network failure, so loaded is cleared and the empty view
				// shows the error text.
				forumData.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
			}
		}
	}
	
	
	
	public class ForumServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
			connectionService = binder.getService();
			// The flag is cleared before the replay; loadForums now finds connectionService set
			// and sends the request instead of waiting again.
			if (pendingLoad) {
				pendingLoad = false;
				loadForums();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing serviceConnection lets a later loadForums bind again, while
			// connectionService keeps its old reference.
			serviceConnection = null;
		}
	}
	
	private class ForumActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_CreateForumSuccess")) {

				// The list is refreshed only when the broadcast reports success; a missing extra
				// counts as failure.
				boolean state = intent.getBooleanExtra("IsCreateForumSuccess", false);
				if (state) {
					listView.setRefreshing();
				}
			} else if(intent.getAction().equals("kBroadcast_DeleteForumSuccess")){
				// The id defaults to 0 when the extra is missing; the item is removed from the
				// cache and the list is redrawn without a server request.
				int toDeleteMainForumItemIdd = intent.getIntExtra("toDeleteMainForumItemIdd", 0);
				forumData.removeItem(toDeleteMainForumItemIdd);
				refreshAdapter();
			}
		}
	}
}
