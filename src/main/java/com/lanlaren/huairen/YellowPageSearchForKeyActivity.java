/*
 * Activity that searches yellow pages by a keyword passed in as an extra or typed into the title
 * bar, and lists the results with pull-to-refresh and paging. The keyword becomes the QueryCache
 * query, and requests carry it with a page number through a bound HttpConnectionService. If no
 * service is bound yet, the request waits as pending until onServiceConnected. Each response fills
 * the model, refreshes the shared adapter and sets the pull mode from model.hasMore().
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.QueryCache;
import app.list.YellowPageAdapter;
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

public class YellowPageSearchForKeyActivity extends Activity implements View.OnClickListener {
	private final String tag = "YellowPageSearchForKeyActivity";
	
	private EditText keywordInput; // 关键词输入框
	/**
	 * Starts as the passed-in extra and is replaced by the trimmed input on each accepted search.
	 */
	private String keyword; // 用于保存关键词
	
	QueryCache model; // 数据模型
	
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private PullToRefreshListView listView;
	private YellowPageAdapter adapter;
	
	private boolean shouldBind = false; // 是否需要重新绑定连接逻辑服务
	private HttpConnectionService httpService; // 连接逻辑服务
	private HttpServiceConnection serviceConnection; // 服务连接对象
	/**
	 * Ensures a request made before the service connects is not lost.
	 */
	private boolean requestPending = false; // 服务连接后需要发送的请求
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.write(tag, "onCreate()");

		// The custom title feature must be requested before setContentView, and the title layout
		// set after it, as Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_yellowpage_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_search_for_key);

		// 获得上一个界面传来的参数
		keyword = "";
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// Bundle.getString returns null when the key is absent, so keyword can be null here.
			keyword = extras.getString("keyword");
		}
		
		initModel();
		initViews();
		// initViews must run before doSearch, which reads keywordInput and starts the list's
		// refresh.
		shouldBind = true;
		
		// 访问初始结果
		doSearch();
	}
	
	@Override
	public void onResume() {
		Logger.write(tag, "onResume()");
		
		super.onResume();	
		
		AppHelper.trackPageStart("电话列表页");
		
		// 绑定服务
		if (shouldBind) {
			bindHttpService();
		}
		shouldBind = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		AppHelper.trackPageEnd("电话列表页");
	}
	
	@Override
	public void onDestroy() {
		Logger.write(tag, "onDestroy()");
		
		// 解除服务
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	// 绑定服务
	private void bindHttpService() {
		// An existing connection object means a bind is already under way or done, so none is
		// repeated.
		if (serviceConnection != null) {
			return;
		}
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	// 从头刷新数据
	final void refreshFromStart() {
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
		bundle.putString("key", model.query);
		bundle.putInt("areaId", 0);
		// A full refresh asks for page 0, and paging asks for the model's current page; areaId is
		// always 0 here.
		bundle.putInt("curPage", model.clearOnUpdate ? 0 : model.getCurPage());
		
		// With no bound service the request is marked pending and a bind is started; the
		// request is sent once the service connects.
		if (httpService != null) {
			httpService.startRequest("yellowPage/searchByKeyApi",
					HttpUtils.HttpMethod.POST,
					bundle,
					new SearchResponseCallback());
		} else {
			requestPending = true;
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
		// Unlike the my-publish screen, nothing here catches exceptions while choosing the tip.
		if (model == null || model.getItems() == null || model.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			
			if (model.locked) {
				noDataTip.setText(getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				noDataTip.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	// 根据关键词搜索结果
	private void doSearch() {
		// A blank or whitespace-only input shows a toast and leaves the model and list untouched.
		if (keywordInput.getText().toString().trim().length() <= 0) {
			WCApplication.showToast("请输入店铺名称");
		} else {
			// The trimmed text is stored, so " shop " searches as "shop".
			keyword = keywordInput.getText().toString().trim();
			model.setQuery(keyword);
			listView.setRefreshing();
		}
	}

	// 初始化数据模型
	private void initModel() {
		// The model takes its first query from the passed-in keyword; doSearch later overwrites it
		// with setQuery.
		model = new QueryCache(keyword);
	}
	
	// 初始化视图
	private void initViews() {
		// 标题部分
		RelativeLayout rlTitle = (RelativeLayout)findViewById(R.id.nav_title_search_for_key_rl);
		rlTitle.setBackgroundResource(R.color.theme_yellowpage_color);
		
		ImageButton ibtnBack = (ImageButton)findViewById(R.id.nav_title_search_for_key_imagebtn_back);
		ibtnBack.setOnClickListener(this);
		
		Button btnRight = (Button)findViewById(R.id.nav_title_search_for_key_btn_right);
		btnRight.setOnClickListener(this);
		
		keywordInput = (EditText)findViewById(R.id.nav_title_search_for_key_et_keyword);
		keywordInput.setHint("请输入关键词");
		keywordInput.setText(keyword);
		
		// 内容列表部分
		noDataLayout = (FrameLayout)findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView)findViewById(R.id.listview_no_data_textview_tip);
		
		listView = (PullToRefreshListView)findViewById(R.id.yellowpage_list_pulltorefresh_listview);
		listView.setOnRefreshListener(new SearchRefreshListener(this));
		
		listView.setOnItemClickListener(new SearchItemClickListener(this));
		
		listView.setOnLastItemVisibleListener(new SearchLoadMoreListener(this));
		
		ListView actualListView = (ListView) listView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		// 设置适配器
		adapter = new YellowPageAdapter(YellowPageSearchForKeyActivity.this, model.getItems(), false);
		actualListView.setAdapter(adapter);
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
			case R.id.nav_title_search_for_key_imagebtn_back: // 关闭
				finish();
				break;
			case R.id.nav_title_search_for_key_btn_right: // 搜索
				// 开始搜索
				doSearch();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 网络请求回调：获取搜索结果列表
	 *
	 */
	class SearchResponseCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String t) {
			// A null body is treated as failure; the list mode is not changed on this path.
			if (t == null) {
				// 没有任何数据
				model.locked = false;
				updateEmptyView();
				
				// 刷新结束
				listView.onRefreshComplete();
				return;
			}
			
			try {
			    JSONObject res = JsonUtils.parseResponse(YellowPageSearchForKeyActivity.this, t);
			    // Only state 0 with data present loads results; other replies mark the search as
			    // failed and keep the existing items.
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
		    	model.locked = false;
			} finally {
				// 更新空白列表提示
				updateEmptyView();
				
				// 刷新结束
				listView.onRefreshComplete();
				// Runs after success or a parse error, and allows pull-up paging only while the
				// model reports more results.
				listView.setMode(model.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
	
	public class HttpServiceConnection implements ServiceConnection {		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {	
			// 获取服务代理对象
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
			
			// 获取HttpService实例
			httpService = binder.getService();
			
			// The request delayed by requestList is sent once, now that httpService is set.
			if (requestPending) {
				requestPending = false;
				requestList();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing the connection lets onDestroy skip unbinding and lets bindHttpService bind
			// again.
			serviceConnection = null;
		}
	}
}
