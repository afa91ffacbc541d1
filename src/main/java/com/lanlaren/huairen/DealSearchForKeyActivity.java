/*
 * Searches deals of one kind by keyword and shows the results as pages in a pull-to-refresh list.
 * onCreate reads the keyword and dealKind from the intent extras, builds the PagedDealList, then
 * the views, then calls search. search checks the keyword, stores it in the model and starts a
 * list refresh. Requests go through requestSearch, which sends through the bound HTTP service or
 * holds the request in pendingSearch until onServiceConnected replays it. SearchResponseCallback
 * merges the reply into the model that the adapter shares and updates the empty view and refresh
 * mode.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.PagedDealList;
import app.list.BaseDealAdapter;
import app.list.CarpoolDealAdapter;
import app.list.DealHouseAdapter;
import app.list.DealJobAdapter;
import app.list.UsedGoodsAdapter;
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

public class DealSearchForKeyActivity extends Activity implements View.OnClickListener {
	/**
	 * Stays null until onServiceConnected sets it; requestSearch binds instead of sending while it
	 * is null.
	 */
	private HttpConnectionService connectionService;
	private SearchServiceConnection serviceConnection;
	private final String logTag = "DealSearchForKeyActivity";
	/**
	 * Its item list is the one the adapter displays. query, clearOnAdd and the current page drive
	 * each request.
	 */
	PagedDealList searchData;
	private BaseDealAdapter adapter;
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private EditText keywordInput;
	private PullToRefreshListView listView;
	int dealKind;
	private String keyword;
	private boolean pendingBind = false;
	private boolean pendingSearch = false;

	/**
	 * Each call stores a fresh connection in serviceConnection, which onDestroy unbinds.
	 */
	private void bindConnectionService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new SearchServiceConnection();
		bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sets clearOnAdd, so page 0 is asked for and the reply replaces the results.
	 */
	final void reloadFirstPage() {
		this.searchData.clearOnAdd = true;
		requestSearch();
	}

	/**
	 * Keeps clearOnAdd false, so the current page is asked for and the reply is appended.
	 */
	final void loadNextPage() {
		this.searchData.clearOnAdd = false;
		requestSearch();
	}

	private void requestSearch() {
		Bundle params = new Bundle();
		params.putInt("dealKind", this.dealKind);
		// Sends the query stored by setQuery in search, not the text currently in the input box.
		params.putString("key", this.searchData.query);
		int curPage = this.searchData.clearOnAdd ? 0 : this.searchData.getCurPage();
		params.putInt("curPage", curPage);

		// Without a bound service a bind starts; the request is sent again once the service
		// connects.
		if (this.connectionService != null) {
			this.connectionService.startRequest("deal/searchByKeyApi", HttpUtils.HttpMethod.POST, params, new SearchResponseCallback());
		} else {
			this.pendingSearch = true;
			bindConnectionService();
		}
	}

	private void refreshListUi() {
		this.adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private void updateEmptyView() {
		if (this.searchData == null || this.searchData.getItems() == null
				|| this.searchData.getItems().size() == 0) {
			this.noDataLayout.setVisibility(View.VISIBLE);
			if (this.searchData.loaded) {
				this.noDataTip.setText(getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				this.noDataTip.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			this.noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Trims the input, so "  sofa " is searched as "sofa", while blank or space-only input only
	 * shows a toast and starts no refresh.
	 */
	private void search() {
		String keyword = this.keywordInput.getText().toString().trim();
		if (keyword.length() <= 0) {
			WCApplication.showToast("请输入关键词");
			return;
		}
		this.keyword = this.keywordInput.getText().toString().trim();
		this.searchData.setQuery(this.keyword);
		this.listView.setRefreshing();
	}

	private void initDataModel() {
		// Uses the keyword read in onCreate, so initViews can fill the input box from it.
		this.searchData = new PagedDealList(this.dealKind, this.keyword);
	}

	private void initViews() {
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.nav_title_search_for_key_rl);
		switch (this.dealKind) {
		case 1:
			titleRl.setBackgroundResource(R.color.theme_usedgoods_color);
			break;
		case 2:
			titleRl.setBackgroundResource(R.color.theme_house_color);
			break;
		case 3:
			titleRl.setBackgroundResource(R.color.theme_job_color);
			break;
		case 5:
			titleRl.setBackgroundResource(R.color.theme_carpool_color);
			break;
		default:
			break;
		}

		ImageButton btnLeft = (ImageButton) findViewById(R.id.nav_title_search_for_key_imagebtn_back);
		btnLeft.setOnClickListener(this);
		Button btnRight = (Button) findViewById(R.id.nav_title_search_for_key_btn_right);
		btnRight.setOnClickListener(this);
		this.keywordInput = ((EditText) findViewById(R.id.nav_title_search_for_key_et_keyword));
		this.keywordInput.setHint("请输入关键词");
		this.keywordInput.setText(this.keyword);
		this.noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		this.noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		this.listView = ((PullToRefreshListView) findViewById(R.id.deal_search_for_key_pulltorefresh_listview));
		this.listView.setOnRefreshListener(new DealSearchRefreshListener(this));
		this.listView.setOnItemClickListener(new DealSearchItemClickListener(this));
		this.listView.setOnLastItemVisibleListener(new DealSearchLoadMoreListener(this));

		// The refreshable view is registered for context menus and receives the adapter below.
		ListView refreshableListView = (ListView) this.listView.getRefreshableView();
		registerForContextMenu(refreshableListView);

		// Only kinds 1, 2, 3 and 5 create an adapter; any other value leaves it null.
		switch (this.dealKind) {
		case 1:
			this.adapter = new UsedGoodsAdapter(this, this.searchData.getItems(),false);
			break;
		case 2:
			this.adapter = new DealHouseAdapter(this, this.searchData.getItems(),false);
			break;
		case 3:
			this.adapter = new DealJobAdapter(this, this.searchData.getItems(),false);
			break;
		case 5:
			this.adapter = new CarpoolDealAdapter(this, this.searchData.getItems(),false);
			break;
		default:
			break;
		}

		refreshableListView.setAdapter(this.adapter);
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_search_for_key_imagebtn_back:
				finish();
				break;
			case R.id.nav_title_search_for_key_btn_right:
				search();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(this.logTag, "onCreate()");
		// The window feature has to be requested before setContentView, and the title layout is
		// set after it.
		requestWindowFeature(7);
		setContentView(R.layout.activity_deal_search_for_key);
		getWindow().setFeatureInt(7, R.layout.nav_title_search_for_key);

		// Defaults to an empty keyword when the intent has no extras. The first search then stops
		// at the toast.
		this.keyword = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			this.keyword = bundle.getString("keyword");
			this.dealKind = bundle.getInt("dealKind");
		}
		// The model must exist before initViews, which passes its items to the adapter.
		initDataModel();
		initViews();
		// Binding waits for onResume; search may run first, in which case requestSearch binds and
		// leaves the request pending.
		this.pendingBind = true;
		search();
	}

	@Override
	public void onDestroy() {
		Logger.write(this.logTag, "onDestroy()");
		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binds only on the first resume after onCreate, since the flag is cleared right after.
		if (this.pendingBind) {
			bindConnectionService();
		}
		this.pendingBind = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/** service */
	public class SearchServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only if the service returns its LocalBinder, as it does when bound in
			// the same process.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			DealSearchForKeyActivity.this.connectionService = binder.getService();
			// Replays a search that was asked for while the service was unbound.
			if (DealSearchForKeyActivity.this.pendingSearch) {
				DealSearchForKeyActivity.this.pendingSearch = false;
				requestSearch();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Only the connection reference is cleared; connectionService keeps the last service
			// object.
			DealSearchForKeyActivity.this.serviceConnection = null;
		}
	}

	/** response callback */
	class SearchResponseCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String content) {
			// A null body counts as a failed load: the network-error tip shows and the spinner
			// stops.
			if (content == null) {
				DealSearchForKeyActivity.this.searchData.loaded = false;
				updateEmptyView();
				DealSearchForKeyActivity.this.listView.onRefreshComplete();
				return;
			}
			try {
				JSONObject json = JsonUtils.parseResponse(DealSearchForKeyActivity.this, content);
				// Results are merged only when state is 0 and data is present; other replies keep
				// the old items and mark the load as failed.
				if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
					DealSearchForKeyActivity.this.searchData.loaded = true;
					DealSearchForKeyActivity.this.searchData.mergeFromJson(json.getJSONObject("data"));
				} else {
					DealSearchForKeyActivity.this.searchData.loaded = false;
				}
				refreshListUi();
				DealSearchForKeyActivity.this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(DealSearchForKeyActivity.this.searchData.getUpdatedAt()));
			} catch (JSONException e) {
				DealSearchForKeyActivity.this.searchData.loaded = false;
			} finally {
				updateEmptyView();
				DealSearchForKeyActivity.this.listView.onRefreshComplete();
				DealSearchForKeyActivity.this.listView.setMode(DealSearchForKeyActivity.this.searchData.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}
}
