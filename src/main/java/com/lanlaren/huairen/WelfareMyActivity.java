/*
 * Shows the user's welfare orders of one kind as a pull-to-refresh list backed by a
 * WelfareReservedCache. onCreate builds the cache and views and starts a refresh, and the first
 * onResume binds HttpConnectionService unless a binding already exists. requestPage either posts
 * to the service at once or, while none is bound, sets requestHeld so that onServiceConnected
 * sends the request once binding finishes. The response handler merges the answer into the cache
 * and notifies the adapter. It enables pull-up paging only while the cache has a further fromId.
 * replaceOnUpdate, set by reloadFirstPage or loadNextPage just before requestPage runs, is state
 * they share that picks the fromId sent.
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

import app.cache.WelfareReservedCache;
import app.list.WelfareMyAdapter;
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
 * 我的抢购 (welfareKind 1) / 我的团购 (welfareKind 2): the logged-in user's welfare orders from
 * "welfare/indexMyApi", paged by fromId.
 */
public class WelfareMyActivity extends Activity implements View.OnClickListener {
	final public String tag = "WelfareMyActivity";
	private FrameLayout emptyLayout;
	private TextView emptyText;
	private PullToRefreshListView listView;

	private WelfareMyAdapter listAdapter;
	/**
	 * The adapter is built over listData.getItems(), so a new answer is shown by notifying that
	 * adapter rather than by building a new one.
	 */
	WelfareReservedCache listData;
	/**
	 * Read from the intent extra, 1 when the extra or the whole bundle is missing; any value other
	 * than 1 gets the kind-2 titles and texts.
	 */
	int welfareKind;

	private HttpConnectionService dataService;
	private WelfareMyServiceConnection serviceConnection;
	/** Set while a load waits for the binding; the connection then sends it. */
	private boolean requestHeld = false;

	/**
	 * True only between onCreate and the first onResume, so only that resume may bind the service.
	 */
	private boolean dataLoaded = false;

	private void updateEmptyView() {
		// The placeholder covers only an empty list, and listData.ready picks its text: the
		// never-ordered message after a good answer, otherwise the network-error string.
		if (listData.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (listData.ready) {
				emptyText.setText(welfareKind == 1 ? "您还没有抢购过" : "您还没有参加过团购");
			} else {
				emptyText.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	public class WelfareMyServiceConnection implements ServiceConnection {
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
		listData.replaceOnUpdate = true;
		requestPage();
	}

	final void loadNextPage() {
		listData.replaceOnUpdate = false;
		requestPage();
	}

	private void requestPage() {
		Bundle bundle = new Bundle();
		bundle.putInt("kind", welfareKind);
		// Example: after reloadFirstPage the flag is true and fromId 0 is sent; a later
		// loadNextPage clears it and sends listData.getFromId() instead.
		bundle.putInt("fromId", listData.replaceOnUpdate ? 0 : listData.getFromId());
		// Recomputed on every call, so a request sent through a bound service also clears a hold
		// left by an earlier one.
		requestHeld = dataService == null;
		if (dataService != null) {
			dataService.startRequest("welfare/indexMyApi", HttpUtils.HttpMethod.POST, bundle, new WelfareMyResponseHandler());
		} else if (serviceConnection == null) {
			bindDataService();
		}
	}

	class WelfareMyResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String response) {
			try {
				JSONObject jsonRes = JsonUtils.parseResponse(WelfareMyActivity.this, response);
				// A nonzero state leaves ready and the rows unchanged; only a null parse result
				// marks the load as failed.
				if (jsonRes != null && !jsonRes.isNull("state") && jsonRes.getInt("state") == 0
						&& !jsonRes.isNull("data")) {
					listData.ready = true;
					listData.updateFromJson(jsonRes.getJSONObject("data"));
					listAdapter.notifyDataSetChanged();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatUpdateTime(listData.getUpdateTime()));
				} else if (jsonRes == null) {
					listData.ready = false;
				}
			} catch (JSONException e) {
				listData.ready = false;
			} finally {
				// Runs on every outcome, a JSONException included, so the refresh indicator always
				// stops and the placeholder matches the current rows.
				updateEmptyView();
				listView.onRefreshComplete();
				// Mode.BOTH adds pull-up loading of the next page, offered only while the cache
				// reports a further fromId; otherwise only pull-down reload remains.
				listView.setMode(listData.hasFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private void initViews() {
		RelativeLayout navi = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navi.setBackgroundResource(R.color.theme_map_color);
		ImageButton back_btn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back_btn.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		titleText.setText(welfareKind == 1 ? "我的抢购" : "我的团购");
		Button right_btn = (Button) findViewById(R.id.nav_title_btn_right);
		right_btn.setVisibility(View.GONE);

		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyText = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) findViewById(R.id.welfare_my_pulltorefresh_listview);
		listView.setOnRefreshListener(new WelfareMyPullToRefreshListener(this));
		listView.setOnItemClickListener(new WelfareMyItemClickListener(this));
		listView.setOnLastItemVisibleListener(new WelfareMyLoadMoreListener(this));

		ListView actualListView = listView.getRefreshableView();
		listAdapter = new WelfareMyAdapter(this, listData.getItems());
		actualListView.setAdapter(listAdapter);
	}

	private void bindDataService() {
		Intent intent = new Intent(WelfareMyActivity.this, HttpConnectionService.class);
		serviceConnection = new WelfareMyServiceConnection();
		bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps that isFastClick reports are dropped before any action is taken.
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
		setContentView(R.layout.activity_welfare_my);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		Bundle bundle = getIntent().getExtras();
		welfareKind = bundle != null ? bundle.getInt("welfareKind", 1) : 1;

		listData = new WelfareReservedCache(welfareKind);
		initViews();

		// Consumed by the first onResume, which binds the service only if no binding exists by
		// then.
		dataLoaded = true;
		// Orders change when the user reserves or consumes, so the list is always reloaded; the
		// cached rows show meanwhile.
		if (listData.getUpdateTime() != null) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(listData.getUpdateTime()));
		}
		// Starts the visible refresh at once, even when cached rows are already shown.
		listView.setRefreshing();
	}

	@Override
	protected void onDestroy() {
		// Only a connection still held is unbound, and the field is cleared so a later call cannot
		// unbind it twice.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, welfareKind == 1 ? "我的抢购" : "我的团购");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, welfareKind == 1 ? "我的抢购" : "我的团购");
		if (dataLoaded && serviceConnection == null) {
			bindDataService();
		}
		// Cleared after any resume, so later resumes never bind again on their own.
		dataLoaded = false;
	}
}
