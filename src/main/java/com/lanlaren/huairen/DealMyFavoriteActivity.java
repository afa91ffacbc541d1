/*
 * Shows, inside a host activity, the signed-in user's favorite deals of one kind (used goods,
 * house, job or carpool) in a pull-to-refresh list backed by a FavoriteDealCache. onCreate builds
 * the cache and registers a receiver for cancelled favorites. onCreateView builds the views, picks
 * an adapter over the cache's item list, and then either shows the cached items or starts a
 * refresh. Pages are POSTed to deal/indexMyFavoriteApi through a bound HttpConnectionService; a
 * request made before the service connects is parked in requestPending and sent from
 * onServiceConnected. FavoriteResponseHandler merges each reply into the cache and resets the
 * list's refresh state and pull modes.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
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

import app.cache.FavoriteDealCache;
import app.list.BaseListAdapter;
import app.list.CarpoolDealWrapperAdapter;
import app.list.DealHouseSimpleAdapter;
import app.list.JobFavoriteAdapter;
import app.list.FavoriteUsedGoodsAdapter;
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

/**
 * Suppresses the lint check on the constructor below, which takes the deal kind as a parameter
 * rather than through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class DealMyFavoriteActivity extends Fragment implements View.OnClickListener {

	private static final String TAG = "DealMyFavoriteActivity";

	/**
	 * Created in onCreate and shared by the adapter, the response handler and the cancel receiver,
	 * so it must exist before initViews hands getItems() to the adapter.
	 */
	FavoriteDealCache favoriteData;

	//====================arguments=================

    // 交易类型：1 二手，2 房产，3 工作，5 拼车
    int dealKind;

	//==============================================

	private FrameLayout noDataLayout;

	private TextView noDataTip;

	private PullToRefreshListView listView;

	private BaseListAdapter adapter;

	//====================tools===================
	private HttpConnectionService connectionService;

	private FavoriteServiceConnection serviceConnection;

	private FavoriteCancelReceiver cancelReceiver;

	private void bindHttpService() {
		Intent intent = new Intent(getActivity(), HttpConnectionService.class);
		serviceConnection = new FavoriteServiceConnection();
		getActivity().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

	/**
	 * Set in onCreate and consumed by the first onResume, so the service bind starts only once, on
	 * the first resume.
	 */
	private boolean pendingBind = false;
	/**
	 * True while a request waits for the service to connect; onServiceConnected clears it and
	 * reruns requestDeals.
	 */
	private boolean requestPending = false;
	
	/*====================tools===================*/

	public DealMyFavoriteActivity(int kind){
		dealKind = kind;
	}

	/**
	 * dealKind picks the bar colour, the title text and the adapter class; every adapter reads the
	 * same favoriteData item list, so cache edits appear after notifyDataSetChanged.
	 */
	private void initViews(View view) {
		RelativeLayout nav_bar = (RelativeLayout) view.findViewById(R.id.nav_title_rl);

		ImageButton back = (ImageButton) view.findViewById(R.id.nav_title_imagebtn_back);
        back.setImageResource(R.drawable.navi_btn_home);
        back.setOnClickListener(new DealMyFavoriteBackListener(this));

        TextView dialogTitle = (TextView) view.findViewById(R.id.nav_title_title_text);

		switch (dealKind){
			case 1:
				nav_bar.setBackgroundResource(R.color.theme_usedgoods_color);
				dialogTitle.setText("我收藏的二手物品");
				break;
			case 2:
				nav_bar.setBackgroundResource(R.color.theme_house_color);
				dialogTitle.setText("我收藏的房产");
				break;
			case 3:
				nav_bar.setBackgroundResource(R.color.theme_job_color);
				dialogTitle.setText("我收藏的工作");
				break;
			case 5:
				nav_bar.setBackgroundResource(R.color.theme_carpool_color);
				dialogTitle.setText("我收藏的拼车");
				break;
		}

		Button refreshBtn = (Button) view.findViewById(R.id.nav_title_btn_right);
		refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(this);

		noDataLayout = (FrameLayout) view.findViewById(R.id.listview_no_data_framelayout);
        noDataTip = (TextView) view.findViewById(R.id.listview_no_data_textview_tip);

		// listview
		listView = (PullToRefreshListView) view.findViewById(R.id.deal_home_pulltorefresh_listview);
		listView.setOnRefreshListener(new DealMyFavoriteRefreshListener(this));
        listView.setOnItemClickListener(new DealMyFavoriteItemClickListener(this));
        listView.setOnLastItemVisibleListener(new DealMyFavoriteLoadMoreListener(this));

		ListView listview = listView.getRefreshableView();
		// Registering the inner ListView rather than the pull-to-refresh wrapper is what lets long
		// presses on rows open a context menu.
		registerForContextMenu(listview);

		switch (dealKind){
			case 1:
				adapter = new FavoriteUsedGoodsAdapter(getActivity(), favoriteData.getItems());
				break;
			case 2:
				adapter = new DealHouseSimpleAdapter(getActivity(), favoriteData.getItems());
				break;
			case 3:
				adapter = new JobFavoriteAdapter(getActivity(), favoriteData.getItems());
				break;
			case 5:
				adapter = new CarpoolDealWrapperAdapter(getActivity(), favoriteData.getItems());
				break;
		}
		listview.setAdapter(adapter);
	}

	/**
	 * clearOnAdd true makes requestDeals send fromId 0, the first page.
	 */
	final void reloadFirstPage() {
		favoriteData.clearOnAdd = true;
		requestDeals();
	}

	/**
	 * Continues paging from the cache's cursor; if getFromId() returns 57, the request carries
	 * fromId 57.
	 */
	final void loadNextPage() {
		favoriteData.clearOnAdd = false;
		requestDeals();
	}

	private void requestDeals() {
		Bundle params = new Bundle();
		params.putInt("fromId", favoriteData.clearOnAdd ? 0 : favoriteData.getFromId());
		params.putInt("dealKind", dealKind);

		// Before the service connects, this call only starts a bind and sends no request. The
		// request is sent once the service connects.
		if (connectionService != null) {
			connectionService.startRequest("deal/indexMyFavoriteApi", HttpMethod.POST, params,
                    new FavoriteResponseHandler());
		} else {
			requestPending = true;
			bindHttpService();
		}
	}

	/**
	 * Call after any change to favoriteData's items so that the list and the empty-state overlay
	 * agree.
	 */
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	/**
	 * With no items, shows the overlay with the no-data tip when the last load succeeded (loaded
	 * true) and the network-error tip otherwise; with items, hides it. Any exception, such as
	 * getResources() on a detached fragment, is caught and ignored.
	 */
	private void updateEmptyView() {
        try {
            if (favoriteData == null || favoriteData.getItems() == null
                    || favoriteData.getItems().size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                if (favoriteData.loaded) {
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
	 * 根据是否登录和缓存数据决定要不要自动刷新
	 */
	private void initRefreshMode() {
		// Signed-out users never auto-refresh. Signed in, a refresh starts when there is no update
		// time, there are no items, or the data is at least 1800000 ms (30 minutes) old. For
		// example, items updated 20 minutes ago (1200000 ms) stay, but after 31 minutes the list
		// refreshes. Mode.BOTH adds pull-up paging only while hasMore() is true.
		if (!UserSession.getInstance().isLoggedIn()) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(favoriteData.getUpdatedAt())); // 上次更新日期
			listView.setMode(favoriteData.hasMore() ? Mode.BOTH
					: Mode.PULL_FROM_START);
		} else if (favoriteData.getUpdatedAt() == null
				|| favoriteData.getItems().size() <= 0
				|| System.currentTimeMillis()
						- favoriteData.getUpdatedAt().getTime() >= 1800000) { // 缓存数据30分钟内则显示缓存数据，否则重新刷新
			// setRefreshing() shows the refresh header and fires the refresh listener set in
			// initViews.
			listView.setRefreshing(); // 自动刷新
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(favoriteData.getUpdatedAt())); // 上次更新日期
			listView.setMode(favoriteData.hasMore() ? Mode.BOTH
					: Mode.PULL_FROM_START);
		}
	}

	private void createFavoriteData() {
        favoriteData = new FavoriteDealCache(dealKind);
    }

	@Override
	public void onClick(View v) {
		// Clicks that FastClickUtils flags as too quick are dropped.
		if (FastClickUtils.isFastClick())
			return;
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			getActivity().finish();
			break;
		case R.id.nav_title_btn_right:
			// 刷新
			listView.setRefreshing();
			break;
		}
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		Logger.write(TAG, "onCreate()");

		pendingBind = true;

		// Must run before onCreateView, which hands favoriteData.getItems() to the adapter.
		createFavoriteData();

		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_CancelFavoriteDeal");

		cancelReceiver = new FavoriteCancelReceiver();
		// Registered on the host activity, so onDestroy unregisters it on that same activity.
		getActivity().registerReceiver(cancelReceiver, filter);
	}

	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceSta){
		Logger.write(TAG, "onCreateView()");

		View view = inflater.inflate(R.layout.activity_deal_home, null, false);
		// initViews must run first because initRefreshMode uses listView.
		initViews(view);
		initRefreshMode();
		return view;
	}

	@Override
	public void onDestroy() {
		Logger.write(TAG, "onDestroy()");

		getActivity().unregisterReceiver(cancelReceiver);
		
		// Unbinds only when a connection exists, then drops it so that it is never unbound twice.
		if (serviceConnection != null) {
			getActivity().unbindService(serviceConnection);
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
				AppHelper.trackPageEnd("二手我的收藏");
				break;
			case 2:
				AppHelper.trackPageEnd("房产我的收藏");
				break;
			case 3:
				AppHelper.trackPageEnd("工作我的收藏");
				break;
			case 5:
				AppHelper.trackPageEnd("拼车我的收藏");
				break;

		}

	}

	@Override
	public void onResume() {
		Logger.write(TAG, "onResume()");
		super.onResume();
        switch (dealKind){
            case 1:
                AppHelper.trackPageStart("二手我的收藏");
                break;
            case 2:
                AppHelper.trackPageStart("房产我的收藏");
                break;
            case 3:
                AppHelper.trackPageStart("工作我的收藏");
                break;
            case 5:
                AppHelper.trackPageStart("拼车我的收藏");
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
	 * A null response counts as failure, and loaded false makes the empty view show the
	 * network-error tip. The cache is merged only when the parsed JSON has state 0 and non-null
	 * data; any other reply sets loaded to false. The finally block always ends the refresh
	 * animation and resets the mode from hasMore(), so a JSON error still leaves the list usable.
	 */
	class FavoriteResponseHandler extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseString) {
			if (responseString==null) {
				favoriteData.loaded = false;

				updateEmptyView();

				listView.onRefreshComplete();
			} else {
				try {
					JSONObject json = JsonUtils.parseResponse(getActivity(), responseString);
					if (json != null&&!json.isNull("state")&&json.getInt("state")==0&&!json.isNull("data")) {
						favoriteData.loaded = true;
						favoriteData.mergeFromJson(json.getJSONObject("data"));
					} else {
						favoriteData.loaded = false;
					}
					refreshAdapter();

					listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(favoriteData.getUpdatedAt()));
				} catch (JSONException e) {
					favoriteData.loaded = false;
				} finally {
					updateEmptyView();

					listView.onRefreshComplete();

					listView.setMode(favoriteData.hasMore()?Mode.BOTH:Mode.PULL_FROM_START);
				}
			}
		}
	}

	public class FavoriteServiceConnection implements ServiceConnection {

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

	/**
	 * Removes a deal when a cancelled-favorite broadcast arrives; a missing id extra reads as 0
	 * and is passed to removeItem as is.
	 */
	private class FavoriteCancelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_CancelFavoriteDeal")) {
				int toCancelFavoriteDealItemIdd = intent.getIntExtra(
						"toCancelFavoriteDealItemIdd", 0);

				favoriteData.removeItem(toCancelFavoriteDealItemIdd);
				refreshAdapter();
			}
		}
	}
}
