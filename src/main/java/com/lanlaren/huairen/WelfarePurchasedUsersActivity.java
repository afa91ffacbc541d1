/*
 * Lists the orders placed on one welfare offer, with their buyers, as a pull-to-refresh list
 * backed by a ReservedUserCache built for the offer id. onCreate reads the offer id and kind,
 * builds the cache and views, and starts a refresh. The first onResume binds HttpConnectionService
 * unless a binding exists. requestPage either posts at once or holds the request in requestHeld
 * for onServiceConnected to send. Each answer is merged into the cache and the adapter notified,
 * and pull-up paging is enabled only while the cache reports more. clearOnUpdate, set by
 * reloadFirstPage or loadNextPage, decides between fromId 0 and the cache's next fromId.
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

import app.cache.ReservedUserCache;
import app.list.PurchasedUsersAdapter;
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

/**
 * 已抢/已购用户: the orders of one welfare offer with their buyers, from "welfare/indexUserApi",
 * paged by fromId. A row opens the buyer's home page.
 */
public class WelfarePurchasedUsersActivity extends Activity implements View.OnClickListener {
	final public String tag = "WelfarePurchasedUsersActivity";
	private FrameLayout emptyLayout;
	private TextView emptyText;
	private PullToRefreshListView listView;

	private PurchasedUsersAdapter listAdapter;
	/**
	 * The adapter is built over listData.getItems(), so new rows appear by notifying that adapter
	 * rather than building a new one.
	 */
	ReservedUserCache listData;
	/**
	 * 0 when the extra or bundle is missing; onResume closes the page for any id of 0 or less.
	 */
	int welfareId;
	/**
	 * 1 by default; any other value gets the kind-2 titles and texts.
	 */
	int welfareKind;
	/**
	 * Whether the last load got an answer; chooses the empty-list text.
	 */
	private boolean ready = false;

	private HttpConnectionService dataService;
	private PurchasedUsersServiceConnection serviceConnection;
	/** Set while a load waits for the binding; the connection then sends it. */
	private boolean requestHeld = false;

	/**
	 * True only between onCreate and the first onResume, so only that resume may bind the service.
	 */
	private boolean dataLoaded = false;

	private void updateEmptyView() {
		if (listData.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			// Before any answer, ready is false, so an empty list first shows the network-error
			// text rather than the no-buyers message.
			if (ready) {
				emptyText.setText(welfareKind == 1 ? "还没有人抢购" : "还没有人参团");
			} else {
				emptyText.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	public class PurchasedUsersServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			dataService = binder.getService();
			// A load asked for before the binding completed is sent now.
			if (requestHeld) {
				requestPage();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceConnection = null;
		}
	}

	final void reloadFirstPage() {
		// The flag also makes requestPage ask from fromId 0.
		listData.clearOnUpdate = true;
		requestPage();
	}

	final void loadNextPage() {
		listData.clearOnUpdate = false;
		requestPage();
	}

	private void requestPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("welfareId", welfareId);
		// Example: a pull-down reload sets the flag and sends fromId 0; paging clears it and sends
		// listData.getFromId().
		bundle.putInt("fromId", listData.clearOnUpdate ? 0 : listData.getFromId());
		// Recomputed on every call, so a request sent through a bound service clears any earlier
		// hold.
		requestHeld = dataService == null;
		if (dataService != null) {
			dataService.startRequest("welfare/indexUserApi", HttpUtils.HttpMethod.POST, bundle, new PurchasedUsersResponseHandler());
		} else if (serviceConnection == null) {
			bindDataService();
		}
	}

	class PurchasedUsersResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String response) {
			try {
				JSONObject jsonRes = JsonUtils.parseResponse(WelfarePurchasedUsersActivity.this, response);
				// A nonzero state leaves ready and the rows as they were; only a null parse result
				// counts as a failed load.
				if (jsonRes != null && !jsonRes.isNull("state") && jsonRes.getInt("state") == 0
						&& !jsonRes.isNull("data")) {
					ready = true;
					listData.fromJson(jsonRes.getJSONObject("data"));
					listAdapter.notifyDataSetChanged();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatUpdateTime(listData.getUpdatedAt()));
				} else if (jsonRes == null) {
					ready = false;
				}
			} catch (JSONException e) {
				ready = false;
			} finally {
				// Runs on every outcome, a JSONException included, so the indicator always stops
				// and the placeholder matches the rows.
				updateEmptyView();
				listView.onRefreshComplete();
				// Mode.BOTH adds pull-up loading while the cache reports more; otherwise only
				// pull-down reload is offered.
				listView.setMode(listData.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private void initViews() {
		RelativeLayout navi = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navi.setBackgroundResource(R.color.theme_map_color);
		ImageButton back_btn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back_btn.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		titleText.setText(welfareKind == 1 ? "已抢用户" : "已购用户");
		Button right_btn = (Button) findViewById(R.id.nav_title_btn_right);
		right_btn.setVisibility(View.GONE);

		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyText = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) findViewById(R.id.welfare_purchased_users_pulltorefresh_listview);
		listView.setOnRefreshListener(new WelfarePurchasedUsersPullToRefreshListener(this));
		listView.setOnItemClickListener(new WelfarePurchasedUsersItemClickListener(this));
		listView.setOnLastItemVisibleListener(new WelfarePurchasedUsersLoadMoreListener(this));

		ListView actualListView = listView.getRefreshableView();
		listAdapter = new PurchasedUsersAdapter(this, listData.getItems());
		actualListView.setAdapter(listAdapter);
	}

	private void bindDataService() {
		Intent intent = new Intent(WelfarePurchasedUsersActivity.this, HttpConnectionService.class);
		serviceConnection = new PurchasedUsersServiceConnection();
		bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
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
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welfare_purchased_users);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		Bundle bundle = getIntent().getExtras();
		welfareKind = bundle != null ? bundle.getInt("welfareKind", 1) : 1;
		welfareId = bundle != null ? bundle.getInt("welfareId", 0) : 0;

		listData = new ReservedUserCache(welfareId);
		initViews();

		// Consumed by the first onResume, which binds only if no binding exists by then.
		dataLoaded = true;
		// Buyers change while the offer runs, so the list is always reloaded; the cached rows show
		// meanwhile.
		if (listData.getUpdatedAt() != null) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(listData.getUpdatedAt()));
		}
		listView.setRefreshing();
	}

	@Override
	protected void onDestroy() {
		// Only a connection still held is unbound, and the field is cleared so it cannot be
		// unbound twice.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, welfareKind == 1 ? "已抢用户" : "已购用户");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, welfareKind == 1 ? "已抢用户" : "已购用户");
		// A missing or non-positive offer id closes the page on resume instead of binding the
		// service.
		if (welfareId <= 0) {
			finish();
		} else if (dataLoaded && serviceConnection == null) {
			bindDataService();
		}
		// Cleared after every resume, so later resumes never bind on their own.
		dataLoaded = false;
	}
}
