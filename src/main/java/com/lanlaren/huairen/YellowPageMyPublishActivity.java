/*
 * Fragment that lists the yellow pages the current user published, with pull-to-refresh, paging
 * and an empty-list tip. Requests go through a bound HttpConnectionService. If the service is not
 * yet bound, the request is flagged as pending and sent from onServiceConnected. Responses fill
 * the MyYellowPagesCache model, which the adapter shares by its item list, and after each response
 * the refresh state and pull mode are set from model.hasMore(). A receiver registered for the
 * fragment's whole life refreshes the list on create broadcasts and patches the model on update
 * and delete broadcasts.
 */
package com.lanlaren.huairen;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.MyYellowPagesCache;
import app.list.YellowPageAdapter;
import app.model.UserSession;
import app.model.YellowPage;
import app.util.AppHelper;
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

public class YellowPageMyPublishActivity extends Fragment implements View.OnClickListener {
	private final String tag = "YellowPageMyPublishActivity";	
	
	/**
	 * Holds the items, paging cursor, update time and the locked flag that tells an empty result
	 * from a failed one.
	 */
	MyYellowPagesCache model; // 数据模型
	
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private PullToRefreshListView listView;
	private YellowPageAdapter adapter;
	
	/**
	 * Set in onCreate and cleared on the first onResume, so the bind happens at most once from
	 * resume.
	 */
	private boolean shouldBind = false; // 是否需要重新绑定连接逻辑服务
	private HttpConnectionService httpService; // 连接逻辑服务

	private HttpServiceConnection serviceConnection; // 服务连接对象
	/**
	 * Set when requestList finds no service; onServiceConnected clears it and sends the request.
	 */
	private boolean pendingRequest = false;
	private YellowPageChangeReceiver changeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.write(tag, "onCreate()");

		initModel();
		shouldBind = true;

		// 注册广播消息接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_CreateYellowPageSuccess");
		filter.addAction("kBroadcast_UpdateYellowPageSuccess");
		filter.addAction("kBroadcast_DeleteYellowPageSuccess");
		changeReceiver = new YellowPageChangeReceiver();
		// Paired with the unregister in onDestroy, so broadcasts still arrive while the fragment
		// is paused.
		getActivity().registerReceiver(changeReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.write(tag, "onCreateView()");

		// 绑定xml页面
		View view = inflater.inflate(R.layout.activity_yellowpage_tab_home, null, false);

		// 初始化组件
		initViews(view);
		// 刷新UI
		updateRefreshLabel();
		
		return view;
	}

