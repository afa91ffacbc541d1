/*
 * Shows one yellow-page category as a pull-to-refresh list backed by a YellowPagesCache keyed by
 * the categoryId from the launching intent. reloadFirstPage asks for page 0 with the cache's
 * clearOnUpdate set, and loadNextPage asks for the cache's current page with it cleared; each
 * response updates the cache, the adapter, the empty-state text and the pull mode. Requests go
 * through a bound HttpConnectionService; if it is not bound yet, the request is remembered and
 * sent again once the connection is made. Broadcasts about created, updated or deleted entries
 * start a refresh or patch the cache in place.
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

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.YellowPagesCache;
import app.list.YellowPageAdapter;
import app.model.YellowPage;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;

public class YellowPageListActivity extends Activity implements View.OnClickListener {
    private final String TAG = "YellowPageListActivity";

    private PullToRefreshListView pullToRefreshList;
    private TextView noDataTip;
    private FrameLayout noDataLayout;
    private YellowPageAdapter listAdapter;

    private int categoryId;
    private String title;

    YellowPagesCache listData;

    private HttpConnectionService httpService;
    private HttpServiceConnection serviceConnection;
    /**
     * True only from onCreate until the first onResume, so the lifecycle binds the service once
     * per activity instance; requestList may still bind on its own.
     */
    private boolean shouldBindService = false;
    /**
     * Set when requestList runs before httpService is available; onServiceConnected clears it and
     * sends the request.
     */
    private boolean pendingRequest = false;

    //广播接收器：广播变更
    private YellowPageChangeReceiver changeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.write(TAG, "onCreate()");
        // Must be requested before setContentView; the custom title layout is then applied by
        // setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 页面布局
        setContentView(R.layout.activity_yellowpage_list);
        // 自定义标题栏
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        // Defaults used when the intent carries no extras: category 0 and an empty title.
        categoryId = 0;
        title = "";
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            categoryId = bundle.getInt("categoryId");
            title = bundle.getString("title");
        }
        // The cache must exist before initViews, which hands its item list to the adapter, and
        // before updateRefreshMode reads it.
        createListData();
        initViews();

        shouldBindService = true;
        //广播：变更内容
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kBroadcast_CreateYellowPageSuccess");
        intentFilter.addAction("kBroadcast_UpdateYellowPageSuccess");
        intentFilter.addAction("kBroadcast_DeleteYellowPageSuccess");
        changeReceiver = new YellowPageChangeReceiver();
        this.registerReceiver(changeReceiver, intentFilter);

        // May start a refresh at once; a request made before the service binds is held through
        // pendingRequest.
        updateRefreshMode();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.write(TAG, "onResume()");
        super.onResume();
        // 页面统计开始
        AppHelper.trackPageStart("电话列表页");

        if (shouldBindService) {
            this.bindHttpService();
        }

        // Cleared after the first resume so later resumes do not bind again.
        shouldBindService =  false;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.trackPageEnd("电话列表页");

    }

    @Override
    public void onDestroy() {
        Logger.write(TAG, "onDestroy()");
        this.unregisterReceiver(changeReceiver);

        // serviceConnection is null after a disconnect, in which case unbinding is skipped.
        if (serviceConnection != null) {
            this.unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    private void bindHttpService() {
        Intent serviceIntent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new HttpServiceConnection();
        this.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //下拉：刷新数据
    final void reloadFirstPage() {
        // requestList reads this flag to ask for page 0, and it stays on the cache for when the
        // response is parsed.
        listData.clearOnUpdate = true;
        requestList();
    }

    //上拉：之后的数据
    final void loadNextPage() {
        listData.clearOnUpdate = false;
        requestList();
    }

    // 发送请求页面内容
    private void requestList() {
        Bundle requestParams = new Bundle();
        // The category id comes from the cache key, set from categoryId in createListData.
        // Example: a refresh on category 5 posts categoryId 5, areaId 0, curPage 0.
        requestParams.putInt("categoryId", listData.cacheKey);
        requestParams.putInt("areaId", 0);
        requestParams.putInt("curPage", listData.clearOnUpdate ? 0 : listData.getCurPage());
        if (this.httpService != null) {
            this.httpService.startRequest("yellowPage/indexApi", HttpUtils.HttpMethod.POST, requestParams, new ListResponseHandler());
        }
        else {
            // Without a bound service the request is deferred: pendingRequest makes
            // onServiceConnected call requestList again, which rebuilds the parameters from the
            // cache at that moment.
            pendingRequest = true;
            this.bindHttpService();
        }
    }

    //被请求数据成功（返回的array数据）和广播接受（变化后的额内容）的时候
    private void refreshListUi() {
        listAdapter.notifyDataSetChanged();
        this.updateNoDataView();
    }

    private void updateNoDataView() {
        if (listData == null || listData.getItems() == null || listData.getItems().size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            // locked tells an empty but successful result from a failed one; in this class it is
            // set true only after a response with state 0 and data was parsed, so an empty list
            // then shows the no-data text, otherwise the network-error text.
            if (listData.locked) {
                noDataTip.setText(this.getResources().getString(R.string.listview_no_data_tip_text));
            }
            else {
                noDataTip.setText(this.getResources().getString(R.string.network_error_no_data_tip_text));
            }
        }
        else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void updateRefreshMode() {
        // 数据为空或超过半小时则自动刷新
        if (listData.getUpdatedAt() == null || listData.getItems().size() == 0 || System.currentTimeMillis() - listData.getUpdatedAt().getTime() >= 1 * 60 * 60 * 1000 / 2) {
            pullToRefreshList.setRefreshing();
            return;
        }

        pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(listData.getUpdatedAt()));
        // BOTH allows pulling up for more when the cache reports further pages; otherwise only
        // pull-down is allowed.
        pullToRefreshList.setMode(listData.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onClick(View v)
    {
        if (FastClickUtils.isFastClick()) return;

        switch (v.getId()) {
        case R.id.nav_title_imagebtn_back:
            //左上角返回按钮：finish
            this.finish();
            break;
        case R.id.nav_title_btn_right:
            // The right title button, labelled for refresh in initViews, starts the same refresh
            // as a pull-down.
            this.pullToRefreshList.setRefreshing();
            break;
        default:
            break;
        }
    }

    private void createListData() {
        listData = new YellowPagesCache(categoryId);
    }

    private void initViews() {
        // navigation bar
        RelativeLayout titleBar = (RelativeLayout)this.findViewById(R.id.nav_title_rl);
        titleBar.setBackgroundResource(R.color.theme_yellowpage_color);
        ImageButton backBtn = (ImageButton)this.findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);
        TextView titleText = (TextView)this.findViewById(R.id.nav_title_title_text);
        titleText.setText(title);
        Button btnRight = (Button)this.findViewById(R.id.nav_title_btn_right);
        btnRight.setText("刷新");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);

        noDataLayout = (FrameLayout)this.findViewById(R.id.listview_no_data_framelayout);
        noDataTip = (TextView)this.findViewById(R.id.listview_no_data_textview_tip);

        pullToRefreshList = (PullToRefreshListView)this.findViewById(R.id.yellowpage_list_pulltorefresh_listview);
        //下拉刷新，data 变化
        pullToRefreshList.setOnRefreshListener(new ListRefreshListener(this));
        pullToRefreshList.setOnItemClickListener(new ListItemClickListener(this));
        //上提：加载更多
        pullToRefreshList.setOnLastItemVisibleListener(new ListLoadMoreListener(this));

        ListView actualListView = pullToRefreshList.getRefreshableView();
        // The context menu is registered on the inner ListView, not on the pull-to-refresh
        // wrapper.
        this.registerForContextMenu(actualListView);

        // The adapter is given the cache's item list, and refreshListUi only notifies it, so this
        // list is the adapter's only data.
        listAdapter = new YellowPageAdapter(this, this.listData.getItems(), false);
        actualListView.setAdapter(listAdapter);

    }

    class ListResponseHandler extends SimpleRequestCallback {
        @Override
        public void onSuccess(String responseString) {
            // A null body counts as failure; this early return skips the try block and its
            // finally, so the empty-state view and refresh completion are handled here, and the
            // pull mode is left unchanged.
            if (responseString == null) {
                listData.locked = false;
                updateNoDataView();
                pullToRefreshList.onRefreshComplete();
                return;
            }

            try {
                JSONObject dataObject = JsonUtils.parseResponse(YellowPageListActivity.this, responseString);
                // Only state 0 with a non-null data object is accepted; anything else leaves the
                // cache contents unchanged and marks it unlocked.
                if (dataObject != null && !dataObject.isNull("state") && dataObject.getInt("state") == 0 && !dataObject.isNull("data")) {
                    listData.locked = true;
                    listData.fromJson(dataObject.getJSONObject("data"));
                }
                else {
                    listData.locked = false;
                }
                refreshListUi();
                pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(listData.getUpdatedAt()));
            } catch (JSONException e) {
                // A parse error marks failure; finally still runs, so the spinner stops and the
                // mode is reset.
                listData.locked = false;
            } finally {
                updateNoDataView();
                pullToRefreshList.onRefreshComplete();
                //mode:上下拉
                pullToRefreshList.setMode(listData.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    public class HttpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Stores the service for requestList, then replays a request that arrived before
            // binding finished.
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
            httpService = binder.getService();
            if (pendingRequest) {
                pendingRequest = false;
                requestList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing serviceConnection makes onDestroy skip unbindService.
            serviceConnection = null;
        }
    }
    //广播接收器
    private class YellowPageChangeReceiver extends BroadcastReceiver {
        //收到广播的变更信息
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new entry is fetched by starting a refresh rather than inserted locally.
            if (intent.getAction().equals("kBroadcast_CreateYellowPageSuccess")) {
                //拉取并刷新
                pullToRefreshList.setRefreshing();
            }
            else if (intent.getAction().equals("kBroadcast_UpdateYellowPageSuccess")) {
                //属性变更1：更新serials对象的属性
                YellowPage updatedItem = (YellowPage)intent.getSerializableExtra("updatedYellowPage");
                //属性变更2
                listData.updateItem(updatedItem);
                //属性变更3
                refreshListUi();
            }
            else if (intent.getAction().equals("kBroadcast_DeleteYellowPageSuccess")) {
                // The sender must use this exact extra key; a missing extra gives id 0.
                int itemId = intent.getIntExtra("toDeleteYellowPageItemIdd", 0);
                listData.removeItem(itemId);
                refreshListUi();
            }
        }
    }
}
