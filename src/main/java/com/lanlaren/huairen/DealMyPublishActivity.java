/*
 * Lists the signed-in user's published deals of one kind in a pull-to-refresh list, fetching pages
 * from a bound HTTP service. Every fetch goes through requestDealList. If the service is not yet
 * bound, the fetch is held in pendingRequest and sent from onServiceConnected.
 * ListResponseCallback merges each reply into the PublishedDealCache whose item list the adapter
 * shares, then redraws the list and its empty view. onCreate must build that cache before
 * onCreateView, because initViews hands its items to the adapter. A broadcast receiver, live from
 * onCreate to onDestroy, refreshes, patches or removes items when deals are created, updated or
 * deleted.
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
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint check that flags fragments built through a constructor with arguments, as
 * this one is.
 */
@SuppressLint("ValidFragment")
public class DealMyPublishActivity extends Fragment implements View.OnClickListener {
	/**
	 * Stays null until onServiceConnected sets it; requestDealList binds instead of sending while
	 * it is null.
	 */
	private HttpConnectionService connectionService;
	private HttpServiceConnection serviceConnection;
	private final String logTag = "DealMyPublishActivity";
	/**
	 * Holds the items the adapter displays. clearOnAdd decides whether the next merge replaces or
	 * appends, and loaded picks the empty-view text.
	 */
	PublishedDealCache dealData;
	private BaseDealAdapter adapter;
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private PullToRefreshListView listView;
	/**
	 * Only 1, 2, 3 and 5 choose a title, colour, adapter and tracked page name; any other value
	 * leaves adapter null.
	 */
	int dealKind;
	private int itemId;
	/**
	 * Set in onCreate so that the first onResume binds the service once.
	 */
	private boolean pendingBind = false;
	/**
	 * Marks a request waiting for the bind, to be replayed by onServiceConnected.
	 */
	private boolean pendingRequest = false;

	public DealMyPublishActivity(int dealKind, int itemId) {
		this.dealKind = dealKind;
		this.itemId = itemId;
	}

	/**
	 * Each call stores a fresh connection in serviceConnection, which onDestroy unbinds.
	 * Exceptions are swallowed, so a failed bind leaves connectionService null and any pending
	 * request waiting.
	 */
	private void bindConnectionService() {
		try{
			Intent intent = new Intent(getActivity(), HttpConnectionService.class);
			this.serviceConnection = new HttpServiceConnection();
			getActivity().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}catch(Exception e){
			
		}
	}

	private void initViews(View rootView) {
		RelativeLayout titleRl = (RelativeLayout) rootView.findViewById(R.id.nav_title_rl);
		ImageButton back = (ImageButton) rootView.findViewById(R.id.nav_title_imagebtn_back);
		back.setImageResource(R.drawable.navi_btn_home);
		back.setOnClickListener(new DealMyPublishClickListener(this));
		TextView title = (TextView) rootView.findViewById(R.id.nav_title_title_text);
		switch (this.dealKind) {
		case 1:
			titleRl.setBackgroundResource(R.color.theme_usedgoods_color);
			title.setText("我发布的二手物品");
			break;
		case 2:
			titleRl.setBackgroundResource(R.color.theme_house_color);
			title.setText("我发布的房产");
			break;
		case 3:
			titleRl.setBackgroundResource(R.color.theme_job_color);
			title.setText("我发布的工作");
			break;
		case 5:
			titleRl.setBackgroundResource(R.color.theme_carpool_color);
			title.setText("我发布的拼车");
			break;
		default:
			break;
		}
		Button btnRight = (Button) rootView.findViewById(R.id.nav_title_btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);

		this.noDataLayout = (FrameLayout) rootView.findViewById(R.id.listview_no_data_framelayout);
		this.noDataTip = (TextView) rootView.findViewById(R.id.listview_no_data_textview_tip);

		this.listView = (PullToRefreshListView) rootView.findViewById(R.id.deal_home_pulltorefresh_listview);
		this.listView.setOnRefreshListener(new DealMyPublishRefreshListener(this));
		this.listView.setOnItemClickListener(new DealMyPublishItemClickListener(this));
		this.listView.setOnLastItemVisibleListener(new DealMyPublishLoadMoreListener(this));

		ListView refreshableListView = this.listView.getRefreshableView();
		registerForContextMenu(refreshableListView);

		// Each adapter gets the cache's own item list, so merges into dealData show up after
		// notifyDataSetChanged without handing over a new list.
		switch (this.dealKind) {
		case 1:
			this.adapter = new UsedGoodsAdapter(getActivity(), this.dealData.getItems(),true);
			break;
		case 2:
			this.adapter = new DealHouseAdapter(getActivity(), this.dealData.getItems(),true);
			break;
		case 3:
			this.adapter = new DealJobAdapter(getActivity(), this.dealData.getItems(),true);
			break;
		case 5:
			this.adapter = new CarpoolDealAdapter(getActivity(), this.dealData.getItems(),true);
			break;
		default:
			break;
		}

		refreshableListView.setAdapter(this.adapter);
	}

