/*
 * Lists the deals of one kind published by one user in a pull-to-refresh list backed by a
 * PublishedDealCache. The user id and deal kind come from the launching intent's extras. onCreate
 * builds the window, the cache and the views, registers a receiver for create, update and delete
 * broadcasts, and then chooses between showing the cache and refreshing. Pages are POSTed to
 * deal/indexMyApi through a bound HttpConnectionService; a request made before the connection
 * exists is parked in requestPending and sent from onServiceConnected. MyDealResponseHandler
 * merges replies into the cache, and the receiver edits or reloads the list when deals change
 * elsewhere.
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

import app.cache.PublishedDealCache;
import app.list.BaseDealAdapter;
import app.list.CarpoolDealAdapter;
import app.list.DealHouseAdapter;
import app.list.DealJobAdapter;
import app.list.UsedGoodsAdapter;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class DealMyListActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "DealMyListActivity";

	/**
	 * Created only when the intent carries extras; initViews and initRefreshMode read it right
	 * after it is built in onCreate.
	 */
	PublishedDealCache dealData;

	//====================arguments=================
	private int userId;

	int dealKind;

	//==============================================

	private FrameLayout noDataLayout;

	private TextView noDataTip;

	private PullToRefreshListView listView;

	private BaseDealAdapter adapter;

	//====================tools===================
	private HttpConnectionService connectionService;
	
	private MyDealServiceConnection serviceConnection;

	private MyDealChangeReceiver receiver;

	/**
	 * Any exception from binding is swallowed, leaving connectionService null, so the next
	 * requestDeals call tries to bind again.
	 */
	private void bindHttpService() {
        try {
            Intent intent = new Intent(this, HttpConnectionService.class);
            serviceConnection = new MyDealServiceConnection();
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }catch (Exception e){

        }
		
	}

	/**
	 * Set in onCreate and consumed by the first onResume, so the bind starts once.
	 */
	private boolean pendingBind = false;

	/**
	 * Set when requestDeals runs before the service connects; the request is sent on connect.
	 */
	private boolean requestPending = false;
	
	/*====================tools===================*/


	final void reloadFirstPage() {
		// clearOnAdd true makes requestDeals send fromId 0, the first page.
		dealData.clearOnAdd = true;
		requestDeals();
	}

	/**
	 * clearOnAdd false makes requestDeals continue from the cache's getFromId() cursor.
	 */
	final void loadNextPage() {
		dealData.clearOnAdd = false;
		requestDeals();
	}

	private void requestDeals() {
		Bundle params = new Bundle();
		params.putInt("fromId", dealData.clearOnAdd ? 0 : dealData.getFromId());
		params.putInt("dealKind", dealKind);
		// Beyond the paging cursor and kind, the request also names the user whose deals are
		// listed, taken from the intent.
		params.putInt("id", userId);

		// Before the service connects, this call starts a bind and the request is sent on connect.
		if (connectionService != null) {
			connectionService.startRequest("deal/indexMyApi", HttpMethod.POST, params,
                    new MyDealResponseHandler());
		} else {
			requestPending = true;
			bindHttpService();
		}
	}

	/**
	 * Call after any change to dealData's items so that the list and the empty-state overlay
	 * agree.
	 */
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	/**
	 * With no items, shows the overlay with the no-data tip after a successful load and the
	 * network-error tip otherwise; with items, hides it. Exceptions are caught and ignored.
	 */
	private void updateEmptyView() {
        try {
            if (dealData == null || dealData.getItems() == null
                    || dealData.getItems().size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (dealData.loaded) {
                    noDataTip.setText(getResources().getString(
                            R.string.listview_no_data_tip_text));
                } else {
                    noDataTip
                            .setText(getResources()
                                    .getString(
                                            R.string.network_error_no_data_tip_text));
                }
            } else {
                noDataLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
	}

	/**
	 * 根据缓存数据决定要不要自动刷新
	 */
	private void initRefreshMode() {
		// No login check here. A refresh starts when there is no update time, there are no items,
		// or the data is 1800000 ms (30 minutes) old or more. For example, 45 minutes (2700000 ms)
		// triggers a refresh, while 10 minutes shows the cache with its last-update label and
		// pull-up paging only while hasMore() is true.
		if (dealData.getUpdatedAt() == null
				|| dealData.getItems().size() <= 0
				|| System.currentTimeMillis()
						- dealData.getUpdatedAt().getTime() >= 1800000) { // 缓存数据30分钟内则显示缓存数据，否则重新刷新
			listView.setRefreshing(); // 自动刷新
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(dealData.getUpdatedAt())); // 上次更新日期
			listView.setMode(dealData.hasMore() ? Mode.BOTH
					: Mode.PULL_FROM_START);
		}
	}

	private void initViews() {
		RelativeLayout nav_bar = (RelativeLayout) findViewById(R.id.nav_title_rl);

		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        back.setOnClickListener(this);

        TextView dialogTitle = (TextView) findViewById(R.id.nav_title_title_text);

		String author;
		// The title prefix is 我 when the signed-in user owns the list and TA otherwise; for kind 2
		// viewed by its owner this gives 我发布的房产.
		if (UserSession.getInstance().isUser(dealData.userId)) {
			author = "我";
		} else {
			author = "TA";
		}

		switch (dealKind){
			case 1:
				nav_bar.setBackgroundResource(R.color.theme_usedgoods_color);
				dialogTitle.setText(author+"发布的二手");
				break;
			case 2:
				nav_bar.setBackgroundResource(R.color.theme_house_color);
				dialogTitle.setText(author+"发布的房产");
				break;
			case 3:
				nav_bar.setBackgroundResource(R.color.theme_job_color);
				dialogTitle.setText(author+"发布的工作");
				break;
			case 5:
				nav_bar.setBackgroundResource(R.color.theme_carpool_color);
				dialogTitle.setText(author+"发布的拼车");
				break;
		}

		// The right button gets its 刷新 text here and, like the back button, routes to onClick.
		Button refreshBtn = (Button) findViewById(R.id.nav_title_btn_right);
		refreshBtn.setText("刷新");
		refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(this);

				noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
        noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		// listview
		listView = (PullToRefreshListView) findViewById(R.id.deal_my_list_pulltorefresh_listview);
				listView.setOnRefreshListener(new DealMyListRefreshListener(this));
        listView.setOnItemClickListener(new DealMyListItemClickListener(this));
        listView.setOnLastItemVisibleListener(new DealMyListLoadMoreListener(this));

		ListView listview = listView.getRefreshableView();
		// Registering the inner ListView rather than the wrapper lets long presses on rows open a
		// context menu.
		registerForContextMenu(listview);

		// Every adapter wraps the same dealData item list, so receiver and response updates show
		// after notifyDataSetChanged.
		switch (dealKind){
			case 1:
				adapter = new UsedGoodsAdapter(this, dealData.getItems(), true);
				break;
			case 2:
				adapter = new DealHouseAdapter(this, dealData.getItems(), true);
				break;
			case 3:
				adapter = new DealJobAdapter(this, dealData.getItems(), true);
				break;
			case 5:
				adapter = new CarpoolDealAdapter(this, dealData.getItems(), true);
				break;
		}
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Clicks that FastClickUtils flags as too quick are dropped.
		if (FastClickUtils.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			// refresh
			listView.setRefreshing();
			break;
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		Logger.write(TAG, "onCreate()");

		// requestWindowFeature must come before setContentView and setFeatureInt after it for the
		// custom title layout to apply; initViews must follow because it looks up views in this
		// content.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_deal_my_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Bundle args = getIntent().getExtras();

		// Without extras, userId and dealKind stay 0 and dealData stays null.
		if (args != null) {
			userId = args.getInt("userId");
			dealKind = args.getInt("dealKind");
			dealData = new PublishedDealCache(dealKind, userId);
		}

		initViews();

		pendingBind = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_CreateDealSuccess");
		filter.addAction("kBroadcast_UpdateDealSuccess");
		filter.addAction("kBroadcast_DeleteDealSuccess");
		
		receiver = new MyDealChangeReceiver();
		registerReceiver(receiver, filter);

		// Runs last, after initViews has created listView.
		initRefreshMode();
	}

	@Override
	public void onDestroy() {
		Logger.write(TAG, "onDestroy()");
		// Pairs with the registerReceiver in onCreate; the connection is unbound only if one
		// exists, then cleared so it is not unbound twice.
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

		// Ends the page-tracking session that onResume starts; the page names for each kind must
		// match those used there.
		switch (dealKind){
			case 1:
				AppHelper.trackPageEnd("二手我的发布");
				break;
			case 2:
				AppHelper.trackPageEnd("房产我的发布");
				break;
			case 3:
				AppHelper.trackPageEnd("工作我的发布");
				break;
			case 5:
				AppHelper.trackPageEnd("拼车我的发布");
				break;
		}

	}

	@Override
	public void onResume() {
		Logger.write(TAG, "onResume()");
		super.onResume();
        switch (dealKind){
            case 1:
                AppHelper.trackPageStart("二手我的发布");
                break;
            case 2:
                AppHelper.trackPageStart("房产我的发布");
                break;
            case 3:
                AppHelper.trackPageStart("工作我的发布");
                break;
            case 5:
                AppHelper.trackPageStart("拼车我的发布");
                break;
        }
        // Binds only on the first resume after onCreate; later resumes keep the existing
        // connection.
        if (pendingBind) {
			bindHttpService();
		}
		pendingBind = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * A null response counts as failure. The cache is merged only for parsed JSON with state 0 and
	 * non-null data, and any other reply sets loaded to false. The finally block always ends the
	 * refresh animation and resets the pull mode from hasMore(), even after a JSON error.
	 */
	class MyDealResponseHandler extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseString) {
			if (responseString== null) {
				dealData.loaded = false;

				updateEmptyView();

				listView.onRefreshComplete();
			} else {
				try {
					JSONObject json = JsonUtils.parseResponse(DealMyListActivity.this, responseString);
					if (json != null&&!json.isNull("state")&&json.getInt("state")==0&&!json.isNull("data")) {
						dealData.loaded = true;
						dealData.mergeFromJson(json.getJSONObject("data"));
					} else {
						dealData.loaded = false;
					}
					refreshAdapter();

					listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(dealData.getUpdatedAt()));

				} catch (JSONException e) {
					dealData.loaded = false;
				} finally {
					updateEmptyView();

					listView.onRefreshComplete();

					listView.setMode(dealData.hasMore()?Mode.BOTH:Mode.PULL_FROM_START);
				}
			}
		}
	}

	public class MyDealServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's LocalBinder, and the service it returns is kept
			// for all later requests.
			LocalBinder binder = (LocalBinder) service;
			connectionService = binder.getService();
			if (requestPending) {
				requestPending = false;
				requestDeals();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the connection reference is cleared, so onDestroy then skips unbindService.
			serviceConnection = null;
		}

	}

	private class MyDealChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A newly published deal has no place in the cached pages, so the whole list is
			// reloaded through the refresh listener.
			if (intent.getAction().equals(
					"kBroadcast_CreateDealSuccess")) {
				// 有新发布的deal时重新加载数据
				listView.setRefreshing();
			} else if (intent.getAction().equals(
					"kBroadcast_UpdateDealSuccess")) {
				// The deal id and the carpool remaining-seat count both default to 0 when the
				// extra is absent, and updateItemById receives them unchanged.
				int toUpdateDealItemIdd = intent.getIntExtra("toUpdateDealItemIdd",
						0);
				int currentRemainingSeatNumberForCarpool = intent.getIntExtra("currentRemainingSeatNumberForCarpool", 0);
                //更新内部的Item Item中缓存的数据被更新
				dealData.updateItemById(toUpdateDealItemIdd,currentRemainingSeatNumberForCarpool);
				refreshAdapter();
			} else if (intent.getAction().equals(
					"kBroadcast_DeleteDealSuccess")) {
				// Deletion is applied to the cache directly, with no reload, then the list and
				// empty view are redrawn.
				int toDeleteDealItemIdd = intent.getIntExtra("toDeleteDealItemIdd",
						0);
				dealData.removeItem(toDeleteDealItemIdd);
				refreshAdapter();
			}
		}
	}
}
