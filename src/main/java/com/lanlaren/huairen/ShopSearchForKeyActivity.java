/*
 * Searches shops by name and lists the results page by page. onCreate takes an initial keyword
 * from the intent, builds the ShopSearchCache and the list, then calls startSearch, which puts the
 * list into refreshing state; the first onResume binds HttpConnectionService. loadFirstPage and
 * loadNextPage choose whether the next reply replaces or extends the cache. requestData then
 * either POSTs the query or leaves it pending until onServiceConnected. SearchCallback feeds the
 * JSON into the cache, then updates the empty view and the pull modes.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ShopSearchCache;
import app.list.ShopListAdapter;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;

public class ShopSearchForKeyActivity extends Activity implements View.OnClickListener {

	
	public final String TAG = "ShopSearchForKeyActivity";
	
	private EditText keywordEdit;
	private FrameLayout emptyLayout;
	private TextView emptyText;
	private PullToRefreshListView listView;
	private ShopListAdapter resultAdapter;
	
	
	private SearchServiceConnection serviceConnection;
	private HttpConnectionService connectionService;
	
	/**
	 * Holds the keyword, items, paging state and the ready flag; the list adapter is built over
	 * the list that getItems returns.
	 */
	ShopSearchCache searchCache;
	private String keyword;
	/**
	 * True only between onCreate and the first onResume, which is the one that binds the service.
	 */
	private boolean initialized = false;
	/**
	 * Set when a request arrives before the service is bound; onServiceConnected clears it and
	 * resends the request.
	 */
	private boolean pendingRequest = false;
	
	private void updateEmptyView() {
		// An empty list shows one of two texts: "no data" when the last reply could be read
		// (ready), a network error otherwise.
		if (searchCache.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (searchCache.ready) {
				emptyText.setText(getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				emptyText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	private void initViews(Bundle savedInstanceState) {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_search_for_key_rl);
		navLayout.setBackgroundResource(R.color.theme_shop_home_color);

		ImageButton back = (ImageButton) findViewById(R.id.nav_title_search_for_key_imagebtn_back);
		back.setOnClickListener(this);
		
		Button btnRight = (Button)findViewById(R.id.nav_title_search_for_key_btn_right);
		btnRight.setOnClickListener(this);

		
		keywordEdit = (EditText)findViewById(R.id.nav_title_search_for_key_et_keyword);
		keywordEdit.setHint("请输入店铺名称");
		
		keywordEdit.setText(keyword);
		
		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyText = (TextView)findViewById(R.id.listview_no_data_textview_tip);
		
		listView = (PullToRefreshListView)findViewById(R.id.shop_search_for_key_pulltorefresh_listview);
		listView.setOnRefreshListener(new ShopSearchForKeyRefreshListener(this));
		listView.setOnItemClickListener(new ShopSearchForKeyItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ShopSearchForKeyLoadMoreListener(this));
		
		ListView actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
        resultAdapter = new ShopListAdapter(this, searchCache.getItems());
        actualListView.setAdapter(resultAdapter);
	}
	
	
	private void bindConnectionService() {
		// A held connection object means a bind was already made, so a second bind is skipped.
		if (serviceConnection != null) {
			return;
		}
		Intent it = new Intent(this, HttpConnectionService.class);
		serviceConnection = new SearchServiceConnection();
		bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	final void loadFirstPage() {
		searchCache.replaceOnUpdate = true;
		requestData();
	}
	
	final void loadNextPage() {
		searchCache.replaceOnUpdate = false;
		requestData();
	}

	private void requestData() {
		Bundle params = new Bundle();
		params.putString("key", searchCache.keyword);
		// The first page always asks for page 0; later pages use the cache's current page.
		params.putInt("curPage", searchCache.replaceOnUpdate ? 0 : searchCache.getCurPage());
		
		if (connectionService != null) {
			connectionService.startRequest("shop/searchByKeyApi", HttpUtils.HttpMethod.POST, params, new SearchCallback());	
		} else {
			pendingRequest = true;
			bindConnectionService();
		}
	}
	
	class SearchCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String content) {
			// A null body counts as a network failure: ready goes false so the empty view shows
			// the network message.
			if (content == null) {
				searchCache.ready = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}
			
			try {
				JSONObject root = JsonUtils.parseResponse(ShopSearchForKeyActivity.this, content);
				// Only state 0 with non-null data updates the cache; any other reply leaves ready
				// and the items as they were.
				if (root != null && !root.isNull("state") && root.getInt("state") == 0 && !root.isNull("data")) {
					searchCache.ready = true;
					searchCache.updateFromJson(root.getJSONObject("data"));
					refreshAdapter();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(searchCache.getUpdateTime()));
				}
			} catch (JSONException e) {
				searchCache.ready = false;
			} finally{
				updateEmptyView();
				listView.onRefreshComplete();
				// Pull-up loading stays enabled only while the cache reports a current page;
				// otherwise only pull-down refresh remains.
				listView.setMode(searchCache.hasCurPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
		
	}
	
	private void refreshAdapter() {
		resultAdapter.notifyDataSetChanged();
		if (searchCache.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}

	}

	private void startSearch() {
		// Blank input only shows a toast, which also happens at launch when no keyword was passed,
		// because onCreate calls startSearch.
		if (keywordEdit.getText().toString().trim().length() <= 0) {
			WCApplication.showToast("请输入店铺名称");
		} else {
			keyword = keywordEdit.getText().toString().trim();
			// The trimmed keyword goes into the cache before the list enters refreshing state, so
			// the next request carries it.
			searchCache.setKeyword(keyword);
			listView.setRefreshing();
		}
	}

	private void createSearchList() {
		searchCache = new ShopSearchCache(keyword);
	}

	/**
	 * 后台服务的接口
	 */
	public class SearchServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			connectionService = binder.getService();
			if (pendingRequest) {
				pendingRequest = false;
				requestData();
			}
		}
     
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
    
	};
	
	
	@Override
	public void finish() {

		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (FastClickUtils.isFastClick())
			return;
		
		switch (v.getId()) {
		case R.id.nav_title_search_for_key_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_search_for_key_btn_right:
			startSearch();
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_search_for_key);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_search_for_key);

		// The empty string is the fallback when the intent carries no extras.
		keyword = "";
		Bundle receiveParam = getIntent().getExtras();
		if (receiveParam != null) {
			keyword = receiveParam.getString("keyword");
						
		}
		
		createSearchList();
		initViews(savedInstanceState);
		
		initialized  = true;
		
		startSearch();
	}
	
	
	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			this.unbindService(serviceConnection);
			serviceConnection = null;	
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "店铺搜索页");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "店铺搜索页");
		
		if (initialized) {
			bindConnectionService();
		}
		initialized  = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}

	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
	}
}
