/*
 * Shows the signed-in user's own shops in a pull-to-refresh list and offers a button to open a new
 * shop. Requests go through a bound HttpConnectionService. requestShopList posts to
 * shop/indexMyApi when the service is bound; otherwise it sets requestPending and binds, and
 * ShopServiceConnection sends the held request once it connects. ShopDataCallback merges each
 * reply into shopData, whose item list also backs ShopListAdapter, then updates the empty-state
 * view and the list's pull modes. refreshFromStart and loadMore differ only in
 * shopData.replaceOnUpdate, and a finished shop creation can restart the refresh through
 * onActivityResult.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ShopCache2;
import app.model.ProductCategories;
import app.model.Shop;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

public class ShopMyActivity extends Activity implements View.OnClickListener {
	// http requests
	private ShopServiceConnection serviceConnection;
	private HttpConnectionService httpService;
	/**
	 * Set in onCreate so that the first onResume binds the service, and cleared after every
	 * onResume so later resumes do not bind again.
	 */
	private boolean needsReload = false;
	/**
	 * True while a list request waits for the service to connect; onServiceConnected clears it and
	 * sends the request.
	 */
	private boolean requestPending = false;

	// image loader
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in onCreate and passed to every logo load in ShopListAdapter: memory and disk
	 * caching, exact scaling and RGB_565 bitmaps.
	 */
	DisplayImageOptions displayOptions;

	// data
	ShopCache2 shopData;

	// layouts
	private PullToRefreshListView listView;
	private FrameLayout noDataLayout;
	private TextView noDataTip;

	/**
	 * Holds the create-shop button. It is only ever made visible, either by a successful list
	 * reply or by a non-empty list in updateEmptyView.
	 */
	private RelativeLayout bottomLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_shop_my);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		displayOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		// init global data
		this.initShopData();
		// init views
		this.initViews();

		// initViews has already wrapped shopData.getItems() in the adapter, which is why
		// initShopData must run first. needsReload then lets the first onResume bind the service.
		needsReload = true;
		// The service is not bound yet at this point; binding starts in onResume.
		// A request made before then is sent once the service connects.
		listView.setRefreshing();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "我的店铺");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "我的店铺");

		// Binds only on the first resume after onCreate; a request made while unbound binds again
		// through requestShopList.
		if (this.needsReload) {
			this.bindHttpService();
		}
		this.needsReload = false;
	}

	@Override
	protected void onDestroy() {
		// serviceConnection is null once onServiceDisconnected has run. Resetting it afterwards
		// keeps a second pass from unbinding twice.
		if (this.serviceConnection != null) {
			this.unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode != RESULT_OK) {
			return; // cancelled or failed
		}

		switch (requestCode) {
		// 1000 is the create-shop request sent from onClick. Either code reloads only when the
		// returned extras hold shouldReloadMyShop as true, so a missing or false extra leaves the
		// list as it is.
		case 1000:
		case 1001: {
			if (intent != null && intent.getExtras() != null) {
				if (intent.getExtras().getBoolean("shouldReloadMyShop", false)) {
					listView.setRefreshing(); // trigger the reload process
				}
			}
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Drops a click that FastClickUtils reports as too soon after the previous one, so a
		// double tap cannot open two screens.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back: {
			this.finish();
			break;
		}
		case R.id.shop_my_btn_do_create_shop: {
			// The checks run in order. No network shows only a toast, a missing identity code
			// opens WCUserIdentifyActivity, and only a user who passes both reaches the
			// create-shop screen.
			if (ScreenUtil.isNetworkUnavailable()) {
				// network disabled
				WCApplication.showToast("请连接网络");
			} else if (!UserSession.getInstance().hasIdentityCode()) {
				WCApplication.showToast(this, "请先验证身份");

				// verify identity first
				Intent newIntent = new Intent(ShopMyActivity.this,
						WCUserIdentifyActivity.class);
				startActivity(newIntent);

			} else {
				// start create shop flow
				Intent newIntent = new Intent(ShopMyActivity.this,
						ShopCreateActivity.class);
				newIntent.putExtra("isCreate", true);
				// Request code 1000 routes the result back to onActivityResult, where a true
				// shouldReloadMyShop extra refreshes the list.
				startActivityForResult(newIntent, 1000);
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	public class ShopServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only for the local binder that HttpConnectionService returns within
			// this process.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
			// The flag is a single boolean, so several calls made before the connection collapse
			// into one request here.
			if (requestPending) {
				requestPending = false;
				requestShopList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only drops the connection object; httpService keeps its last value.
			serviceConnection = null;
		}
	};

	/**
	 * An empty list shows the no-data layout. Its text invites opening a shop when the last reply
	 * was valid (ready) and shows the network-error text otherwise. A non-empty list hides that
	 * layout and shows the bottom bar, which this method never hides again.
	 */
	private void updateEmptyView() {
		if (shopData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (shopData.ready) {
				noDataTip.setText("亲~赶紧的开店吧\n\n点击“我要开店”");
			} else {
				noDataTip.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Each call builds a new ShopServiceConnection and stores it, replacing any earlier one;
	 * onDestroy unbinds whichever is stored.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ShopServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Differs from loadMore only in the flag left on shopData: a refresh asks for page 0.
	 */
	final void refreshFromStart() {
		shopData.replaceOnUpdate = true;
		requestShopList();
	}

	/**
	 * Keeps replaceOnUpdate false, so requestShopList asks for shopData.getCurPage() instead of
	 * page 0.
	 */
	final void loadMore() {
		shopData.replaceOnUpdate = false;
		requestShopList();
	}

	class ShopDataCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			// A null result counts as a failed load. ready becomes false, so an empty list shows
			// the network-error text, and the pull mode is left unchanged on this path.
			if (result == null) {
				shopData.ready = false;
				updateEmptyView();

				listView.onRefreshComplete();
				return;
			}

			try {
				JSONObject json = JsonUtils.parseResponse(ShopMyActivity.this,
						result);

				// Only state 0 with a non-null data object updates the cache. Any other state
				// leaves ready and the items as they were, while the finally block still ends the
				// refresh.
				if (json != null && !json.isNull("state")
						&& json.getInt("state") == 0 && !json.isNull("data")) {
					shopData.ready = true;
					bottomLayout.setVisibility(View.VISIBLE);
					shopData.updateFromJson(json.getJSONObject("data"));

					// view
					adapter.notifyDataSetChanged();

					// refresh view
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatUpdateTime(shopData.getUpdateTime()));
				}
			} catch (JSONException e) {
				// A malformed reply marks the cache not ready, so an empty list shows the
				// network-error text.
				shopData.ready = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				// BOTH lets the user pull from the end for another page while
				// shopData.hasCurPage() is true; otherwise only pull-from-start refresh stays
				// enabled.
				listView
						.setMode(shopData.hasCurPage() ? PullToRefreshBase.Mode.BOTH
								: PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private void requestShopList() {
		Bundle params = new Bundle();
		// Needs a signed-in user, because getUser() is dereferenced directly.
		params.putInt("userId", UserSession.getInstance().getUser()
				.getId());
		// For example, a refresh sets replaceOnUpdate to true and sends curPage 0, while loadMore
		// sends whatever page the cache reports, such as 2.
		params.putInt("curPage", shopData.replaceOnUpdate ? 0 : shopData.getCurPage());

		// When the service is not yet bound, this binds and the request is sent once the service
		// connects.
		if (httpService != null) {
			httpService.startRequest("shop/indexMyApi", HttpUtils.HttpMethod.POST,
					params, new ShopDataCallback());
		} else {
			requestPending = true;
			this.bindHttpService();
		}
	}

	// ---------------------- listview components ------------------------
	public class ShopListAdapter extends ArrayAdapter<Shop> {
		private LayoutInflater inflater;

		public ShopListAdapter(Activity activity, List<Shop> listData) {
			super(activity, 0, listData);

			inflater = activity.getLayoutInflater();
		}

		/**
		 * Keeps a row's child views in that row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			ImageView picture;
			TextView shopName;
			TextView brief;
			TextView category;
			TextView status;
			TextView vipBadge;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means there is no recycled row, so one is inflated and given a
			// new holder. Otherwise the holder stored in its tag is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_shop_my_item,
						null);

				holder = new ViewHolder();
				holder.picture = (ImageView) convertView
						.findViewById(R.id.shop_my_item_iv_pic);
				holder.shopName = (TextView) convertView
						.findViewById(R.id.shop_my_item_tv_shop_name);
				holder.brief = (TextView) convertView
						.findViewById(R.id.shop_my_item_tv_shop_brief);
				holder.category = (TextView) convertView
						.findViewById(R.id.shop_my_item_tv_shop_category);
				holder.status = (TextView) convertView
						.findViewById(R.id.shop_my_item_tv_shop_status);
				holder.vipBadge = (TextView) convertView
						.findViewById(R.id.shop_my_item_tv_vip);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Shop shop = (Shop) this.getItem(position);

			// The badge shows for any vip value of 1 or more; for example, 0 hides it and 2 shows
			// it.
			holder.vipBadge.setVisibility(shop.getVip() < 1 ? View.GONE
					: View.VISIBLE);
			// The picture's tag records the logo this row now wants, either the URL or an empty
			// string. It is reset on every bind because rows are recycled, and a row without a
			// logo gets the default image.
			if (shop.getLogo() != null && shop.getLogo().length() > 0) {
				holder.picture.setTag(shop.getLogo());
				imageLoader.displayImage(shop.getLogo(), holder.picture,
						displayOptions, new ShopMyImageLoadListener(this, holder));
			} else {
				holder.picture.setTag("");
				holder.picture.setImageResource(R.drawable.default_pic100b);
			}

			holder.shopName.setText(shop.getName());
			// A null or empty brief falls back to a placeholder signature text.
			holder.brief.setText((shop.getBrief() != null && shop.getBrief()
					.length() > 0) ? shop.getBrief() : "暂无签名");
			holder.category.setText(ProductCategories.getInstance().getName(
					shop.getPCategoryId()));

			// Status 1 is drawn green, 2 to 4 in the main theme color and any other value in the
			// map theme color. The label text always comes from AppHelper.
			switch (shop.getStatus()) {
			case 1: {
				holder.status
						.setTextColor(getResources().getColor(
								R.color.flat_green_color));
				break;
			}
			case 2:
			case 3:
			case 4: {
				holder.status.setTextColor(getResources().getColor(
						R.color.theme_main_color));
				break;
			}
			default: {
				holder.status.setTextColor(getResources().getColor(
						R.color.theme_map_color));
				break;
			}
			}
			holder.status.setText(AppHelper.getStatusDescription(shop
					.getStatus()));

			return convertView;
		}
	}

	/**
	 * Created in initViews and used by ShopDataCallback to redraw the rows after each update.
	 */
	private ShopListAdapter adapter;

	private void initShopData() {
		shopData = new ShopCache2();
	}

	private void initViews() {
		// nav bar
		RelativeLayout navRL = (RelativeLayout) this
				.findViewById(R.id.nav_title_rl);
		navRL.setBackgroundResource(R.color.theme_map_color);

		ImageButton imgBtn = (ImageButton) this
				.findViewById(R.id.nav_title_imagebtn_back);
		imgBtn.setImageResource(R.drawable.navi_btn_home);
		imgBtn.setOnClickListener(this);

		TextView title = (TextView) this.findViewById(R.id.nav_title_title_text);
		title.setText("我的店铺");

		// no data layout
		noDataLayout = (FrameLayout) this
				.findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) this.findViewById(R.id.listview_no_data_textview_tip);

		bottomLayout = (RelativeLayout) this
				.findViewById(R.id.shop_my_relativelayout_bottom);
		Button startCreateBtn = (Button) this
				.findViewById(R.id.shop_my_btn_do_create_shop);
		startCreateBtn.setOnClickListener(this);

		// list view
		listView = (PullToRefreshListView) this
				.findViewById(R.id.shop_my_pulltorefresh_listview);
		// Pull, item tap and reaching the last item each go to their own listener, and each
		// listener receives this activity.
		listView.setOnRefreshListener(new ShopRefreshListener(this));
		listView.setOnItemClickListener(new ShopItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ShopMyRefreshListener(this));

		ListView listView_inside = (ListView) listView.getRefreshableView();
		// The context menu is registered on the inner ListView, not on the pull-to-refresh
		// wrapper.
		this.registerForContextMenu(listView_inside);

		adapter = new ShopListAdapter(this, shopData.getItems());
		listView_inside.setAdapter(adapter);
	}
}
