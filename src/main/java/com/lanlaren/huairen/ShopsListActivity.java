/*
 * Shows a pull-to-refresh list of shops for one category and fetches pages through a bound
 * HttpConnectionService. onCreate reads the category id and title from the intent extras, builds
 * the ShopCache and the views, and then autoRefreshIfStale either keeps the cached list or starts
 * a refresh. Pull-down and pull-up both end in requestShopList, which sends the request at once if
 * the service is bound; otherwise it sets listPending and binds, and onServiceConnected sends the
 * request later. ShopsResponseCallback writes the response into the shared cache and then updates
 * the adapter, the empty-view tip, the last-updated label and the pull mode.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ShopCache;
import app.list.ShopListAdapter;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopsListActivity extends Activity implements View.OnClickListener {
	public final String TAG = ShopsListActivity.class.getSimpleName();
	private int categoryId;
	private String title;
	/**
	 * Set in onCreate and cleared in the first onResume, so that resume is the only one that
	 * binds.
	 */
	private boolean needsBind = false;
	/**
	 * Shared state for all the list code: the items the adapter shows, the loaded flag that picks
	 * the empty-view tip, clearOnLoad for the next request, the page, and the update time.
	 */
	ShopCache shopsData;
	
	public class ShopsServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 当绑定service成功的时候，把IBinder对象转化为localBinder，然后拿到service
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// Set only here, so it stays null until a bind completes, and requestShopList uses
			// that null to decide whether to bind first.
			connectionService = binder.getService();
			// Sends the one request that was held back while the service was unbound, and clears
			// the flag so a later reconnect does not repeat it.
			if (listPending) {
				listPending = false;
				requestShopList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
	}
	
	private ShopsServiceConnection serviceConnection;
	private HttpConnectionService connectionService;
	
	class ShopsResponseCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseInfo) {
			// A null response marks the cache as not loaded, so an empty list shows the
			// network-error tip, and the spinner is stopped.
			if (responseInfo == null) {
				shopsData.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
				
				return;
			}
			try {
				JSONObject json = JsonUtils.parseResponse(
						ShopsListActivity.this, responseInfo);
				// Returning here still runs the finally block, so the empty view, onRefreshComplete() and the list
				// mode are applied on every parsed response.
				if (json == null || json.isNull("state"))
					return;

				int state = json.getInt("state");
				// The cache changes only when state is 0 and data is present; any other state
				// leaves the items and the loaded flag as they were.
				if ((state == 0) && (!json.isNull("data"))) {
					shopsData.loaded = true;
					shopsData.updateFromJson(json.getJSONObject("data"));
					refreshAdapter();
					
					listView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									DateUtils
											.formatUpdateTime(shopsData
													.getUpdateTime()));
				}
			} catch (JSONException e) {
				// A malformed body counts as a failed load, which switches an empty list to the
				// network-error tip.
				shopsData.loaded = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				// BOTH turns on pull-up loading only while the cache reports another page;
				// otherwise only pull-down refresh stays on.
				listView.setMode(shopsData.hasPage() ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
	
	private ShopListAdapter adapter;
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private PullToRefreshListView listView;

	private void updateEmptyView() {
		// Which tip shows depends only on loaded: true with no items means the server returned
		// nothing, false means the fetch failed.
		if (shopsData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (shopsData.loaded) {
				noDataTip.setText(getResources().getString(
						R.string.listview_no_data_tip_text));
			} else {
				noDataTip.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else
			noDataLayout.setVisibility(View.GONE);
	}
	
	private void initViews(Bundle savedInstanceState) {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_shop_home_color);

		ImageButton btnBack = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		btnBack.setOnClickListener(this);


		TextView titleView = (TextView) findViewById(R.id.nav_title_title_text);
		titleView.setText(title);

		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		// 列表无数据时显示的提示
		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		// 下拉刷新列表 PullToRefreshListView
		listView = (PullToRefreshListView) findViewById(R.id.shops_list_pulltorefresh_listview);
		listView.setOnRefreshListener(new ShopsListRefreshListener(this));
		listView.setOnItemClickListener(new ShopsListItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ShopsListLoadMoreListener(this));
		 
		ListView realListView = listView.getRefreshableView();
		registerForContextMenu(realListView);
		// The adapter is given the cache's item list, so initShopsData must run before this, as it
		// does in onCreate; refreshAdapter notifies it after each update.
		adapter = new ShopListAdapter(this, this.shopsData.getItems());
		realListView.setAdapter(adapter);
	}
	
	final void onPullDownToRefresh(){
		// Sets the flag before the request because requestShopList reads it to choose page 0.
		shopsData.clearOnLoad = true;
		
		requestShopList();
	}
	
	final void onPullUpToLoadMore(){
		shopsData.clearOnLoad = false;
		
		requestShopList();
	}
	
	/**
	 * Records that a request is waiting for the service to bind; onServiceConnected reads it.
	 */
	private boolean listPending = false;

	 // 获取请求的店铺
    private void requestShopList() {
        Bundle params = new Bundle();
		params.putInt("pCategoryId", shopsData.categoryId);
		params.putInt("areaId", 0);
		params.putInt("shouldDistance", 0);
		// 下拉刷新时 重新读第一页数据
		params.putInt("curPage", shopsData.clearOnLoad ? 0 : shopsData.getCurPage());

        if (connectionService != null) {
            connectionService.startRequest("shop/indexApi", HttpUtils.HttpMethod.POST, 
	            params, new ShopsResponseCallback());
        } else {
        	// When the service is not bound yet, this call only binds; the request is sent once connected.
        	listPending = true;
        	// Binding is asynchronous, so the request is sent from onServiceConnected.
        	bindConnectionService();
        }
    }

	private void bindConnectionService(){
		// 绑定HTTP service
		Intent bindIntent = new Intent(this, HttpConnectionService.class);
		// A new connection object replaces the field each time, and onDestroy unbinds only the one
		// held last.
		serviceConnection = new ShopsServiceConnection();
		bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();

		// refresh empty view
		if (shopsData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
		} else
			noDataLayout.setVisibility(View.GONE);
	}
	
	// 如果列表信息已经超过半个小时了，就进行刷新，否则仅仅显示该时间
	private void autoRefreshIfStale() {
		if (shopsData.getUpdateTime() != null) {
			if (shopsData.getItems().size() > 0) {
				Date first = shopsData.getUpdateTime();
				long current = System.currentTimeMillis();
				long old = first.getTime();
				// 30 × 60 × 1000 = 1,800,000 ms; for example, data updated 10 minutes ago (600,000
				// ms) only shows its label, while data 40 minutes old triggers setRefreshing.
				long halfHour = 30 * 60 * 1000;

				if (current - old < halfHour) {
					listView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(
							DateUtils.formatUpdateTime(shopsData
									.getUpdateTime()));
					// Restores the pull mode for the kept data the same way the response callback
					// does.
					listView.setMode(shopsData.hasPage() ? PullToRefreshBase.Mode.BOTH
							: PullToRefreshBase.Mode.PULL_FROM_START);
				} else
					listView.setRefreshing();
			} else
				listView.setRefreshing(); // 请求网络,更新数据
		} else
			listView.setRefreshing();
	}
	
	private void initShopsData() {
		shopsData = new ShopCache(categoryId);
	}

	public void finish() {
		super.finish();
	}

	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps that FastClickUtils reports as too fast are dropped before any action.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.nav_title_btn_right:
			// Puts the list into the refreshing state, as autoRefreshIfStale does.
			listView.setRefreshing();
			break;
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		this.setContentView(R.layout.activity_shops_list);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		// Defaults used when there are no extras; with extras, a missing pCategoryId reads as 0
		// and a missing title as null.
		categoryId = 0;
		title = "逛逛街";
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			categoryId = bd.getInt("pCategoryId");
			title = bd.getString("title");
		}
		
		// The cache must exist before initViews, which hands its item list to the adapter.
		initShopsData();
		initViews(savedInstanceState);
		
		// The bind is left to onResume, which runs after onCreate.
		this.needsBind = true;
		
		autoRefreshIfStale();
	}

	@Override
	protected void onDestroy() {
		// onServiceDisconnected nulls this field, so after a disconnect no unbind is attempted
		// here.
		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	protected void onPause() {
		super.onPause();
		
		// track
		AppHelper.trackPageEnd(this, "逛逛街");
	}

	protected void onResume() {
		super.onResume();
		
		// track
		AppHelper.trackPageStart(this, "逛逛街");
		
		// The bind runs only on the first resume; later resumes keep the existing binding.
		if(needsBind)
			bindConnectionService();
		
		needsBind = false;
	}

	protected void onStop() {
		super.onStop();
	}
	
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