	@Override
	public void onDestroy() {
		Logger.write(tag, "onDestroy()");		
		
		// 注销广播消息接收器
		getActivity().unregisterReceiver(changeReceiver);
		
		// 解除服务
		if (serviceConnection != null) {
			// Nulling the connection after unbinding means a later bindHttpService would create a
			// new one instead of returning early.
			getActivity().unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		Logger.write(tag, "onResume()");
		
		super.onResume();	
		
		AppHelper.trackPageStart("电话我的发布");
		
		// 绑定服务
		if (shouldBind) {
			bindHttpService();
		}
		shouldBind = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		AppHelper.trackPageEnd("电话我的发布");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	// 绑定服务
	private void bindHttpService() {
		// Returns early while a connection object exists, so repeated calls during binding don't
		// bind twice.
		if (serviceConnection != null) {
			return;
		}
		Intent intent = new Intent(getActivity(), HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void initViews(View view) {	
		// 标题部分
		RelativeLayout rlTitle = (RelativeLayout)view.findViewById(R.id.nav_title_rl);
		rlTitle.setBackgroundResource(R.color.theme_yellowpage_color);
		
		ImageButton ibtnBack = (ImageButton)view.findViewById(R.id.nav_title_imagebtn_back);
		ibtnBack.setImageResource(R.drawable.navi_btn_home);
		ibtnBack.setOnClickListener(new PublishBackClickListener(this));
		
		TextView tvTitle = (TextView)view.findViewById(R.id.nav_title_title_text);
		tvTitle.setText("我发布的常用电话");
		
		Button btnPublish = (Button)view.findViewById(R.id.nav_title_btn_right);
		btnPublish.setVisibility(View.VISIBLE);
		btnPublish.setOnClickListener(this);
		
		// 内容列表部分
		noDataLayout = (FrameLayout)view.findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView)view.findViewById(R.id.listview_no_data_textview_tip);
		
		listView = (PullToRefreshListView)view.findViewById(R.id.yellowpage_tab_home_pulltorefresh_listview);
		
		listView.setOnRefreshListener(new PublishRefreshListener(this));
		
		listView.setOnItemClickListener(new PublishItemClickListener(this));
		
		listView.setOnLastItemVisibleListener(new PublishLoadMoreListener(this));
		
		ListView actualListView = (ListView) listView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		// 设置适配器
		adapter = new YellowPageAdapter(getActivity(), model.getItems(), true);
		actualListView.setAdapter(adapter);
	}
	
	// 从头刷新数据
	final void refreshFromStart() {
		// The flag tells requestList to send fromId 0 and tells the model's update to replace the
		// list instead of appending.
		model.clearOnUpdate = true;
		requestList();
	}
	
	// 分段加载数据
	final void loadMore() {
		model.clearOnUpdate = false;
		requestList();
	}
	
	// 请求列表
	private void requestList() {
		Bundle bundle = new Bundle();
		// Paging continues from model.getFromId() unless a full refresh is under way.
		bundle.putInt("fromId", model.clearOnUpdate ? 0 : model.getFromId());
		bundle.putInt("id", model.cacheKey);
		
		// With no bound service nothing is sent yet. A bind is started, and the request is
		// repeated once it connects.
		if (httpService != null) {
			httpService.startRequest("yellowPage/indexMyApi",
					HttpUtils.HttpMethod.POST,
					bundle,
					new MyPublishResponseCallback());
		} else {
			pendingRequest = true;
			bindHttpService();
		}
	}
	
	// 刷新列表
	private void refreshAdapter() {			
		adapter.notifyDataSetChanged();
		
		// 更新空白列表提示
		updateEmptyView();
	}
	
	// 设置空记录提示有无
	private void updateEmptyView() {
		// Any exception while choosing the tip is swallowed, and the update simply stops there.
		try {
			if (model == null || model.getItems() == null || model.getItems().size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				
				// locked is true only after a response with state 0 and data, so an empty list
				// then shows the no-data tip; otherwise the network-error tip shows.
				if (model.locked) {
					noDataTip.setText(getResources().getString(R.string.listview_no_data_tip_text));
				} else {
					noDataTip.setText(getResources().getString(R.string.network_error_no_data_tip_text));
				}
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// 忽略异常
		}
	}
	
	// 根据当前数据更新状态
	private void updateRefreshLabel() {
		// Logged out, the cached label and mode are shown with no automatic refresh.
		if (UserSession.getInstance().isLoggedIn() == false) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(model.getUpdatedAt()));
			listView.setMode(model.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		} else {
			// 1.8E06 ms is 30 minutes: a non-empty list updated less than 30 minutes ago is shown
			// as is, while an empty or older list falls through to an immediate refresh.
			if (model.getUpdatedAt() != null && model.getItems().size() > 0 && ((System.currentTimeMillis() - model.getUpdatedAt().getTime()) < 1.8E06)) {
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(model.getUpdatedAt()));
				listView.setMode(model.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				return;
			}
		}
	
		// 如果超过一定的时间未刷新，或者当前列表没有任何记录，则马上开始刷新
		listView.setRefreshing();						
	}
	
	// 初始化数据模型
	private void initModel() {
		// Logged out, the model is built with 0 instead of a user id.
		model = new MyYellowPagesCache(UserSession.getInstance().isLoggedIn() ? UserSession.getInstance().getUser().getId() : 0);
	}
	
	/***********************************************************************************
	 * 自定义函数结束
	 * *********************************************************************************
	 */
	
	@Override
	public void onClick(View v) {		
		// 防止多次重复点击
		if (FastClickUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
			case R.id.nav_title_imagebtn_back: // 关闭页面
				getActivity().finish();
				break;
				
			case R.id.nav_title_btn_right: {
				// The right title button starts a pull-to-refresh instead of sending a request
				// directly.
				listView.setRefreshing();
				break;
			}
			default:
				break;
		}		
	}
			
	
	/**
	 * 网络请求回调：获取列表
	 *
	 */
	class MyPublishResponseCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String t) {
			// A null body counts as a failure; the list mode is not updated on this path.
			if (t == null) {
				// 没有任何数据
				model.locked = false;
				updateEmptyView();
				
				// 刷新结束
				listView.onRefreshComplete();
				return;
			}
			
			try {
			    JSONObject res = JsonUtils.parseResponse(getActivity(), t);
			    // Data is loaded only when state is present and equal to 0 and data is present;
			    // anything else marks the result as failed without touching the items.
			    if (res != null && !res.isNull("state") && res.getInt("state") == 0 && !res.isNull("data")) {
					model.locked = true;
			    	model.fromJson(res.getJSONObject("data"));
			    } else {
			    	model.locked = false;
			    }
				
				// 通知adapter重新绘制
				refreshAdapter();
				
				// 更新刷新时间
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(model.getUpdatedAt()));
			} catch (JSONException e) {
		    	// A parse error keeps the current items and only marks the result as failed, so
		    	// the network-error tip shows if the list is empty.
		    	model.locked = false;
			} finally {
				// 更新空白列表提示
				updateEmptyView();
				
				// 刷新结束
				listView.onRefreshComplete();
				// The finally block runs after success and after a JSONException alike. It always
				// ends the refresh and allows pull-up paging only while the model has more.
				listView.setMode(model.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
		
	/**
	 * The binder must be HttpConnectionService's own LocalBinder, or the cast throws.
	 */
	public class HttpServiceConnection implements ServiceConnection {		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {	
			// 获取服务代理对象
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
			
			// 获取HttpService实例
			httpService = binder.getService();
			// The pending flag is cleared before requestList runs, because the now-set httpService
			// means requestList will not set it again.
			if (pendingRequest) {
				pendingRequest = false;
				requestList();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the connection is cleared; httpService keeps its last value.
			serviceConnection = null;
		}
	}
	
	// 消息接收器
	private class YellowPageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// 新建成功，自动刷新列表
			if (intent.getAction().equals("kBroadcast_CreateYellowPageSuccess")) {
				// A newly created entry can change ordering and paging, so the whole list is
				// reloaded instead of patched.
				listView.setRefreshing();
			} 
			
			// 更新成功，更新对应的记录
			else if (intent.getAction().equals("kBroadcast_UpdateYellowPageSuccess")) {
				// 获取广播数据
				YellowPage updatedYellowPage = (YellowPage)intent.getSerializableExtra("updatedYellowPage");
				
				// 更新数据
				model.updateItem(updatedYellowPage);
				
				// 刷新ui适配器
				refreshAdapter();
			}
			
			// 删除成功，删除对应的记录
			else if (intent.getAction().equals("kBroadcast_DeleteYellowPageSuccess")) {
				// 获取待删除的记录
				int toDeleteId = intent.getIntExtra("toDeleteYellowPageItemIdd", 0);
				
				// 数据模型中删除对应的记录
				model.removeItem(toDeleteId);
				// A missing id extra gives 0, which is passed to removeItem as is.
				refreshAdapter();
			}			
		}
	}
}
