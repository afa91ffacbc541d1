/*
 * Shows a pull-to-refresh list of forum topics posted by the user whose userId arrives in the
 * launching intent, and fetches pages through a bound HttpConnectionService. onCreate builds the
 * MyPublishForumCache and the views, registers a receiver for create and delete broadcasts, and
 * then either shows a fresh cache or starts a refresh. The first onResume binds the service.
 * refreshFromStart and loadMore set forumData.replaceOnLoad and then call requestForumList; if the
 * service is not bound yet, the request waits in requestPending until onServiceConnected replays
 * it. ForumMyListResponseHandler feeds the JSON page into forumData and resets the list's mode and
 * empty-state tip.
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

import app.cache.MyPublishForumCache;
import app.list.ForumHomeAdapter;
import app.model.UserSession;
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

/*
 * 论坛发表的说说
 */
public class ForumMyListActivity extends Activity implements View.OnClickListener {
	/**
	 * Log tag passed to Logger.write in the lifecycle methods.
	 */
	private final String tag = "ForumMyListActivity";
	
	/**
	 * Stays null until onServiceConnected; requestForumList checks it to decide whether to send
	 * now or defer the request.
	 */
	private HttpConnectionService httpService;
	/**
	 * Set by bindHttpService; onDestroy unbinds it and clears it, and onServiceDisconnected also
	 * clears it so onDestroy skips the unbind.
	 */
	private HttpServiceConnection serviceConnection;
	private PullToRefreshListView listView;
	private ForumHomeAdapter adapter;
	private FrameLayout noDataLayout;
	private TextView noDataText;
	/**
	 * Created in onCreate only when the intent carries extras; initViews, restoreRefreshState and
	 * the response handler all dereference it.
	 */
	MyPublishForumCache forumData;	
	private ForumActionReceiver actionReceiver;
	
	/**
	 * Set in onCreate so the first onResume binds the service, then cleared so later resumes do
	 * not bind again.
	 */
	private boolean bindOnResume = false;

	/**
	 * Marks a request made before the service connected; onServiceConnected clears it and sends
	 * the request once.
	 */
	private boolean requestPending = false;
	
