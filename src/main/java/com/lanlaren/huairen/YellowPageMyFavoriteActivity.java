/*
 * Shows the signed-in user's favourite yellow pages in a pull-to-refresh list fed from a
 * FavoriteYellowPagesCache that this fragment creates and the list adapter reads. Requests go
 * through a bound HttpConnectionService, which is bound on the first onResume. A request made
 * before the service connects is flagged and sent again from onServiceConnected.
 * FavoriteResponseHandler parses each reply into the cache and sets its locked flag, which picks
 * the empty-list tip. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * drops favourites that were cancelled elsewhere.
 */
package com.lanlaren.huairen;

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

import app.cache.FavoriteYellowPagesCache;
import app.list.FavoriteYellowPageAdapter;
import app.model.UserSession;
import app.util.AppHelper;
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

public class YellowPageMyFavoriteActivity extends Fragment implements View.OnClickListener {
    private final String tag = "YellowPageMyFavoriteActivity";
    /**
     * Created in onCreate through initData, before any view exists, because initViews hands its
     * item list to the adapter. Responses and cancel broadcasts write into it.
     */
    FavoriteYellowPagesCache favoriteData;
    /**
     * Stays null until onServiceConnected; requestFavoriteList uses this to choose between sending
     * now and queuing.
     */
    private HttpConnectionService connectionService;
    /**
     * Non-null while a binding is held, so onDestroy unbinds only when there is something to
     * unbind.
     */
    private FavoriteServiceConnection serviceConnection;
    
    private FavoriteYellowPageAdapter adapter;
    private PullToRefreshListView listView;
    private FrameLayout noDataLayout;
    private TextView noDataTip;
    private FavoriteCancelReceiver receiver;
    
    /**
     * Set in onCreate and cleared on the first onResume, so the bind is started once per creation
     * rather than on every resume.
     */
    private boolean pendingBind = false;

    /**
     * Set when a request is made before the service connects, so it is sent once connected.
     */
    private boolean pendingRequest = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.write(tag, "onCreate()");
        
