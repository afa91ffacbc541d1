/*
 * Shows one deal kind (1, 2, 3 or 5, given to the constructor) as a pull-to-refresh list, with a
 * themed title bar, a search/publish popup and a category popup. List data lives in a DealCache:
 * refresh and loadMore set its clearOnAdd flag, requestDeals posts the query through
 * HttpConnectionService, and DealListCallback merges the JSON reply into the cache and redraws the
 * list and its empty view. The service is bound asynchronously, so a request made before
 * onServiceConnected is parked in requestPending and replayed there. A broadcast receiver
 * registered in onCreate and removed in onDestroy refreshes, patches or removes items when deals
 * are created, updated or deleted elsewhere.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.DealCache;
import app.list.BaseDealAdapter;
import app.list.CarpoolDealAdapter;
import app.list.DealHouseAdapter;
import app.list.DealJobAdapter;
import app.list.UsedGoodsAdapter;
import app.model.Deal;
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

@SuppressLint("ValidFragment")
public class DealHomeActivity extends Fragment implements View.OnClickListener {

	// constructor
	public DealHomeActivity(int kind) {
		// Only 1, 2, 3 and 5 have cases in the switches below; the kind is also sent to the server
		// as dealKind.
		this.kind = kind;
	}

	// async
	private HttpConnectionService service;
	/**
	 * Non-null from bindDataService until onDestroy or onServiceDisconnected; it also serves as
	 * the flag that stops a second bind.
	 */
	private DealServiceConnection serviceConnection;
	private DealBroadcastReceiver receiver;
	private final String logTag = "DealHomeActivity";

	// popupwindow
	PopupWindow searchPopup, categoryPopup;
	// tabs
	String[] tabTitles;
	/**
	 * Index into tabTitles shown in the title bar; only index 0 lets DealListCallback record a
	 * mark deal.
	 */
	int selectedTab;
	private String[] publishTypes;

	int kind;
	/**
	 * Holds the items, paging state, filter ids and loaded flag; the adapter is given its item
	 * list in initViews, and refreshList redraws after changes.
	 */
	DealCache dealList;

	/**
	 * Set in onCreate so the first onResume binds the service; cleared after every onResume.
	 */
	private boolean needsRebind = false;

	/**
	 * The service field is filled only when onServiceConnected arrives, asynchronously. Until
	 * then, requestDeals binds and its request is sent once the service connects.
	 */
	private boolean requestPending = false;

	/**
	 * Returns early while a connection object exists, so repeated calls from onResume and
	 * requestDeals bind at most once; onServiceDisconnected and onDestroy clear it.
	 */
	private void bindDataService() {
		if (serviceConnection != null) {
			return;
		}
		Intent intent = new Intent(getActivity(), HttpConnectionService.class);
		serviceConnection = new DealServiceConnection();
		getActivity().bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private FrameLayout noDataLayout;
	private TextView noDataText;
	private PullToRefreshListView listView;
	private BaseDealAdapter adapter;
	TextView titleText;

	/**
	 * Needs tabTitles, selectedTab and dealList from initTabData, so it runs in onCreateView,
	 * after onCreate has built them.
	 */
	private void initViews(View view) {
		RelativeLayout titleBarLayout = (RelativeLayout) view.findViewById(R.id.nav_title_rl);
		switch (kind) {
		case 1:
			titleBarLayout.setBackgroundResource(R.color.theme_usedgoods_color);
			break;
		case 2:
			titleBarLayout.setBackgroundResource(R.color.theme_house_color);
			break;
		case 3:
			titleBarLayout.setBackgroundResource(R.color.theme_job_color);
			break;
		case 5:
			titleBarLayout.setBackgroundResource(R.color.theme_carpool_color);
			break;
		}

		ImageButton backBtn = (ImageButton) view.findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(new DealHomeBackClickListener(this));

		titleText = (TextView) view.findViewById(R.id.nav_title_title_text);
		titleText.setText(tabTitles[selectedTab]);

		ImageView iv = (ImageView) view.findViewById(R.id.nav_title_iv_down_arrow);
		iv.setVisibility(View.VISIBLE);

		Button rightBtn = (Button) view.findViewById(R.id.nav_title_btn_right);
		rightBtn.setText("搜索/发布");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		Button categoryChooseBtn = (Button) view.findViewById(R.id.nav_title_btn_behind_titletext);
		categoryChooseBtn.setVisibility(View.VISIBLE);
		categoryChooseBtn.setOnClickListener(new DealHomeFilterClickListener(this));

		noDataLayout = (FrameLayout) view.findViewById(R.id.listview_no_data_framelayout);
		noDataText = (TextView) view.findViewById(R.id.listview_no_data_textview_tip);
		listView = (PullToRefreshListView) view.findViewById(R.id.deal_home_pulltorefresh_listview);
		listView.setOnRefreshListener(new DealHomeRefreshListener(this));
		listView.setOnItemClickListener(new DealHomeItemClickListener(this));
		listView.setOnLastItemVisibleListener(new DealHomeLoadMoreListener(this));

		ListView list = listView.getRefreshableView();
		registerForContextMenu(list);

		switch (kind) {
		case 1:
			this.adapter = new UsedGoodsAdapter(getActivity(), dealList.getItems(), false);
			break;
		case 2:
			this.adapter = new DealHouseAdapter(getActivity(), dealList.getItems(), false);
			break;
		case 3:
			this.adapter = new DealJobAdapter(getActivity(), dealList.getItems(), false);
			break;
		case 5:
			this.adapter = new CarpoolDealAdapter(getActivity(), dealList.getItems(), false);
			break;
		}
		list.setAdapter(this.adapter);
	}

	/**
	 * Sets clearOnAdd, which makes requestDeals send curPage 0 instead of the cache's current
	 * page.
	 */
	final void refresh() {
		dealList.clearOnAdd = true;
		this.requestDeals();
	}

	/**
	 * Clears clearOnAdd so the request carries dealList.getCurPage() instead of page 0.
	 */
	final void loadMore() {
		dealList.clearOnAdd = false;
		this.requestDeals();
	}

	/**
	 * load home deal list
	 */
	private void requestDeals() {
		// supplyOrDemand carries the cache's sortId and pCategoryId its regionId; for example
		// after refresh with sortId 1 and regionId 0 the body holds dealKind=kind,
		// supplyOrDemand=1, pCategoryId=0, curPage=0.
		Bundle bundle = new Bundle();
		bundle.putInt("dealKind", this.kind);
		bundle.putInt("supplyOrDemand", this.dealList.sortId);
		bundle.putInt("pCategoryId", this.dealList.regionId);
		bundle.putInt("curPage", (this.dealList.clearOnAdd ? 0 : this.dealList.getCurPage()));
		// With no connected service this call starts a bind. The request is sent once the service
		// connects.
		if (service != null) {
			service.startRequest("deal/indexApi", HttpUtils.HttpMethod.POST, bundle, new DealListCallback());
		} else {
			this.requestPending = true;
			this.bindDataService();
		}
	}

	final void refreshList() {
		this.adapter.notifyDataSetChanged();
		this.updateEmptyView();
	}

	/**
	 * dealList.loaded picks the message: true means the server answered with nothing to show,
	 * false means the last load failed. Any exception thrown in here is swallowed.
	 */
	private void updateEmptyView() {
		try {
			if (dealList == null || dealList.getItems() == null
					|| dealList.getItems().size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				if (dealList.loaded) {
					this.noDataText.setText(this.getResources().getString(R.string.listview_no_data_tip_text));
				} else {
					this.noDataText.setText(this.getResources().getString(R.string.network_error_no_data_tip_text));
				}
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// do nothing
		}
	}

	/**
	 * Six minutes is 6 * 60 * 1000 = 360000 ms: a cache updated 400000 ms ago, an empty cache or
	 * one never updated puts the list into its refreshing state; otherwise the stored time is
	 * shown and pull-up loading is enabled only if hasMore is true.
	 */
	final void updateRefreshLabel() {
		if (dealList.getUpdatedAt() == null
				|| dealList.getItems().size() <= 0
				|| System.currentTimeMillis() - dealList.getUpdatedAt().getTime() >= 6 * 60 * 1000) {
			listView.setRefreshing();
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(dealList.getUpdatedAt()));
			listView.setMode(dealList.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	// /////////////////////////////
	// popupwindows
	// //////////////////////////////

	private void initTabData() {
		// tabTitles has one more entry than publishTypes, the leading 全部 entry; kind 2 gives 5
		// titles and 4 publish types, the other kinds 3 and 2. The cache is recreated here, so
		// this must run before initViews.
		switch (kind) {
		case 1:
			this.tabTitles = new String[] { "全部", "出售二手", "求购二手" };
			this.publishTypes = new String[] { "出售二手物品", "求购二手物品" };
			break;
		case 2:
			this.tabTitles = new String[] { "全部", "出租", "求租", "卖房", "买房" };
			this.publishTypes = new String[] { "我要出租", "我想租房", "我要卖房", "我想买房" };
			break;
		case 3:
			this.tabTitles = new String[] { "全部", "招聘", "求职" };
			this.publishTypes = new String[] { "我要招聘", "我想求职" };
			break;
		case 5:
			this.tabTitles = new String[] { "全部", "找乘客", "求拼车" };
			this.publishTypes = new String[] { "我要找乘客", "我想求拼车" };
			break;
		}
		this.selectedTab = 0;
		this.dealList = new DealCache(this.kind,
				0,
				0);
	}

	/**
	 * Both entries share the kind's theme colour and route to this fragment's onClick, which tells
	 * them apart by view id.
	 */
	private void initSearchPopup() {
		final View menuView = getActivity().getLayoutInflater().inflate(
				R.layout.popup_menu_search_and_create,
				null, true);

		TextView searchText = (TextView) menuView
				.findViewById(R.id.popup_menu_search_and_create_cate_textview_0);
		TextView createText = (TextView) menuView
				.findViewById(R.id.popup_menu_search_and_create_cate_textview_1);

		int tabBackgroundResId = 0;
		switch (this.kind) {
		case 1:
			tabBackgroundResId = R.color.theme_usedgoods_color;
			break;
		case 2:
			tabBackgroundResId = R.color.theme_house_color;
			break;
		case 3:
			tabBackgroundResId = R.color.theme_job_color;
			break;
		case 5:
			tabBackgroundResId = R.color.theme_carpool_color;
			break;
		}
		searchText.setBackgroundResource(tabBackgroundResId);
		createText.setBackgroundResource(tabBackgroundResId);
		searchText.setOnClickListener(this);
		createText.setOnClickListener(this);

		// create a instance
		searchPopup = new PopupWindow(menuView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// A non-null background is set so that, together with setOutsideTouchable, a touch outside
		// the popup closes it.
		searchPopup.setBackgroundDrawable(new BitmapDrawable());

		// 设置click outside dissmiss
		searchPopup.setOutsideTouchable(true);

		// set animation effect
		searchPopup.setAnimationStyle(R.style.PopupAnimation);

		// after click menu option, dismiss popupwindow
		menuView.setOnClickListener(new DealHomeDismissPopupListener(this));
	}

	private View.OnClickListener categoryClickListener = new DealHomeCategoryClickListener(this);

	/**
	 * The number of wired entries follows the kind's tabTitles: entries 0 to 2 for every kind,
	 * plus 3 and 4 for kind 2, matching its five titles.
	 */
	private void initCategoryPopup() {
		int layoutResId = 0;
		switch (this.kind) {
		case 1:
			layoutResId = R.layout.popup_menu_title_deal_usedgoods;
			break;
		case 2:
			layoutResId = R.layout.popup_menu_title_deal_house;
			break;
		case 3:
			layoutResId = R.layout.popup_menu_title_deal_job;
			break;
		case 5:
			layoutResId = R.layout.popup_menu_title_deal_carpool;
			break;
		}
		final View menuView = getActivity().getLayoutInflater().inflate(
				layoutResId, null, true);

		TextView tab = (TextView) menuView
				.findViewById(R.id.popup_menu_cate_textview_0);
		tab.setOnClickListener(this.categoryClickListener);
		tab = (TextView) menuView
				.findViewById(R.id.popup_menu_cate_textview_1);
		tab.setOnClickListener(this.categoryClickListener);
		tab = (TextView) menuView
				.findViewById(R.id.popup_menu_cate_textview_2);
		tab.setOnClickListener(this.categoryClickListener);
		if (this.kind == 2) {
			tab = (TextView) menuView
					.findViewById(R.id.popup_menu_cate_textview_3);
			tab.setOnClickListener(this.categoryClickListener);
			tab = (TextView) menuView
					.findViewById(R.id.popup_menu_cate_textview_4);
			tab.setOnClickListener(this.categoryClickListener);
		}

		// create a instance
		categoryPopup = new PopupWindow(menuView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		categoryPopup.setBackgroundDrawable(new BitmapDrawable());

		// 设置click outside dissmiss
		categoryPopup.setOutsideTouchable(true);

		// set animation effect
		categoryPopup.setAnimationStyle(R.style.PopupAnimation);

		// after click menu option, dismiss popupwindow
		menuView.setOnClickListener(new DealHomeDismissCategoryListener(this));

	}

	@Override
	public void onClick(View v) {
		// Clicks that FastClickUtils reports as coming too soon after the last one are dropped
		// before any branch runs.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			getActivity().finish();
			break;
		case R.id.nav_title_btn_right:
			{
				// showAsDropDown does nothing while the popup is already showing, so it is
				// dismissed first and then shown again below the pressed button.
				if (searchPopup.isShowing()) {
					searchPopup.dismiss();
				}
				searchPopup.showAsDropDown(v);
			}
			break;
		case R.id.popup_menu_search_and_create_cate_textview_0:
			// 搜索
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(getActivity());
				break;
			}
			final EditText inputServer = new EditText(getActivity());
			inputServer.setInputType(InputType.TYPE_CLASS_TEXT);
			inputServer.setHint("");
			// The dialog's EditText is passed to DealHomeSearchListener together with this
			// fragment, so the listener works with the text typed in this dialog.
			new AlertDialog.Builder(getActivity())
					.setTitle("请输入关键词")
					.setView(inputServer)
					.setPositiveButton("搜索",
							new DealHomeSearchListener(this, inputServer))
					.setNegativeButton("取消", null).show();
			if (searchPopup.isShowing()) {
				searchPopup.dismiss();
			}
			break;
		case R.id.popup_menu_search_and_create_cate_textview_1:
			// 发布信息
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(getActivity());
				break;
			}
			{
				// One analytics event per kind is logged before the type picker opens; -1 leaves
				// no item preselected, and a chosen index refers to an entry of publishTypes.
				switch (this.kind) {
				case 1:
					AppHelper.trackEvent(this.getActivity(), "UGClickCreate");
					break;
				case 2:
					AppHelper.trackEvent(this.getActivity(), "HouseClickCreate");
					break;
				case 3:
					AppHelper.trackEvent(this.getActivity(), "JobClickCreate");
					break;
				case 5:
					AppHelper.trackEvent(this.getActivity(), "CarClickCreate");
					break;
				}
				new AlertDialog.Builder(getActivity()).setTitle("请选择发布类型")
						.setSingleChoiceItems(this.publishTypes, -1,
								new DealHomeCreateTypeListener(this)).show();
				if (searchPopup.isShowing()) {
					searchPopup.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	// only call this function once!
	public void onCreate(Bundle savedInstanceState) {
		// Sets needsRebind, builds the tab data and cache, and registers the receiver on the host
		// activity; onDestroy must unregister that same receiver object.
		super.onCreate(savedInstanceState);

		Logger.write(logTag, "onCreate()");

		// mark need to bind service
		this.needsRebind = true;

		// init data structure
		this.initTabData();

		// create a service receiver and register it
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kBroadcast_CreateDealSuccess");
		intentFilter.addAction("kBroadcast_UpdateDealSuccess");
		intentFilter.addAction("kBroadcast_DeleteDealSuccess");
		this.receiver = new DealBroadcastReceiver();
		getActivity().registerReceiver(this.receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.write(logTag, "onCreateView()");
		// initViews needs tabTitles from onCreate; the popups are built after it, then
		// updateRefreshLabel decides whether the list shows as refreshing.
		View view = inflater.inflate(R.layout.activity_deal_home, null, false);

		this.initViews(view);
		this.initSearchPopup();
		this.initCategoryPopup();

		this.updateRefreshLabel();

		return view;
	}

	@Override
	public void onDestroy() {
		// Unregistering uses the receiver object registered in onCreate; the unbind is skipped
		// when no connection is held, such as after onServiceDisconnected.
		Logger.write(this.logTag, "onDestroy()");

		// release broadcast receiver
		getActivity().unregisterReceiver(this.receiver);

		if (this.serviceConnection != null) {
			getActivity().unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each trackPageEnd name matches the trackPageStart name used in onResume for the same
		// kind.
		switch (kind) {
		case 1:
			AppHelper.trackPageEnd("二手主页");
			break;
		case 2:
			AppHelper.trackPageEnd("房产主页");
			break;
		case 3:
			AppHelper.trackPageEnd("工作主页");
			break;
		case 5:
			AppHelper.trackPageEnd("拼车主页");
			break;
		}
	}

	@Override
	public void onResume() {
		Logger.write(this.logTag, "onResume()");
		super.onResume();

		switch (kind) {
		case 1:
			AppHelper.trackPageStart("二手主页");
			break;
		case 2:
			AppHelper.trackPageStart("房产主页");
			break;
		case 3:
			AppHelper.trackPageStart("工作主页");
			break;
		case 5:
			AppHelper.trackPageStart("拼车主页");
			break;
		}

		// Binds only on the first resume after onCreate; later resumes rely on requestDeals to
		// bind on demand.
		if (this.needsRebind) {
			// bind service
			this.bindDataService();
		}
		this.needsRebind = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 业务请求服务 Http Connection Service
	 */
	public class DealServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to HttpConnectionService.LocalBinder, which works only for a
			// service in this process. A request parked by requestDeals is replayed now, with its
			// flag cleared first.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			DealHomeActivity.this.service = binder.getService();
			if (DealHomeActivity.this.requestPending) {
				DealHomeActivity.this.requestPending = false;
				DealHomeActivity.this.requestDeals();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the connection lets bindDataService create and bind a new one on its next
			// call.
			DealHomeActivity.this.serviceConnection = null;
		}
	}

	class DealListCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			// These steps repeat the finally block below, because this return happens before the
			// try starts.
			if (result == null) {
				DealHomeActivity.this.dealList.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}

			boolean needsMarkDeal = true;
			try {
				JSONObject jsonObject = JsonUtils
						.parseResponse(getActivity(), result);
				// A reply counts as good only when it parses, has a non-null state equal to 0 and
				// a non-null data object; anything else sets loaded false so the empty view shows
				// the network error text.
				if (jsonObject != null && !jsonObject.isNull("state")
						&& jsonObject.getInt("state") == 0
						&& !jsonObject.isNull("data")) {
					DealHomeActivity.this.dealList.loaded = true;
					DealHomeActivity.this.dealList.mergeFromJson(jsonObject.getJSONObject("data"));
					if (dealList.getItems() != null
							&& DealHomeActivity.this.selectedTab == 0
							&& dealList.getItems().size() > 0) {
						// Only on the 全部 tab, the first item with power 0 or less is stored as the
						// kind's mark in HomeConfig and the loop stops; for powers 5, 0, -2 the
						// item at index 1 is marked.
						for (int i = 0; needsMarkDeal && i < dealList.getItems().size(); i++) {
							Deal deal = dealList.getItems().get(i);
							if (deal.getPower() <= 0) {
								switch (DealHomeActivity.this.kind) {
								case 1:
									HomeConfig.getInstance().setSecondHandMark(
											deal.getId());
									needsMarkDeal = false;
									break;
								case 2:
									HomeConfig.getInstance().setRentalMark(
											deal.getId());
									needsMarkDeal = false;
									break;
								case 3:
									HomeConfig.getInstance().setJobMark(
											deal.getId());
									needsMarkDeal = false;
									break;
								case 5:
									HomeConfig.getInstance().setCarpoolMark(
											deal.getId());
									needsMarkDeal = false;
									break;
								}
							}
						}
					}
				} else {
					DealHomeActivity.this.dealList.loaded = false;
				}

				// When getInt or getJSONObject throws, refreshList and the timestamp update are
				// skipped; the finally block still ends the pull animation and sets the mode from
				// hasMore.
				DealHomeActivity.this.refreshList();
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatUpdateTime(DealHomeActivity.this.dealList.getUpdatedAt()));

			} catch (JSONException e) {
				DealHomeActivity.this.dealList.loaded = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				listView.setMode(DealHomeActivity.this.dealList.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private class DealBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A created deal triggers a full pull refresh, an update patches one item's remaining
			// seat count by id, and a delete removes one item by id; when an extra is missing its
			// default of 0 is passed through unchanged.
			if (intent.getAction().equals(
					"kBroadcast_CreateDealSuccess")) {
				listView.setRefreshing();
			} else if (intent.getAction().equals(
					"kBroadcast_UpdateDealSuccess")) {
				int dealId = intent.getIntExtra("toUpdateDealItemIdd", 0);
				int remainTicketCount = intent.getIntExtra(
						"currentRemainingSeatNumberForCarpool", 0);
				dealList.updateItemById(dealId, remainTicketCount);
				refreshList();
			} else if (intent.getAction().equals(
					"kBroadcast_DeleteDealSuccess")) {
				DealHomeActivity.this.dealList.removeItem(intent.getIntExtra("toDeleteDealItemIdd", 0));
				refreshList();
			}
		}
	}
}
