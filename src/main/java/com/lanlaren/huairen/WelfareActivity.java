/*
 * Shows a pull-to-refresh list of goods of one welfare kind (1 or 2). It covers either all shops
 * or, when shopId is above 0, one shop's history. Items live in a WelfareCache that backs the
 * adapter. Pages are requested from the bound HttpConnectionService at "welfare/indexApi", and
 * WelfareResponseHandler merges each reply into the cache and updates the empty view and the pull
 * mode. onCreate builds the cache and views, then reuses cached data under 12 minutes old or
 * starts a refresh. The first onResume binds the service, and a request made before binding is
 * held in requestPending until onServiceConnected sends it.
 */
package com.lanlaren.huairen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.WelfareCache;
import app.list.WelfareSalesAdapter;
import app.model.Goods;
import app.model.HomeConfig;
import app.model.UserSession;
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

public class WelfareActivity extends Activity implements View.OnClickListener {
	final public String tag = "WelfareActivity";
	private FrameLayout emptyLayout;
	private TextView  emptyText;
	private PullToRefreshListView listView;

	private WelfareSalesAdapter listAdapter;
	/**
	 * The adapter is built on listData.getItems(), so createListData must run before initViews.
	 */
	WelfareCache listData;
	/**
	 * Comes from the extras with a default of 1; it stays 0 when there are no extras at all, which
	 * matches no title case and leaves the title unset.
	 */
	int welfareKind;
	/**
	 * Above 0, the screen shows one shop's history: the switch button is hidden and the newest id
	 * is not recorded.
	 */
	int shopId;

	private HttpConnectionService dataService;
	private WelfareServiceConnection serviceConnection;

	/**
	 * Set in onCreate and consumed by the first onResume, so the service is bound only on that
	 * resume.
	 */
	private boolean dataLoaded = false;
	private boolean fromNotification = false;
	private boolean requestPending = false;
	