	// 绑定服务
	private void bindHttpService() {
		Intent intent = new Intent(this,
				HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		// BIND_AUTO_CREATE creates the service if it is not running; the connection arrives
		// asynchronously in HttpServiceConnection.
		bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}	
	
	/**
	 * 从头开始加载数据
	 */
	final void refreshFromStart() {
		// With replaceOnLoad true, requestForumList sends fromId 0 instead of the cached page
		// value.
		forumData.replaceOnLoad = true;
		requestForumList();	
	}
	
	/** 
	 * 加载更多数据
	 */
	final void loadMore() {
		// With replaceOnLoad false, fromId becomes forumData.getPage(), so the server continues
		// after the cached page.
		forumData.replaceOnLoad = false;
		requestForumList();
	}
	
	/**
	 * When the service is not bound yet, this call starts binding and the request is sent once
	 * the service connects.
	 */
	private void requestForumList() {
		Bundle params = new Bundle();
		// The same flag is read again here, so it must be set before this call; type is fixed at 1
		// and id is the profile user's id.
		params.putInt("fromId", forumData.replaceOnLoad ?  0 : forumData.getPage());
		params.putInt("type", 1);
		params.putInt("id", forumData.id);
		//Activity与Service 通过IBinder连接
		if (httpService != null) {
			// Each request gets a new ForumMyListResponseHandler, which works on the shared
			// forumData and listView.
			httpService.startRequest("forum/indexMyApi",
					HttpUtils.HttpMethod.POST, params, new ForumMyListResponseHandler());
		} else {
			requestPending = true;
			bindHttpService();
		}
	} 
	
	private void refreshListViews() {
		adapter.notifyDataSetChanged();
		updateNoDataTip();
	}	
	
	/*
	 * 判断是否为无数据页面
	 */
	private void updateNoDataTip() {
		// The tip text depends on dirty: true means the last response had state 0 and data, so the
		// plain no-data tip is shown; false (null result, failed state or parse error) shows the
		// network-error tip.
		if (forumData == null || forumData.getItems() == null || forumData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (forumData.dirty) {
				noDataText.setText(getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				noDataText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Cached items less than 30 minutes old (30 * 60 * 1000 = 1,800,000 ms) are shown as they are,
	 * with their update time. Older or empty caches go through listView.setRefreshing() instead.
	 */
	private void restoreRefreshState() {
		if (forumData.getUpdateTime() != null && forumData.getItems().size() > 0
				&& System.currentTimeMillis() - forumData.getUpdateTime().getTime() < 30 * 60 * 1000) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(forumData.getUpdateTime()));
			// BOTH also allows pull-up loading when the cache reports another page; otherwise only
			// pull-down refresh is offered.
			listView.setMode(forumData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			// In the pull-to-refresh library, setRefreshing() shows the header and calls the
			// refresh listener set in initViews.
			listView.setRefreshing();
		}
	}
	
	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);	
		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);		
		
		navLayout.setBackgroundResource(R.color.theme_forum_color);
		backBtn.setOnClickListener(this);
		// Picks between the own-topics title and the other-user title by comparing forumData.id
		// with the session user.
		if (UserSession.getInstance().isUser(forumData.id)) {
			titleText.setText("我发表的话题");
		} else {
			titleText.setText("TA发表的话题");
		}
		rightBtn.setText("刷新");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		// 无数据显示画面
		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		noDataText = (TextView) findViewById(R.id.listview_no_data_textview_tip);
		
		// 说吧列表初始化
		listView = (PullToRefreshListView) findViewById(R.id.forum_my_list_pulltorefresh_listview);
		// 设置刷新监听器
		listView.setOnRefreshListener(new ForumMyListRefreshListener(ForumMyListActivity.this));
		// 设置Item点击监听器
		listView.setOnItemClickListener(new ForumMyListItemClickListener(ForumMyListActivity.this));
		// 设置加载更多数据监听事件
		listView.setOnLastItemVisibleListener(new ForumMyListLoadMoreListener(ForumMyListActivity.this));

		ListView internalList = listView.getRefreshableView();
		registerForContextMenu(internalList);
		// The adapter is built over forumData.getItems(), and refreshListViews calls
		// notifyDataSetChanged after the cache changes.
		adapter = new ForumHomeAdapter(ForumMyListActivity.this, forumData.getItems(), false);
		internalList.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		// Taps that FastClickUtils counts as too quick after the previous one are dropped.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			// The refresh button goes through the same refresh path as a pull-down.
			listView.setRefreshing();
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(tag, "onCreate()");

		// Android requires window features to be requested before setContentView; the custom title
		// layout is attached afterwards and supplies the nav_title views that initViews looks up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 		
		setContentView(R.layout.activity_forum_my_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common); 					
		
		// forumData must exist before initViews and restoreRefreshState below.
		if (getIntent().getExtras() != null) {
			int userId = getIntent().getExtras().getInt("userId");
			forumData = new MyPublishForumCache(userId);
		}
		
		// 初始化页面
		initViews();
		
		// 绑定服务
		bindOnResume = true;
		
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		// Create broadcasts trigger a refresh, and delete broadcasts remove one cached item.
		intentFilter.addAction("kBroadcast_CreateForumSuccess");
		intentFilter.addAction("kBroadcast_DeleteForumSuccess");
		actionReceiver = new ForumActionReceiver();
		registerReceiver(actionReceiver, intentFilter);
		
		// 刷新页面显示
		restoreRefreshState();
	}

	@Override
	public void onDestroy() {
		Logger.write(tag, "onDestroy()");
		// 取消广播
		unregisterReceiver(actionReceiver);
		
		//解除绑定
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
		Logger.write(tag, "onResume()");
		super.onResume();
		
		if (bindOnResume) {
			bindHttpService();
		}
		bindOnResume = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	class ForumMyListResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {
			// A null result leaves dirty false, so the network-error tip shows; the list mode is
			// left unchanged on this path.
			if (result == null) {
				forumData.dirty = false;
				updateNoDataTip();
				listView.onRefreshComplete();
			} else {
				try {
					JSONObject data = JsonUtils.parseResponse(ForumMyListActivity.this, result);
					// The page counts as valid only when state is present and equal to 0 and data
					// is not null, e.g. state 1 marks the load as failed.
					if (data == null || data.isNull("state") || data.getInt("state") != 0 || data.isNull("data")) {
						forumData.dirty = false;
					} else {
						forumData.dirty = true;
						forumData.updateFromJson(data.getJSONObject("data"));
					}
					// The adapter and tip are redrawn before the last-updated label is taken from
					// the cache's update time.
					refreshListViews();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatUpdateTime(forumData.getUpdateTime()));
				} catch (JSONException e) {
					forumData.dirty = false;
				} finally {
					updateNoDataTip();
					listView.onRefreshComplete();
					// The finally block runs on parse errors too, so listView.onRefreshComplete() and the mode
					// reset always follow a non-null response.
					listView.setMode(forumData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	};
	
	private class ForumActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_CreateForumSuccess")) {
				boolean isCreateForumSuccess = intent.getBooleanExtra("IsCreateForumSuccess", false);
				// A create broadcast refreshes the list only when its IsCreateForumSuccess extra
				// is true; the extra defaults to false.
				if (isCreateForumSuccess) {
					listView.setRefreshing();
				}
			} else if (intent.getAction().equals("kBroadcast_DeleteForumSuccess")) {
				// The id extra defaults to 0 when absent, and that value is still passed to
				// removeItem.
				int deleteItemIdd = intent.getIntExtra("toDeleteMainForumItemIdd", 0);
				forumData.removeItem(deleteItemIdd);
				refreshListViews();
			}
		}
		
	}	
	
	public class HttpServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// 已经连接到服务器Service,获取连接的对象
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// 从binder获取具体的Service
			httpService = binder.getService();
			// Replays a request that requestForumList deferred while httpService was still null.
			if (requestPending) {
				requestPending = false;
				requestForumList();
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			serviceConnection = null;
		}

	}	
}