        initData();
        pendingBind = true;
     // 注册取消收藏广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("kBroadcast_CancelFavoriteYellowPage");
        receiver = new FavoriteCancelReceiver();
        // Registered on the host activity, so it must be unregistered on the same activity with
        // this same instance in onDestroy.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.write(tag, "onCreateView()");
        View v = inflater.inflate(R.layout.activity_yellowpage_tab_home, null, false);
        initViews(v);
        // Must run after initViews, because it reads and drives listView.
        updateRefreshMode();
        return v;
    }

    @Override
    public void onDestroy() {
        Logger.write(tag, "onDestroy()");
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(receiver);
      // 断开连接
        if(serviceConnection != null){
            getActivity().unbindService(serviceConnection);
            // Cleared so a later pass cannot unbind the same connection twice.
            serviceConnection = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        Logger.write(tag, "onResume()");
        super.onResume();
        AppHelper.trackPageStart("电话我的收藏");
        if(pendingBind){
            bindConnectionService();
        }
        pendingBind = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.trackPageEnd("电话我的收藏");
    }

    @Override
    public void onStart() {
        super.onStart();       
    }
 
    /**
     * Any exception is ignored. connectionService then stays null, and a queued request waits for
     * a later bind.
     */
    private void bindConnectionService() {
        try {
            Intent intent = new Intent(getActivity(), HttpConnectionService.class);
            this.serviceConnection = new FavoriteServiceConnection();
            // BIND_AUTO_CREATE starts the service if needed; the binder arrives asynchronously in
            // FavoriteServiceConnection.onServiceConnected.
            getActivity().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        catch(Exception ex){
            // 绑定失败时忽略
        }
    }
    
    private void initViews(View v) {
        RelativeLayout navTitleRl = (RelativeLayout) v.findViewById(R.id.nav_title_rl);
        navTitleRl.setBackgroundResource(R.color.theme_yellowpage_color);

        ImageButton backButton = (ImageButton) v.findViewById(R.id.nav_title_imagebtn_back);
        backButton.setImageResource(R.drawable.navi_btn_home);
        // The back button is handled by FavoriteBackClickListener, which is given this fragment.
        backButton.setOnClickListener(new FavoriteBackClickListener(this));
        
        TextView title = (TextView) v.findViewById(R.id.nav_title_title_text);
        title.setText("我收藏的常用电话");
        
        Button rightButton = (Button) v.findViewById(R.id.nav_title_btn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
                
        noDataLayout = (FrameLayout) v.findViewById(R.id.listview_no_data_framelayout);
        noDataTip = (TextView) v.findViewById(R.id.listview_no_data_textview_tip);
        
        listView = (PullToRefreshListView) v.findViewById(R.id.yellowpage_tab_home_pulltorefresh_listview);
        listView.setOnRefreshListener(new YellowPageFavoriteRefreshListener(this));
        listView.setOnItemClickListener(new YellowPageFavoriteItemClickListener(this));
        listView.setOnLastItemVisibleListener(new YellowPageFavoriteLoadMoreListener(this));

        ListView actualListView = listView.getRefreshableView();
        // The context menu is registered on the inner ListView, not on the pull-to-refresh
        // wrapper.
        registerForContextMenu(actualListView);

        adapter = new FavoriteYellowPageAdapter(getActivity(), this.favoriteData.getItems());
        actualListView.setAdapter(adapter);
    }
    
    /**
     * Sets clearOnUpdate, which makes requestFavoriteList ask for the first page with fromId 0.
     */
    final void showFavoritesOnly() {
        this.favoriteData.clearOnUpdate = true;
        requestFavoriteList();
    }

    /**
     * With clearOnUpdate false, the request continues from the cache's getFromId(), as when
     * loading more.
     */
    final void showAllFavorites() {
        this.favoriteData.clearOnUpdate = false;
        requestFavoriteList();
    }
    
    private void requestFavoriteList() {
        Bundle params = new Bundle();
        // Example: with clearOnUpdate true the request sends fromId 0. With it false and
        // getFromId() returning 120, it sends 120.
        params.putInt("fromId", this.favoriteData.clearOnUpdate ? 0 : this.favoriteData.getFromId());
        
        // If the service is not connected yet, this call starts binding and the request is sent
        // once the service connects.
        if(connectionService != null) {
            connectionService.startRequest("yellowPage/indexMyFavoriteApi", HttpUtils.HttpMethod.POST, params, new FavoriteResponseHandler());
        }
        else {
            // The flag is read by onServiceConnected, which clears it and calls this method again
            // once connectionService is set.
            pendingRequest = true;
            bindConnectionService();
        }       
    }
    
    private void refreshList() {
        this.adapter.notifyDataSetChanged();  // 更新数据显示
        updateEmptyView();
    }
    
    /**
     * With no items, locked (true after a reply with state 0) shows the plain no-data tip;
     * otherwise the network-error tip is shown. Any exception here is caught and ignored.
     */
    private void updateEmptyView() {
        try {
            if (this.favoriteData == null || this.favoriteData.getItems() == null ||
                    this.favoriteData.getItems().size() == 0) {
                this.noDataLayout.setVisibility(View.VISIBLE);
                if (this.favoriteData.locked) {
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
        catch(Exception ex) {
            
        }
    }

    /**
     * When logged out, no automatic refresh happens: only the label and mode are set. When logged
     * in, cached data newer than 30 minutes (1000*60*30 = 1,800,000 ms) with at least one item is
     * kept. For example, data saved 10 minutes ago with 5 items is kept, while data from 40
     * minutes ago triggers setRefreshing.
     */
    private void updateRefreshMode() {
        if (!UserSession.getInstance().isLoggedIn()) {
            this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(this.favoriteData.getUpdatedAt()));
            // Mode.BOTH turns on pull-up loading only while the cache reports more pages;
            // otherwise only pull-down refresh is allowed.
            this.listView.setMode(this.favoriteData.hasMore()?Mode.BOTH:Mode.PULL_FROM_START);
        }
        // 30分钟内的数据不自动刷新
        else if(this.favoriteData.getUpdatedAt() != null && 
            this.favoriteData.getItems().size()>0 &&
            System.currentTimeMillis() - this.favoriteData.getUpdatedAt().getTime() < 1000 * 60 * 30) {
            this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(this.favoriteData.getUpdatedAt()));
            this.listView.setMode(this.favoriteData.hasMore()?Mode.BOTH:Mode.PULL_FROM_START);
        }
        else {
            // Starts the refresh indicator, which leads to the refresh listener and then a
            // request.
            this.listView.setRefreshing();
        }
    }
    
    /**
     * Receives every reply for the favourites request. A null content means the request failed.
     */
    class FavoriteResponseHandler extends SimpleRequestCallback {
        @Override
        public void onSuccess(String content) {
            if(content == null) {
                // 请求失败
                YellowPageMyFavoriteActivity.this.favoriteData.locked = false;
                updateEmptyView();
                YellowPageMyFavoriteActivity.this.listView.onRefreshComplete();
            }
            else {
                // 请求成功
                try {
                    JSONObject json = JsonUtils.parseResponse(getActivity(), content);
                    // Success needs a non-null "state" equal to 0 and a non-null "data". For
                    // example, {"state":0,"data":{...}} sets locked and loads the cache, while
                    // {"state":1} only clears locked.
                    if (json != null && !json.isNull("state") && json.getInt("state") == 0 &&
                        !json.isNull("data")) {
                        YellowPageMyFavoriteActivity.this.favoriteData.locked = true;
                        YellowPageMyFavoriteActivity.this.favoriteData.fromJson(json.getJSONObject("data"));
                    }
                    else {
                        YellowPageMyFavoriteActivity.this.favoriteData.locked = false;
                    }
                    // Runs for both the success and the rejected-state branch, so the empty view
                    // follows locked.
                    refreshList();
                    YellowPageMyFavoriteActivity.this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            DateUtils.formatUpdateTime(YellowPageMyFavoriteActivity.this.favoriteData.getUpdatedAt()));
                }
                catch(JSONException e) {
                    // 请求成功，但数据解析不对，请求的数据接口不正确
                    YellowPageMyFavoriteActivity.this.favoriteData.locked = false;
                }
                finally {
                    // The finally block runs after a JSONException as well, so the refresh
                    // indicator always stops and the mode again tracks hasMore().
                    updateEmptyView();

                    YellowPageMyFavoriteActivity.this.listView.onRefreshComplete();
                    YellowPageMyFavoriteActivity.this.listView.setMode(YellowPageMyFavoriteActivity.this.favoriteData.hasMore()?Mode.BOTH:Mode.PULL_FROM_START);
                }
            }
        }
    }
    
    private void initData() {        
        this.favoriteData = new FavoriteYellowPagesCache();
    }
    
    @Override
    public void onClick(View v) {
        // 防止速度过快，造成重复提交
        if (FastClickUtils.isFastClick()) {
            return;
        }
        
        switch (v.getId()) {
        case R.id.nav_title_imagebtn_back:       // 返回         
            // Closes the host activity, not only this fragment.
            getActivity().finish();
            break;        
        case R.id.nav_title_btn_right:       // 刷新
            // The refresh button goes through the same refresh-listener path as a pull-down.
            this.listView.setRefreshing();
            break;
        default:
            break;
        }
    }
    
    public class FavoriteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service to return its LocalBinder, which works only for an
            // in-process service.
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
            YellowPageMyFavoriteActivity.this.connectionService = binder.getService();
            // Sends a request queued by requestFavoriteList once, clearing the flag first.
            if (YellowPageMyFavoriteActivity.this.pendingRequest) {
                YellowPageMyFavoriteActivity.this.pendingRequest = false;
                requestFavoriteList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing serviceConnection makes onDestroy skip unbindService.
            YellowPageMyFavoriteActivity.this.serviceConnection = null;
        }
        
    }
    
    // 取消收藏
    private class FavoriteCancelReceiver extends BroadcastReceiver {

        /**
         * Removes one cancelled favourite from the cache and redraws the list and empty view.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 删除指定Item数据
            if(intent.getAction().equals("kBroadcast_CancelFavoriteYellowPage")) {
                // The id defaults to 0 when the extra is missing; the key is used exactly as the
                // sender spells it.
                int pageId = intent.getIntExtra("toCancelFavoriteYellowPageItemIdd", 0);
                YellowPageMyFavoriteActivity.this.favoriteData.removeItem(pageId);
                refreshList();
            }

        }

    }
}
