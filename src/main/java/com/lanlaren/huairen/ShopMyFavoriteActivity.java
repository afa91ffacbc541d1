/*
 * Lists the shops the user has favorited, with pull-to-refresh, paging by a fromId cursor and
 * deletion requested by broadcast. Network calls go through a bound HttpConnectionService. A list
 * request made while the service is unbound sets listPending and binds, and
 * FavoriteServiceConnection sends it once connected. FavoriteDataCallback merges each reply into
 * favoriteData, whose items back FavoriteShopAdapter. A DeleteFavoriteReceiver broadcast stores
 * the shop id in selectedShopId and calls deleteFavorite, and that request's callback removes the
 * same id from the cache on success.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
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

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.FavoriteShopCache;
import app.list.FavoriteShopAdapter;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;

public class ShopMyFavoriteActivity extends Activity implements
		View.OnClickListener {
	public final String TAG = "ShopMyFavoriteActivity";
	// http requests
	private FavoriteServiceConnection serviceConnection;
	private HttpConnectionService httpService;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate so that the first onResume binds the service; cleared after every resume.
	 */
	private boolean needsReload = false;

	// data
	FavoriteShopCache favoriteData;

	// layouts
	private PullToRefreshListView listView;
	private FavoriteShopAdapter adapter;
	private DeleteFavoriteReceiver deleteReceiver;

	/**
	 * Written by the delete broadcast just before deleteFavorite and read again when the reply
	 * arrives, so the callback removes the id of the latest request.
	 */
	private int selectedShopId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_shop_my_favorite);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		// init global data
		this.initShopData();
		// init views
		this.initViews();

		needsReload = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_MyFavoritedShops_DeleteFavorite");
		deleteReceiver = new DeleteFavoriteReceiver();
		// Registered here and unregistered in onDestroy. From TIRAMISU on, the not-exported flag
		// keeps other apps from sending to it; earlier releases require the app's own permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(deleteReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(deleteReceiver, filter, WCApplication.PRIVATE_BROADCAST_PERMISSION, null);
		}

		// cached list younger than 30 minutes: no reload
		if (favoriteData.getUpdateTime() != null
				&& favoriteData.getItems().size() > 0
				&& (System.currentTimeMillis()
						- favoriteData.getUpdateTime().getTime() < 1.8E6)) {
			// not update
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(favoriteData.getUpdateTime()));
			// For example, a list updated 10 minutes ago is 600000 ms old, below 1.8E6, so the
			// cached rows stay and no refresh starts. An empty cache or a missing update time
			// always falls through to setRefreshing.
			listView.setMode(favoriteData.hasFromId() ? PullToRefreshBase.Mode.BOTH
					: PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}

		listView.setRefreshing();

	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "收藏的店铺");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "收藏的店铺");

		// Binds once after onCreate; later list requests bind again on their own if the service is
		// still missing.
		if (this.needsReload) {
			this.bindHttpService();
		}
		this.needsReload = false;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(deleteReceiver);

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
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Ignores a click that comes too soon after the previous one.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (v.getId()) {
		// The right-hand nav button, made visible in initViews, starts the same refresh as a pull.
		case R.id.nav_title_btn_right: {
			listView.setRefreshing();
			break;
		}
		case R.id.nav_title_imagebtn_back: {
			this.finish();
			break;
		}
		}
	}

	public class FavoriteServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
			// A list request made before the service was bound is sent now.
			if (listPending) {
				listPending = false;
				requestFavoriteList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceConnection = null;
		}
	};

	/**
	 * Follows the same empty-state rule as the own-shop list. No items show the plain no-data text
	 * after a valid reply and the network-error text otherwise; this screen has no bottom bar to
	 * show.
	 */
	private void updateEmptyView() {
		if (favoriteData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (favoriteData.ready) {
				noDataTip.setText(getResources().getString(
						R.string.listview_no_data_tip_text));
			} else {
				noDataTip.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}

	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new FavoriteServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	// delete
	private void deleteFavorite() {
		// Dismisses any earlier dialog first so two never stack. The new one cannot be cancelled
		// and closes only when the reply arrives or the service turns out to be unbound.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		// do delete
		Bundle params = new Bundle();
		// doType -1 together with the shop id is the delete form of the shop/favoriteApi POST.
		params.putInt("doType", -1);
		params.putInt("shopId", selectedShopId);

		// Unlike the list request, a delete is not held for later. With no service the user is
		// told to retry while binding starts.
		if (httpService != null) {
			httpService.startRequest("shop/favoriteApi", HttpUtils.HttpMethod.POST,
					params, new DeleteFavoriteCallback());
		} else {
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			this.bindHttpService();
		}
	}

	class DeleteFavoriteCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				JSONObject json = JsonUtils.parseResponse(
						ShopMyFavoriteActivity.this, result);

				// On state 0 the shop leaves the cache and the list redraws. Any other state or a
				// JSON error only shows a retry toast, and the empty view is updated either way.
				if (json != null && !json.isNull("state")
						&& json.getInt("state") == 0) {

					favoriteData.removeItem(selectedShopId);
					adapter.notifyDataSetChanged();
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			} finally {
				updateEmptyView();
			}
		}
	}

	final void refreshFromStart() {
		favoriteData.replaceOnUpdate = true;
		requestFavoriteList();
	}

	/**
	 * replaceOnUpdate false makes requestFavoriteList send the cache's own fromId instead of 0.
	 */
	final void loadMore() {
		favoriteData.replaceOnUpdate = false;
		requestFavoriteList();
	}

	class FavoriteDataCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			// A null reply marks the cache not ready and ends the refresh without changing the
			// pull mode.
			if (result == null) {
				favoriteData.ready = false;
				updateEmptyView();

				listView.onRefreshComplete();
				return;
			}

			try {
				JSONObject json = JsonUtils.parseResponse(
						ShopMyFavoriteActivity.this, result);

				// Only state 0 with data updates the cache and the last-updated label; other
				// states leave both as they were.
				if (json != null && !json.isNull("state")
						&& json.getInt("state") == 0 && !json.isNull("data")) {
					favoriteData.ready = true;
					favoriteData.updateFromJson(json.getJSONObject("data"));

					// view
					adapter.notifyDataSetChanged();

					// refresh view
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatUpdateTime(favoriteData.getUpdateTime()));
				}
			} catch (JSONException e) {
				favoriteData.ready = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				// Pull-from-end stays enabled only while favoriteData.hasFromId() reports another
				// page.
				listView
						.setMode(favoriteData.hasFromId() ? PullToRefreshBase.Mode.BOTH
								: PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * Set when a list request finds no service; the next onServiceConnected clears it and resends
	 * the request.
	 */
	private boolean listPending = false;

	private void requestFavoriteList() {
		Bundle params = new Bundle();
		// For example, a refresh sends fromId 0, while a load-more sends the cursor the cache kept
		// from the last reply.
		params.putInt("fromId", favoriteData.replaceOnUpdate ? 0
				: favoriteData.getFromId());

		if (httpService != null) {
			httpService.startRequest("shop/indexMyFavoriteApi", HttpUtils.HttpMethod.POST,
					params, new FavoriteDataCallback());
		} else {
			listPending = true;
			this.bindHttpService();
		}
	}

	// ----------------------- init ---------------------------
	private FrameLayout noDataLayout;
	private TextView noDataTip;

	private void initShopData() {
		favoriteData = new FavoriteShopCache();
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
		title.setText("我收藏的商店");

		Button refreshBtn = (Button) this.findViewById(R.id.nav_title_btn_right);
		refreshBtn.setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(this);

		// no data layout
		noDataLayout = (FrameLayout) this
				.findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) this.findViewById(R.id.listview_no_data_textview_tip);

		// list view
		listView = (PullToRefreshListView) this
				.findViewById(R.id.shop_my_favorite_pulltorefresh_listview);
		listView.setOnRefreshListener(new ShopMyFavoriteRefreshListener(this));
		listView.setOnItemClickListener(new ShopMyFavoriteItemClickListener(
				this));
		listView
				.setOnLastItemVisibleListener(new ShopMyFavoriteLoadMoreListener(
						this));

		ListView listView_inside = (ListView) listView.getRefreshableView();
		// The context menu is registered on the inner ListView, not on the pull-to-refresh
		// wrapper.
		this.registerForContextMenu(listView_inside);

		// The adapter wraps favoriteData.getItems(), so initShopData must have run before this
		// line.
		adapter = new FavoriteShopAdapter(this, favoriteData.getItems());
		listView_inside.setAdapter(adapter);
	}

	// delete
	private class DeleteFavoriteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the favorite-delete action is acted on. Bundle.getInt returns 0 when shopId is
			// absent.
			if (intent
					.getAction()
					.equals("kBroadcast_MyFavoritedShops_DeleteFavorite")) {
				// delete task
				selectedShopId = intent.getExtras().getInt("shopId");
				deleteFavorite();
			}
		}
	}
}
