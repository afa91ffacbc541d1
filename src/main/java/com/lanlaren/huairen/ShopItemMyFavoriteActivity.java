/*
 * Shows the signed-in user's favorited shop items in a pull-to-refresh list and deletes a favorite
 * when a matching broadcast arrives. Both the list and delete requests go through a bound
 * HttpConnectionService. If the service is not yet bound, a pending flag is set and a bind is
 * started, and onServiceConnected sends the deferred request. Responses update the shared
 * FavoriteItemCache, which the adapter wraps. The callbacks then refresh the adapter, the
 * empty-state view and the list's pull mode.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import app.cache.FavoriteItemCache;
import app.list.FavoriteShopItemAdapter;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItemMyFavoriteActivity extends Activity implements OnClickListener{
	public final String TAG = "ShopItemMyFavoriteActivity";
	/**
	 * The adapter is built over this cache's item list, so every change to the cache must be
	 * followed by notifyDataSetChanged. Its dirty flag is set true after a successful load and
	 * false after a failed one.
	 */
	FavoriteItemCache favoriteData;
	private FrameLayout emptyLayout;
	private TextView emptyTextView;
	private PullToRefreshListView pullToRefreshListView;
	private FavoriteShopItemAdapter favoriteAdapter;
	private DeleteFavoriteReceiver deleteReceiver;
	private ProgressDialog progressDialog;
	/**
	 * Holds the id from the most recent delete broadcast. DeleteFavoriteCallback reads it again
	 * when the response arrives, to know which item to remove.
	 */
	private int favoriteItemId;
	/**
	 * Only an empty list shows the empty layout. If dirty is true (data loaded but none returned),
	 * it shows the no-data tip; otherwise it shows the network-error tip.
	 */
	private void updateEmptyView() {
		if (this.favoriteData.getItems().size() == 0) {
			this.emptyLayout.setVisibility(View.VISIBLE);
			if (this.favoriteData.dirty == true) {
				this.emptyTextView.setText(this.getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				this.emptyTextView.setText(this.getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			this.emptyLayout.setVisibility(View.GONE);
		}
	}
	
	private HttpConnectionService httpService;
	private HttpServiceConnection serviceConnection;
	/**
	 * Each pending flag records one request that arrived before the service was bound;
	 * onServiceConnected clears the flag and sends the request.
	 */
	private boolean pendingDelete = false;
	private boolean pendingList = false;
	public class HttpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the service runs in this process and returns its LocalBinder. When
			// both requests are pending, the delete is sent before the list.
			LocalBinder binder = (LocalBinder) service;
			httpService = binder.getService();
			if (pendingDelete) {
				pendingDelete = false;
				deleteFavorite();
			}
			if (pendingList) {
				pendingList = false;
				requestFavoriteList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the connection reference is cleared, so onDestroy will skip unbindService for
			// it.
			serviceConnection = null;

		}
	};
	
	/**
	 * Set in onCreate so that the first onResume binds once; it is reset right after, so later
	 * resumes do not bind again.
	 */
	private boolean needBind = false;
	/**
	 * Each call creates a new connection and replaces the stored one. BIND_AUTO_CREATE starts the
	 * service if it is not running.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

	}
	
	private void deleteFavorite() {
		// Dismissing any earlier dialog keeps only one on screen. The new dialog cannot be
		// cancelled by the user and is dismissed in DeleteFavoriteCallback.onSuccess.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();
		
		Bundle parameters = new Bundle();
		parameters.putInt("doType", -1);
		parameters.putInt("itemId", this.favoriteItemId);
		// With no bound service yet, this starts the bind and the delete request is sent once it connects.
		if (this.httpService != null) {
			this.httpService.startRequest("item/favoriteApi", HttpUtils.HttpMethod.POST, parameters, new DeleteFavoriteCallback());
		} else {
			this.pendingDelete = true;
			bindHttpService();
		}
	}
	
	/**
	 * replaceOnLoad is stored on the cache, and requestFavoriteList reads it to choose the
	 * starting id.
	 */
	final void refreshList() {
		this.favoriteData.replaceOnLoad = true;
		requestFavoriteList();
	}

	final void loadMore() {
		this.favoriteData.replaceOnLoad = false;
		requestFavoriteList();
	}
	
	private void requestFavoriteList() {
		Bundle parameters = new Bundle();
		// A refresh always sends fromId 0; a load-more sends the cache's current page value
		// instead.
		parameters.putInt("fromId", this.favoriteData.replaceOnLoad == true ? 0 : this.favoriteData.getPage());
		// As in deleteFavorite, without a service the bind is started and this request is
		// sent once it connects.
		if (this.httpService != null) {
			this.httpService.startRequest("item/indexMyFavoriteApi", HttpUtils.HttpMethod.POST, parameters, new FavoriteListCallback());
		} else {
			this.pendingList = true;
			bindHttpService();
		}
	}
	
	/**
	 * Must run before initViews, because the adapter is created over this cache's item list.
	 */
	private void initFavoriteData() {
		this.favoriteData = new FavoriteItemCache();
	}
	
	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_map_color);
		ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.nav_title_title_text);
		title.setText("我收藏的商品");
		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		this.emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		this.emptyTextView = (TextView) findViewById(R.id.listview_no_data_textview_tip);
		
		this.pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.shop_item_my_favorite_pulltorefresh_listview);
		this.pullToRefreshListView.setOnRefreshListener(new FavoriteRefreshListener(this));
		
		this.pullToRefreshListView.setOnItemClickListener(new FavoriteItemClickListener(this));
		
		this.pullToRefreshListView.setOnLastItemVisibleListener(new FavoriteLoadMoreListener(this));
		
		// The context menu is registered on the inner ListView that PullToRefreshListView wraps,
		// not on the wrapper itself.
		ListView listView = this.pullToRefreshListView.getRefreshableView();
		registerForContextMenu(listView);
		this.favoriteAdapter = new FavoriteShopItemAdapter(this, this.favoriteData.getItems());
		listView.setAdapter(this.favoriteAdapter);		
		
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped before any action runs.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch(v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			// Starts the refresh header programmatically, the same as the user pulling down.
			this.pullToRefreshListView.setRefreshing();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires custom title features to be requested before setContentView, and the
		// title layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_item_my_favorite);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		initFavoriteData();
		initViews();
		this.needBind = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_MyFavoritedShopItems_DeleteFavorite");
		this.deleteReceiver = new DeleteFavoriteReceiver();
		// On API 33 and above the receiver is registered as not exported. Older versions instead
		// require senders to hold the app's private broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(deleteReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(deleteReceiver, filter, WCApplication.PRIVATE_BROADCAST_PERMISSION, null);
		}
		// Reuse cached data if it was updated within the last 30 minutes
		if (this.favoriteData.getUpdateTime() != null && this.favoriteData.getItems().size() > 0 && (System.currentTimeMillis() - this.favoriteData.getUpdateTime().getTime() < 1.8E06)) {
			this.pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(this.favoriteData.getUpdateTime()));
			// Mode.BOTH also allows pulling from the end to load more; this is used only while the
			// cache reports a further page.
			this.pullToRefreshListView.setMode(this.favoriteData.hasPage() == true ? Mode.BOTH : Mode.PULL_FROM_START);
		} else {
			this.pullToRefreshListView.setRefreshing();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate. Unbinding happens only if a connection is
		// still recorded.
		unregisterReceiver(this.deleteReceiver);
		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with trackPageStart in onResume so each visible period is tracked.
		AppHelper.trackPageEnd(this, "收藏的商品");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "收藏的商品");
		if (this.needBind) {
			bindHttpService();
		}
		needBind = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
	}
	
	private class DeleteFavoriteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_MyFavoritedShopItems_DeleteFavorite")) {
				// Bundle.getInt returns 0 when the itemId extra is absent.
				ShopItemMyFavoriteActivity.this.favoriteItemId = intent.getExtras().getInt("itemId");
				ShopItemMyFavoriteActivity.this.deleteFavorite();
			}
		}
	}
	
	class DeleteFavoriteCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String resultStr) {
			// The dialog is dismissed first, so it closes whether the delete succeeds or fails.
			if (ShopItemMyFavoriteActivity.this.progressDialog != null) {
				ShopItemMyFavoriteActivity.this.progressDialog.dismiss();
			}
			try {
				JSONObject resultObj = JsonUtils.parseResponse(ShopItemMyFavoriteActivity.this, resultStr);
				// Success means a parsed object whose state is present and equals 0. Any other
				// state, or a JSON error, shows a retry toast and keeps the item.
				if ((resultObj != null) && ((!resultObj.isNull("state")) && (resultObj.getInt("state") == 0))) {
					ShopItemMyFavoriteActivity.this.favoriteData.removeItem(ShopItemMyFavoriteActivity.this.favoriteItemId);
					ShopItemMyFavoriteActivity.this.favoriteAdapter.notifyDataSetChanged();
					if (ShopItemMyFavoriteActivity.this.favoriteData.getItems().size() == 0) {
						ShopItemMyFavoriteActivity.this.emptyLayout.setVisibility(View.VISIBLE);
					} else {
						ShopItemMyFavoriteActivity.this.emptyLayout.setVisibility(View.GONE);
					}

				} else {
					WCApplication.showToast("请重试");
				}
				
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}
	
	class FavoriteListCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String resultStr) {
			// A null response is treated as a failed request. The cache is marked not dirty, so an
			// empty list shows the network-error tip, and the refresh indicator is stopped.
			if (resultStr == null) {
				ShopItemMyFavoriteActivity.this.favoriteData.dirty = false;
				updateEmptyView();
				ShopItemMyFavoriteActivity.this.pullToRefreshListView.onRefreshComplete();
			} else {
				try {
					JSONObject resultObj = JsonUtils.parseResponse(ShopItemMyFavoriteActivity.this, resultStr);
					// A non-zero state or a missing data object leaves the cache and its dirty
					// flag unchanged.
					if ((resultObj != null) && ((!resultObj.isNull("state")) && (resultObj.getInt("state") == 0))) {
						JSONObject dataObj = resultObj.isNull("data") ? null : resultObj.getJSONObject("data");
						if (dataObj != null) {
							ShopItemMyFavoriteActivity.this.favoriteData.dirty = true;
							ShopItemMyFavoriteActivity.this.favoriteData.updateFromJson(dataObj);
							ShopItemMyFavoriteActivity.this.favoriteAdapter.notifyDataSetChanged();
							ShopItemMyFavoriteActivity.this.pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(ShopItemMyFavoriteActivity.this.favoriteData.getUpdateTime()));
						}
					}
				} catch (JSONException e) {
					ShopItemMyFavoriteActivity.this.favoriteData.dirty = false;
				} finally {
					// Runs after success, after an unchanged response and after a JSON error
					// alike. This means the refresh indicator always stops and the pull mode
					// always matches whether another page exists.
					updateEmptyView();
					ShopItemMyFavoriteActivity.this.pullToRefreshListView.onRefreshComplete();
					ShopItemMyFavoriteActivity.this.pullToRefreshListView.setMode(ShopItemMyFavoriteActivity.this.favoriteData.hasPage() == true ? Mode.BOTH : Mode.PULL_FROM_START);
				}
			}
		}
	}
}