	/**
	 * Sets clearOnAdd, so the request asks from id 0 and the reply replaces the cached items.
	 */
	final void reloadFirstPage() {
		this.dealData.clearOnAdd = true;
		requestDealList();
	}

	/**
	 * Keeps clearOnAdd false, so the request continues from the cache's fromId and the reply is
	 * appended.
	 */
	final void loadNextPage() {
		this.dealData.clearOnAdd = false;
		requestDealList();
	}

	private void requestDealList() {
		Bundle params = new Bundle();
		// A reload sends fromId 0, and a next page sends whatever getFromId reports for the items
		// already held.
		int fromId = this.dealData.clearOnAdd ? 0 : this.dealData.getFromId();
		params.putInt("fromId", fromId);
		params.putInt("userId", UserSession.getInstance().getUser().getId());
		params.putInt("dealKind", this.dealKind);
		params.putInt("id", this.itemId);

		// Without a bound service a bind starts and the request is sent once the service
		// connects.
		if (this.connectionService != null) {
			this.connectionService.startRequest("deal/indexMyApi", HttpUtils.HttpMethod.POST, params, new ListResponseCallback());
		} else {
			this.pendingRequest = true;
			bindConnectionService();
		}
	}

	private void refreshListUi() {
		this.adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	/**
	 * When there are no items, loaded chooses between the plain no-data tip and the network-error
	 * tip. Exceptions thrown here are swallowed.
	 */
	private void updateEmptyView() {
		try {
			if (this.dealData == null || this.dealData.getItems() == null
					|| this.dealData.getItems().size() == 0) {
				this.noDataLayout.setVisibility(View.VISIBLE);
				if (this.dealData.loaded) {
					this.noDataTip.setText(getResources().getString(R.string.listview_no_data_tip_text));
				} else {
					this.noDataTip.setText(getResources().getString(R.string.network_error_no_data_tip_text));
				}
			} else {
				this.noDataLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * When logged out, the list only shows the cached time and mode. Mode BOTH, used when hasMore
	 * is true, also enables pulling from the end to load more.
	 */
	private void updateRefreshMode() {
		if (!UserSession.getInstance().isLoggedIn()) {
			this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(this.dealData.getUpdatedAt()));
			this.listView.setMode(this.dealData.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}

		// Cached data younger than 30 minutes is shown as is; otherwise a refresh starts
		if (this.dealData.getUpdatedAt() != null && this.dealData.getItems().size() > 0 && System.currentTimeMillis() - this.dealData.getUpdatedAt().getTime() < 1000 * 60 * 30) {
			this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(this.dealData.getUpdatedAt()));
			this.listView.setMode(this.dealData.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			this.listView.setRefreshing();
		}
	}

	private void initDataModel() {
		this.dealData = new PublishedDealCache(this.dealKind, this.itemId);
	}

	@Override
	public void onClick(View v) {
		// Clicks that isFastClick reports as too quick are ignored.
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				getActivity().finish();
				break;
			case R.id.nav_title_btn_right:
				this.listView.setRefreshing();
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(this.logTag, "onCreate()");
		// Binding is left to onResume; initDataModel runs here, before onCreateView reads
		// dealData.
		this.pendingBind = true;
		initDataModel();
		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_CreateDealSuccess");
		filter.addAction("kBroadcast_UpdateDealSuccess");
		filter.addAction("kBroadcast_DeleteDealSuccess");
		this.updateReceiver = new DealBroadcastReceiver();
		// The receiver is registered on the host activity and must be removed in onDestroy with
		// that same activity.
		getActivity().registerReceiver(this.updateReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootViewGroup, Bundle savedInstanceState) {
		Logger.write(this.logTag, "onCreateView()");
		View contentView = inflater.inflate(R.layout.activity_deal_home, null, false);
		initViews(contentView);
		// Must follow initViews, since it uses listView and may start the first refresh.
		updateRefreshMode();
		return contentView;
		
	}

	@Override
	public void onDestroy() {
		Logger.write(this.logTag, "onDestroy()");
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(this.updateReceiver);
		if (this.serviceConnection != null) {
			getActivity().unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the same tracked page name that onResume starts for this kind.
		switch (this.dealKind) {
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
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		Logger.write(this.logTag, "onResume()");
		super.onResume();
		switch (this.dealKind) {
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
		default:
			break;
		}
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

	/**
	 * service
	 *
	 */
	public class HttpServiceConnection implements ServiceConnection {
		/**
		 * A request made before this point is sent again now.
		 */
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only if the service returns its LocalBinder, as it does when bound in
			// the same process.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			DealMyPublishActivity.this.connectionService = binder.getService();
			if (DealMyPublishActivity.this.pendingRequest) {
				DealMyPublishActivity.this.pendingRequest = false;
				requestDealList();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Only the connection reference is cleared; connectionService keeps the last service
			// object.
			DealMyPublishActivity.this.serviceConnection = null;
		}
	}

	/**
	 * response callback
	 *
	 */
	class ListResponseCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String content) {
			// A null body counts as a failed load: the network-error tip shows and the refresh
			// spinner stops.
			if (content == null) {
				DealMyPublishActivity.this.dealData.loaded = false;
				updateEmptyView();
				DealMyPublishActivity.this.listView.onRefreshComplete();
				return;
			}
			try {
				JSONObject json = JsonUtils.parseResponse(getActivity(), content);
				// Data is merged only when state is 0 and data is present; any other reply leaves
				// the items untouched and marks the load as failed.
				if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
					DealMyPublishActivity.this.dealData.loaded = true;
					DealMyPublishActivity.this.dealData.mergeFromJson(json.getJSONObject("data"));
				} else {
					DealMyPublishActivity.this.dealData.loaded = false;
				}
				refreshListUi();
				DealMyPublishActivity.this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(DealMyPublishActivity.this.dealData.getUpdatedAt()));
			} catch (JSONException e) {
				DealMyPublishActivity.this.dealData.loaded = false;
			} finally {
				updateEmptyView();
				DealMyPublishActivity.this.listView.onRefreshComplete();
				DealMyPublishActivity.this.listView.setMode(DealMyPublishActivity.this.dealData.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	/***
	 * broadcast
	 * 
	 */
	private DealBroadcastReceiver updateReceiver;

	private class DealBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new deal triggers a full refresh rather than a local insert.
			if (intent.getAction().equals("kBroadcast_CreateDealSuccess")) {
				DealMyPublishActivity.this.listView.setRefreshing();
			} else if (intent.getAction().equals("kBroadcast_UpdateDealSuccess")) {
				// A missing extra gives 0 for both the id and the seat count.
				int dealId = intent.getIntExtra("toUpdateDealItemIdd", 0);
				int currentRemainingSeatNumberForCarpool = intent.getIntExtra("currentRemainingSeatNumberForCarpool", 0);
				DealMyPublishActivity.this.dealData.updateItemById(dealId,currentRemainingSeatNumberForCarpool);
				refreshListUi();
			} else if(intent.getAction().equals("kBroadcast_DeleteDealSuccess")){
				int id = intent.getIntExtra("toDeleteDealItemIdd", 0);
				// Removes the item with this id from the shared list, then redraws.
				DealMyPublishActivity.this.dealData.removeItem(id);
				refreshListUi();
			}
		}
	}
}
