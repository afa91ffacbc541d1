/*
 * Lists discounted shop items in a pull-to-refresh list backed by an ItemSalesCache. onCreate
 * builds the cache and the views, then either shows cached data less than 30 minutes old or starts
 * a refresh; onResume binds HttpConnectionService. requestList sends the page number. When no
 * service is bound, it sets requestPending, and onServiceConnected sends the request once the
 * binding arrives. When the screen was opened from a notification, finishing it also starts
 * MainActivity.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.list.RecommendAdapter;
import app.cache.ItemSalesCache;
import app.model.HomeConfig;
import app.model.ShopItem;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐
 *
 */
public class ItemRecommendActivity extends Activity implements View.OnClickListener {
	private HttpConnectionService httpService;
	private ItemRecommendServiceConnection serviceConnection;
	public final String logTag = "ItemRecommendActivity"; 
	// 进入推荐界面时是否需要重新绑定服务
	private boolean needRebind = false;
	/**
	 * Read from the "fromNotificationClicked" extra; finish uses it to decide whether to start
	 * MainActivity.
	 */
	private boolean fromNotification = false;// 从点击通知而来
	/**
	 * Set by requestList when no service is bound, then cleared and acted on by
	 * onServiceConnected.
	 */
	private boolean requestPending = false;
	
	ItemSalesCache recommendData;
	
	/**
	 * 没有数据的布局
	 */
	private FrameLayout noDataLayout;
	
	/**
	 * 没有数据的提示
	 */
	private TextView noDataTip;
	
	/**
	 * 根据缓存里的数据数量来选择是否显示“没有数据”的View
	 */
	private void updateEmptyView() {
		if (recommendData.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);

			// A loaded but empty cache shows the no-data tip; a cache never loaded shows the
			// network error tip.
			if (recommendData.loaded) {
				noDataTip.setText(getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				noDataTip.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 服务连接
	 */
	public class ItemRecommendServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to HttpConnectionService, cast the IBinder and get HttpConnectionService instance
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            httpService = binder.getService();
            // Sends the request that requestList deferred, once, and clears the flag before doing
            // so.
            if (requestPending) {
                requestPending = false;
                requestList();
            }
        }

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceConnection = null;
		}
    }
	
	/**
	 * 推荐
	 */
	class ItemRecommendCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseInfo) {
			if (responseInfo == null) {
				recommendData.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
			} else {
				try {
					JSONObject json = JsonUtils.parseResponse(ItemRecommendActivity.this, responseInfo);
					// Only state 0 with a data object updates the cache; other states still reach
					// the finally block, which ends the refresh.
					if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
						recommendData.loaded = true;
						recommendData.updateFromJson(json.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						// 更新首页标记
						if (recommendData.getItems() != null && recommendData.getItems().size() > 0) {
							ShopItem data = (ShopItem) recommendData.getItems().get(0);
							HomeConfig.getInstance().setDecorationMark(data.getItemId());
						}
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(recommendData.getUpdateTime()));
					}
				} catch (JSONException e) {
					recommendData.loaded = false;
				} finally {
					updateEmptyView();
					listView.onRefreshComplete();
					// Pull-up loading is enabled only while the cache reports another page.
					listView.setMode(recommendData.hasPage() ? Mode.BOTH : Mode.PULL_FROM_START);
				}
			}
		}
	}
	
	/**
	 * 绑定HTTP连接服务
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ItemRecommendServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 加载第一页
	 */
	final void reloadFirstPage() {
		// clearOnLoad makes requestList ask for page 0 instead of the current page.
		recommendData.clearOnLoad = true;
		requestList();
	}
	
	/**
	 * 加载下一页
	 */
	final void loadNextPage() {
		recommendData.clearOnLoad = false;
		requestList();
	}
	
	/**
	 * 获取推荐的列表
	 */
	private void requestList() {
		Bundle params = new Bundle();
		params.putInt("curPage", recommendData.clearOnLoad ? 0 : recommendData.getCurPage());

		// With no bound service yet, this call binds and the request is sent once the service connects.
		if (httpService != null) {
			httpService.startRequest("item/indexSalesApi", HttpUtils.HttpMethod.POST, params, new ItemRecommendCallback());
		} else {
			requestPending = true;
			bindHttpService();
		}
	}
	
	
	
	private void createData() {
		recommendData = new ItemSalesCache();
	}
	
	private RecommendAdapter adapter;
	
	private PullToRefreshListView listView;

	private void initViews() {
		RelativeLayout navRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navRl.setBackgroundResource(R.color.theme_map_color);
		
		ImageButton backImgBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		// The back button shows a home icon on this screen.
		backImgBtn.setImageResource(R.drawable.navi_btn_home);
		backImgBtn.setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		titleText.setText("打折优惠");
		Button postBtn = (Button) findViewById(R.id.nav_title_btn_right);
		postBtn.setVisibility(View.VISIBLE);
		postBtn.setOnClickListener(this);

		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);
		
		listView = (PullToRefreshListView) findViewById(R.id.item_recommend_pulltorefresh_listview);
		listView.setOnRefreshListener(new ItemRecommendRefreshListener(this));
		listView.setOnItemClickListener(new ItemRecommendItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ItemRecommendLoadMoreListener(this));
		ListView refreshableView = listView.getRefreshableView();
		registerForContextMenu(refreshableView);
		
		adapter = new RecommendAdapter(this, recommendData.getItems());
		
		refreshableView.setAdapter(adapter);
	}
	
	@Override
	public void finish() {
		if (fromNotification) {
			// 从点击通知而来！
			Logger.write(logTag, "从点击通知而来！");
			Intent intent = new Intent();// 主界面
            intent.setClass(ItemRecommendActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
		super.finish();
	};
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back: 
			finish();
			break;
		case R.id.nav_title_btn_right:
			listView.setRefreshing();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.activity_item_recommend);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromNotification = bundle.getBoolean("fromNotificationClicked", false);
			}
		}
		
		createData();
		initViews();
		needRebind = true;
		// Cached items updated less than 30 × 60 × 1000 = 1,800,000 ms ago are shown without a
		// request; for example data from 10 minutes ago only sets the label and the pull mode,
		// while data from 40 minutes ago, or none at all, starts a refresh.
		if (recommendData.getUpdateTime() != null && recommendData.getItems().size() > 0 && (System.currentTimeMillis() - recommendData.getUpdateTime().getTime()) < 30 * 60 * 1000) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(recommendData.getUpdateTime()));
			listView.setMode(recommendData.hasPage() ? Mode.BOTH : Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
	}

	@Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(ItemRecommendActivity.this, "打折优惠");
    }

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(ItemRecommendActivity.this, "打折优惠");
		// needRebind is true only after onCreate, so the bind runs once per instance.
		if (needRebind) {
			bindHttpService();
		}
		needRebind = false;
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