	/**
	 * There are three outcomes. With items, the empty layout is hidden. With no items after a good
	 * reply, it shows a shop-specific or general no-data tip. With no items after a failure, where
	 * ready is false, it shows the network-error tip.
	 */
	private void updateEmptyView() {
		if (listData.getItems().size() == 0) { // 当前条目数为0
			emptyLayout.setVisibility(View.VISIBLE);
			if (listData.ready) { // 网络OK
				if(shopId > 0)
				{
					emptyText.setText(welfareKind == 1?"本店没有历史抢购":"本店没有历史团购");
				}
				else
				{	
				emptyText.setText(getResources().getString(
						R.string.listview_no_data_tip_text));
				}
			} else {
				emptyText.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Once connected, it stores the service and sends the request that was deferred, if any. On
	 * disconnect only serviceConnection is cleared, so onDestroy then skips unbinding.
	 */
	public class WelfareServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			dataService = binder.getService();
			if (requestPending) {
				requestPending = false;
				requestPage();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceConnection = null;
		}
	}
	
	/**
	 * replaceOnUpdate=true makes requestPage ask for page 0.
	 */
	final void reloadFirstPage(){
		listData.replaceOnUpdate = true;
		requestPage();
	}
	
	final void loadNextPage(){
		// With replaceOnUpdate false, requestPage asks for the cache's current page.
		listData.replaceOnUpdate = false;
		requestPage();
		
	}
	
	private void requestPage(){
		Bundle bundle = new Bundle();
		bundle.putInt("kind", welfareKind);
		bundle.putInt("shopId", shopId);
		bundle.putInt("curPage", listData.replaceOnUpdate ? 0 : listData.getCurPage());
		// Until the service is bound, a call starts the binding and the request is sent once it connects.
		if (dataService != null) {
			dataService.startRequest("welfare/indexApi",HttpUtils.HttpMethod.POST, bundle, new WelfareResponseHandler());
		} else {
			requestPending = true;
			bindDataService();
		}
	}

	/**
	 * A return inside the try block still runs the finally block. So a null parse result or a
	 * nonzero state still completes the refresh and updates the empty view and mode, but leaves
	 * ready unchanged. A null response is outside the try and is handled on its own.
	 */
	class WelfareResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String response) {
			if (response == null) {
				listData.ready = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}

			JSONObject jsonRes;
			try {
				jsonRes = JsonUtils.parseResponse(
						WelfareActivity.this, response);
				if (jsonRes == null) {
					return;
				}
				if (!jsonRes.isNull("state")
						&& jsonRes.getInt("state") == 0) {
					if (!jsonRes.isNull("data")) {
						JSONObject data = jsonRes.getJSONObject("data");
						listData.ready = true;
						listData.updateFromJson(data);
						listAdapter.notifyDataSetChanged();
						
						//标注最新id
						if(shopId <= 0 && listData.getItems() != null && listData.getItems().size() > 0)
						{
							Goods item = (Goods) listData.getItems().get(0);
							if(welfareKind == 1)
							{
								HomeConfig.getInstance().setHomeMark(item.getId());
							}
							else
							{
								HomeConfig.getInstance().setClothingMark(item.getId());
							}
						}
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(
								DateUtils.formatUpdateTime(listData
										.getUpdateTime()));
					} else {
						return;
					}
				} else {
					return;
				}
			} catch (JSONException e) {
				listData.ready = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				// BOTH lets a pull from the end fetch more while the cache reports a current page;
				// otherwise only pull-down refresh is allowed.
				listView.setMode(listData.hasCurPage()?PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private void createListData() {
		listData = new WelfareCache(welfareKind, shopId);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void enableOverScroll(){
		// The version check keeps setOverScrollMode from being called below API 9, where it does
		// not exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {// sdk版本是否大于等于9
      	  listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      	}
	}
	
	private void initViews() {
		RelativeLayout     navi = (RelativeLayout)findViewById(R.id.nav_title_rl);
		navi.setBackgroundResource(R.color.theme_map_color);
		ImageButton back_btn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back_btn.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		Button switch_btn = (Button) findViewById(R.id.nav_title_btn_right);
		// A shop view gets a back arrow and no switch button, while the all-shops view gets the
		// home icon and a link to the user's own list.
		if(shopId > 0)
		{
			back_btn.setImageResource(R.drawable.btn_back);
			switch_btn.setVisibility(View.GONE);
			switch (welfareKind) {
			case 1:
				titleText.setText("店铺的历史抢购");
				break;
			case 2:
				titleText.setText("店铺的历史团购");
				break;
			}
		}
		else
		{
			back_btn.setImageResource(R.drawable.navi_btn_home);
			switch_btn.setVisibility(View.VISIBLE);
			switch_btn.setOnClickListener(this);
			switch (welfareKind) {
			case 1:
				titleText.setText("0元抢购");
				switch_btn.setText("我的抢购");
				break;
			case 2:
				titleText.setText("火爆团购");
				switch_btn.setText("我的团购");
				break;
			}
		}
		emptyLayout = (FrameLayout)findViewById(R.id.listview_no_data_framelayout);
		emptyText = (TextView)findViewById(R.id.listview_no_data_textview_tip);
		
		listView = (PullToRefreshListView)findViewById(R.id.welfare_pulltorefresh_listview);
		enableOverScroll();
		listView.setOnRefreshListener(new WelfarePullToRefreshListener(this));

		listView.setOnItemClickListener(new WelfareItemClickListener(this));
		
		listView.setOnLastItemVisibleListener(new WelfareLoadMoreListener(this));

		final ListView actualListView = listView.getRefreshableView();

		registerForContextMenu(actualListView);

		listAdapter = new WelfareSalesAdapter(this, listData.getItems());
		actualListView.setAdapter(listAdapter);
	}
	
	/**
	 * Each call creates a new connection object and replaces the field.
	 */
	private void bindDataService()
	{
		Intent intent = new Intent(WelfareActivity.this,HttpConnectionService.class);
		serviceConnection = new WelfareServiceConnection();
		bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
	}

	@Override
	public void finish() {
		if (fromNotification) {
			Logger.write(tag, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(WelfareActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Repeated taps within the interval that FastClickUtils checks are dropped.
		if(FastClickUtils.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			// The user's own list needs a session, so a login prompt is shown instead.
			if(!UserSession.getInstance().isLoggedIn())
			{
				AppHelper.showLoginRequiredDialog(this);
				return;
			}
			Intent intent = null;
			intent = new Intent(this, WelfareMyActivity.class);
			// Any kind other than 1 is passed on as 2.
			if (welfareKind == 1) {
				intent.putExtra("welfareKind", 1);
			} else {
				intent.putExtra("welfareKind", 2);
			}
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welfare);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			welfareKind = bundle.getInt("welfareKind", 1);
			shopId = bundle.getInt("shopId", 0);
			fromNotification = bundle.getBoolean("fromNotificationClicked", false);
		}
		
		createListData();
		initViews();

		dataLoaded = true;
		// 12 * 60 * 1000 = 720000 ms, which is 12 minutes. Fresh cached items are shown with their
		// update time and no request is made. Otherwise setRefreshing puts the list into its
		// refreshing state, and its WelfarePullToRefreshListener is invoked.
		if (listData.getUpdateTime() != null 
				&& listData.getItems().size() > 0
				&& (System.currentTimeMillis() - listData.getUpdateTime().getTime()) < 12 * 60 * 1000) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(listData
							.getUpdateTime()));
			listView.setMode(listData.hasCurPage()?PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}	
	}

	@Override
	protected void onDestroy() {
		// serviceConnection is null if the service was never bound or has disconnected, and then
		// there is nothing to unbind.
		if(serviceConnection != null)
		{
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		switch (welfareKind) {
		case 1:
			AppHelper.trackPageEnd(this,"0元抢购"); 
			break;
		case 2:
			AppHelper.trackPageEnd(this,"火爆团购"); 
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		switch (welfareKind) {
		case 1:
			AppHelper.trackPageStart(this,"0元抢购"); 
			break;
		case 2:
			AppHelper.trackPageStart(this,"火爆团购"); 
			break;
		default:
			break;
		}
		// Only the first resume after onCreate binds the service; later resumes find dataLoaded
		// false.
		if (dataLoaded) {
			bindDataService();
		}
		dataLoaded = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
