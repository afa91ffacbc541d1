/*
 * Shows the yellow pages published by one user in a pull-to-refresh list, using the "userId" extra
 * as the key of a MyYellowPagesCache. It uses the same bound-service request flow as the
 * favourites fragment. A request made before HttpConnectionService connects is flagged and sent
 * again from onServiceConnected. ListResponseHandler parses replies into the cache and sets
 * locked, which picks the empty-view tip. A receiver registered in onCreate and unregistered in
 * onDestroy refreshes on create broadcasts and edits the cache in place on update and delete
 * broadcasts.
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

import app.cache.MyYellowPagesCache;
import app.list.YellowPageAdapter;
import app.model.UserSession;
import app.model.YellowPage;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageMyListActivity extends Activity implements View.OnClickListener {
    private final String tag = "YellowPageMyListActivity";

    /**
     * Built only when the intent carries extras; initViews and updateRefreshMode read it straight
     * after. Its cacheKey is sent as the request "id" and chooses the title.
     */
    MyYellowPagesCache pageData;
    private HttpConnectionService connectionService;
    private ListServiceConnection serviceConnection;
    
    private YellowPageAdapter adapter;
    private PullToRefreshListView listView;
    private FrameLayout noDataLayout;
    private TextView noDataTip;
    private ListUpdateReceiver receiver;
    
    /**
     * Set in onCreate and cleared on the first onResume, so the service is bound once per
     * creation.
     */
    private boolean pendingBind = false;
    /**
     * Set when requestList finds no service yet; cleared and acted on in onServiceConnected.
     */
    private boolean requestPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.write(tag, "onCreate()");
        // A window feature must be requested before setContentView. setFeatureInt can only set the
        // custom title layout afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);   // 使用自定义Title
        setContentView(R.layout.activity_yellowpage_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // Bundle.getInt gives 0 when the key is absent.
            int userId = bundle.getInt("userId");
            this.pageData = new MyYellowPagesCache(userId);
        }
        
        initViews();
        pendingBind = true;
        // 黄页创建、更新、删除广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("kBroadcast_CreateYellowPageSuccess");
        filter.addAction("kBroadcast_UpdateYellowPageSuccess");
        filter.addAction("kBroadcast_DeleteYellowPageSuccess");
        receiver = new ListUpdateReceiver();
        // Registered here and unregistered in onDestroy with the same instance.
        registerReceiver(receiver, filter);
        
        // Placed after initViews, because it uses listView.
        updateRefreshMode();
    }
    
    @Override
    public void onDestroy() {
        Logger.write(tag, "onDestroy()");
        unregisterReceiver(receiver);
      // 断开连接
        if(serviceConnection != null){
            unbindService(serviceConnection);
            // Cleared so onDestroy cannot unbind the same connection twice.
            serviceConnection = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        Logger.write(tag, "onResume()");
        super.onResume();
        if(pendingBind){
            bindConnectionService();
        }
        pendingBind = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();       
    }
 
    /**
     * Unlike the favourites fragment, a bind failure here is not caught. The reply comes
     * asynchronously to ListServiceConnection.
     */
    private void bindConnectionService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        this.serviceConnection = new ListServiceConnection();
        bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
    }
    
    /**
     * With clearOnUpdate true, requestList sends fromId 0 for the first page.
     */
    final void showMyPagesOnly() {
        this.pageData.clearOnUpdate = true;
        requestList();
    }

    /**
     * With clearOnUpdate false, the request continues from getFromId(), as when loading more.
     */
    final void showAllPages() {
        this.pageData.clearOnUpdate = false;
        requestList();
    }
    
    private void requestList() {
        Bundle params = new Bundle();
        // Example: with cacheKey 42 and clearOnUpdate true, the params are fromId 0 and id 42.
        // With clearOnUpdate false and getFromId() returning 80, they are fromId 80 and id 42.
        params.putInt("fromId", this.pageData.clearOnUpdate ? 0 : this.pageData.getFromId());
        params.putInt("id", this.pageData.cacheKey);
        
        // Without a connected service, binding starts and the request is sent once the service
        // connects.
        if(connectionService != null) {
            connectionService.startRequest("yellowPage/indexMyApi", HttpUtils.HttpMethod.POST, params, new ListResponseHandler());
        }
        else {
            // onServiceConnected clears this flag and calls requestList again once
            // connectionService is set.
            requestPending = true;
            bindConnectionService();
        }       
    }
    
    private void refreshList() {
        this.adapter.notifyDataSetChanged();  // 更新数据显示
        updateEmptyView();
    }
    
    /**
     * With no items, locked (true after a state-0 reply) shows the plain no-data tip; otherwise
     * the network-error tip. This version has no try/catch.
     */
    private void updateEmptyView() {
        if (this.pageData == null || this.pageData.getItems() == null ||
                this.pageData.getItems().size() == 0) {
            this.noDataLayout.setVisibility(View.VISIBLE);
            if (this.pageData.locked) {
                this.noDataTip.setText(getResources().getString(R.string.listview_no_data_tip_text));
            }
            else {
                this.noDataTip.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
        }
        else {
            this.noDataLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * There is no login check here. Data younger than 1000*60*30 = 1,800,000 ms with at least one
     * item is kept; otherwise setRefreshing starts a load. For example, data from 20 minutes ago
     * is kept, while data from 45 minutes ago is reloaded.
     */
    private void updateRefreshMode() {
        // 30分钟内的数据不自动刷新
        if(this.pageData.getUpdatedAt() != null && 
                this.pageData.getItems().size()>0 &&
                System.currentTimeMillis() - this.pageData.getUpdatedAt().getTime() < 1000 * 60 * 30) {
            this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(this.pageData.getUpdatedAt()));
            // Pull-up loading (Mode.BOTH) is enabled only while the cache reports more pages.
            this.listView.setMode(this.pageData.hasMore()?Mode.BOTH:Mode.PULL_FROM_START);
        }
        else {
            this.listView.setRefreshing();
        }
    }
    
    private void initViews() {
        RelativeLayout navTitleRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
        navTitleRl.setBackgroundResource(R.color.theme_yellowpage_color);

        ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backButton.setOnClickListener(this);
        
        TextView title = (TextView) findViewById(R.id.nav_title_title_text);
        // isUser(cacheKey) picks the title: the signed-in user's own list or another user's list.
        title.setText(UserSession.getInstance().isUser(pageData.cacheKey)? "我发布的电话" : "TA发布的电话");
        
        Button rightButton = (Button) findViewById(R.id.nav_title_btn_right);
        rightButton.setText("刷新");        
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
                
        noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
        noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);
        
        listView = (PullToRefreshListView) findViewById(R.id.yellowpage_list_pulltorefresh_listview);
        listView.setOnRefreshListener(new MyListRefreshListener(this));
        listView.setOnItemClickListener(new MyListItemClickListener(this));
        listView.setOnLastItemVisibleListener(new MyListLoadMoreListener(this));

        ListView actualListView = listView.getRefreshableView();
        // The context menu goes on the inner ListView that the wrapper returns.
        registerForContextMenu(actualListView);

        adapter = new YellowPageAdapter(this, this.pageData.getItems(), false);
        actualListView.setAdapter(adapter);
    }
    
    /**
     * Handles each reply to the list request. A null content means the request failed.
     */
    class ListResponseHandler extends SimpleRequestCallback {
        @Override
        public void onSuccess(String content) {
            if(content == null) {
                // 请求失败
                YellowPageMyListActivity.this.pageData.locked = false;
                updateEmptyView();
                YellowPageMyListActivity.this.listView.onRefreshComplete();
            }
            else {
                // 请求成功
                try {
                    JSONObject json = JsonUtils.parseResponse(YellowPageMyListActivity.this, content);
                    // Success needs a non-null "state" equal to 0 and a non-null "data"; any other
                    // reply clears locked and leaves the cache unchanged.
                    if (json != null && !json.isNull("state") && json.getInt("state") == 0 &&
                        !json.isNull("data")) {
                        YellowPageMyListActivity.this.pageData.locked = true;
                        YellowPageMyListActivity.this.pageData.fromJson(json.getJSONObject("data"));
                    }
                    else {
                        YellowPageMyListActivity.this.pageData.locked = false;
                    }
                    refreshList();
                    YellowPageMyListActivity.this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            DateUtils.formatUpdateTime(YellowPageMyListActivity.this.pageData.getUpdatedAt()));
                }
                catch(JSONException e) {
                    // 请求成功，但数据解析不对，请求的数据接口不正确
                    YellowPageMyListActivity.this.pageData.locked = false;
                }
                finally {
                    // The finally block also runs after a JSONException, so the indicator always
                    // stops and the mode follows hasMore().
                    updateEmptyView();

                    YellowPageMyListActivity.this.listView.onRefreshComplete();
                    YellowPageMyListActivity.this.listView.setMode(YellowPageMyListActivity.this.pageData.hasMore()?Mode.BOTH:Mode.PULL_FROM_START);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // 防止速度过快，造成重复提交
        if (FastClickUtils.isFastClick()) {
            return;
        }
        
        switch (v.getId()) {
        case R.id.nav_title_imagebtn_back:       // 返回         
            finish();
            break;            
        case R.id.nav_title_btn_right:       // 刷新
            // Uses the same refresh-listener path as a pull-down gesture.
            this.listView.setRefreshing();
            break;
        default:
            break;
        }
    }
    
    public class ListServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the in-process LocalBinder that HttpConnectionService returns.
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
            YellowPageMyListActivity.this.connectionService = binder.getService();
            // A request queued before the connection is sent once here.
            if (requestPending) {
                requestPending = false;
                requestList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With serviceConnection null, onDestroy does not call unbindService.
            YellowPageMyListActivity.this.serviceConnection = null;
        }
        
    }
    
    /**
     * Keeps the list in step with create, update and delete broadcasts sent elsewhere in the app.
     */
    private class ListUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("kBroadcast_CreateYellowPageSuccess")) {
                // A create broadcast carries no item here, so the whole list is reloaded through
                // the refresh listener.
                YellowPageMyListActivity.this.listView.setRefreshing();
            }
            else if(intent.getAction().equals("kBroadcast_UpdateYellowPageSuccess")) {
                YellowPage page = (YellowPage)intent.getSerializableExtra("updatedYellowPage");
                
                // Replaces the matching cached item with the serialized page from the broadcast,
                // then redraws.
                YellowPageMyListActivity.this.pageData.updateItem(page);
                refreshList();
            }
            else if(intent.getAction().equals("kBroadcast_DeleteYellowPageSuccess")) {
                // The id defaults to 0 if the extra is absent; the key is used exactly as the
                // sender spells it.
                int pageId = intent.getIntExtra("toDeleteYellowPageItemIdd", 0);
                YellowPageMyListActivity.this.pageData.removeItem(pageId);
                refreshList();
            }
        }
    }
}
