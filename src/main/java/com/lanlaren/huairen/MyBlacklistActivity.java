/*
 * Lists the user's blacklisted users in a pull-to-refresh list and removes entries, sending every
 * request through a bound HttpConnectionService. When the service is not yet bound, deleteEntry
 * and requestList set a pending flag and bind, and HttpServiceConnection.onServiceConnected
 * replays the pending delete first and then the pending list load. BlacklistLoadCallback feeds
 * each page into a BlacklistCache whose item list the adapter shares, then updateEmptyView picks
 * the no-data or network-error tip from the cache's dirty flag. onResume binds once after each
 * onCreate and onDestroy unbinds.
 */
package com.lanlaren.huairen;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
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

import app.cache.BlacklistCache;
import app.list.UserListAdapter;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;

public class MyBlacklistActivity extends FragmentActivity implements View.OnClickListener {
    public final String TAG = "MyBlacklistActivity";

    private HttpConnectionService service;
    private HttpServiceConnection serviceConnection;

    // 是否需要重新绑定服务
    private boolean needsRebind = false;

    // 从通知栏点击而来时，返回时回到首页
    private boolean fromNotification = false;

    private PullToRefreshListView pullListView;

    /**
     * Adapter
     */
    BlacklistCache blacklistData;
    private UserListAdapter listAdapter;

    private FrameLayout emptyView;
    private TextView emptyTipView;

    /**
     * 对话框
     */
    private ProgressDialog progressDialog;

    /**
     * 用于传递给Callback参数
     */
    private int pendingEntryId;

    // 服务连接后需要发送的请求
    private boolean pendingDelete = false;
    /**
     * Set when a list load is asked for before the service is bound; onServiceConnected clears it
     * and sends the request.
     */
    private boolean pendingListRequest = false;

    /**
     * 显示空数据视图
     */
    private void updateEmptyView(){
        // With no items, dirty true means the last load succeeded but was empty (no-data tip);
        // false means it failed, e.g. a null response on the first load shows the network-error
        // tip.
        if (blacklistData.getItems().size() == 0){
            emptyView.setVisibility(View.VISIBLE);

            if (blacklistData.dirty){
                emptyTipView.setText(getResources().getString(R.string.listview_no_data_tip_text));
            }else{
                emptyTipView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定 HttpConnectionService
     */
    public class HttpServiceConnection implements ServiceConnection{
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast relies on the service returning its LocalBinder, which a local in-process
            // binding provides.
            HttpConnectionService.LocalBinder b = (HttpConnectionService.LocalBinder) binder;
            service = b.getService();
            // A pending delete is sent before a pending list load when both were queued.
            if (pendingDelete){
                pendingDelete = false;
                deleteEntry(pendingEntryId);
            }
            if (pendingListRequest){
                pendingListRequest = false;
                requestList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Dropping the connection reference makes onDestroy skip unbindService; the service
            // field itself is not cleared here.
            serviceConnection = null;
        }
    }
    /**
     * 移出黑名单
     */
    private class DeleteCallback extends SimpleRequestCallback{
        @Override
        public void onSuccess(String response) {
            // Closes the non-cancelable dialog opened by deleteEntry, before parsing, so it goes
            // away on success and failure alike.
            if (progressDialog != null){
                progressDialog.dismiss();
            }

            try{
                JSONObject res = JsonUtils.parseResponse(MyBlacklistActivity.this, response);
                // Only a present "state" equal to 0 counts as removed; anything else, or a parse
                // error, shows "请重试" and leaves the list unchanged.
                if (res != null && !res.isNull("state") && res.getInt("state") == 0){
                    // 删除成功
                    blacklistData.removeItem(pendingEntryId);
                    listAdapter.notifyDataSetChanged();
                }else{
                    // 删除失败
                    WCApplication.showToast("请重试");
                }
            }catch (JSONException e){
                // 解析异常
                WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * 移出黑名单
     */
    final void deleteEntry(int id){
        // An earlier dialog is dismissed before a new one is made; the new one is not cancelable,
        // so it stays until DeleteCallback closes it.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(MyBlacklistActivity.this, "移出中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle param = new Bundle();
        param.putInt("id", id);

        if (service != null){
            // The id is stored on both paths so the callback, or the replay after binding, uses
            // the right entry.
            pendingEntryId = id;
            service.startRequest("blacklist/deleteApi", HttpUtils.HttpMethod.POST, param, new DeleteCallback());
        }else{
            pendingEntryId = id;
            pendingDelete = true;
            bindHttpService();
        }
    }

    private void bindHttpService(){
        Intent intent = new Intent(MyBlacklistActivity.this, HttpConnectionService.class);
        // Each bind makes a new connection object; only the latest one is kept for onDestroy to
        // unbind.
        serviceConnection = new HttpServiceConnection();
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    final void reloadFromStart(){
        // replaceOnLoad true makes requestList send fromId 0, loading from the first page.
        blacklistData.replaceOnLoad = true;
        requestList();
    }

    final void loadMore(){
        blacklistData.replaceOnLoad = false;
        requestList();
    }

    private void requestList(){
        Bundle param = new Bundle();
        // fromId is 0 when replacing, otherwise the cache's getPage() value, e.g. 20 if getPage()
        // returns 20 during loadMore.
        param.putInt("fromId", (blacklistData.replaceOnLoad) ? 0 : blacklistData.getPage());
        if (service != null){
            service.startRequest("blacklist/indexApi", HttpUtils.HttpMethod.POST, param, new BlacklistLoadCallback());
        }else{
            pendingListRequest = true;
            bindHttpService();
        }
    }

    /**
     * 黑名单请求响应类
     */
    class BlacklistLoadCallback extends SimpleRequestCallback
    {
        @Override
        public void onSuccess(String response)
        {
            // A null response counts as a failure: dirty becomes false and the refresh header is
            // closed without touching the items.
            if (response == null){
                // 请求失败
                blacklistData.dirty = false;
                updateEmptyView();
                pullListView.onRefreshComplete();
                return;
            }

            try{
                JSONObject res = JsonUtils.parseResponse(MyBlacklistActivity.this, response);
                // A nonzero state or null data leaves the cache as it was; the finally block still
                // closes the refresh and resets the mode.
                if (res != null && !res.isNull("state") && res.getInt("state") == 0)
                {
                    if (!res.isNull("data"))
                    {
                        blacklistData.dirty = true;
                        blacklistData.updateFromJson(res.getJSONObject("data"));
                        listAdapter.notifyDataSetChanged();
                        pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(blacklistData.getUpdateTime()));
                    }
                }
            }catch (JSONException e){
                // 解析响应异常
                blacklistData.dirty = false;
            }finally {
                updateEmptyView();
                pullListView.onRefreshComplete();
                // BOTH enables pulling from the end for the next page only while the cache reports
                // another page; otherwise only pull-from-start refresh is allowed.
                pullListView.setMode(blacklistData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * 初始序列数据
     */
    private void initData()
    {
        // A fresh cache is made on each creation; initViews needs it first because the adapter
        // takes its item list.
        blacklistData = new BlacklistCache();
    }

    /**
     * 导航条、记录列表等
     */
    private void initViews()
    {
        // 标题栏
        RelativeLayout navRelaLayout = (RelativeLayout) this.findViewById(R.id.nav_title_rl);
        navRelaLayout.setBackgroundResource(R.color.theme_main_color);

        final ImageButton backBtn = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);

        TextView titleTextView = (TextView) this
                .findViewById(R.id.nav_title_title_text);
        titleTextView.setText("我的黑名单");

        final Button rightBtn = (Button) this .findViewById(R.id.nav_title_btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        this.emptyView = (FrameLayout) this.findViewById(R.id.listview_no_data_framelayout);
        emptyTipView = (TextView) this.findViewById(R.id.listview_no_data_textview_tip);

        pullListView = (PullToRefreshListView)this.findViewById(R.id.my_visitors_pulltorefresh_listview);
        pullListView.setOnRefreshListener(new MyBlacklistRefreshListener(this));
        pullListView.setOnItemClickListener(new MyBlacklistItemClickListener(this));
        pullListView.setOnLastItemVisibleListener(new MyBlacklistLoadMoreListener(this));

        // Make Context Menus more convenient to use.
        ListView listView = (ListView)pullListView.getRefreshableView();
        registerForContextMenu(listView);

        // Set Adapter
        listAdapter = new UserListAdapter(this, blacklistData.getItems());
        listView.setAdapter(listAdapter);
    }

    // -------------------------Override---------------------------------
    @Override
    public void finish() {
        if (fromNotification){
            // 回到首页
            Logger.write(TAG, "从点击通知而来！");
            Intent intent = new Intent();
            intent.setClass(MyBlacklistActivity.this, MainActivity.class);
            // CLEAR_TOP makes an existing MainActivity come forward with the activities above it
            // finished, instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtils counts as too quick are dropped, so a double tap cannot
        // finish twice or start two refreshes.
        if (FastClickUtils.isFastClick()){
            return;
        }
        switch(v.getId()){
            case R.id.nav_title_imagebtn_back:{
                finish();
                break;
            }
            case R.id.nav_title_btn_right:{
                // Shows the refreshing header from code; the refresh listener set in initViews
                // decides what loads.
                pullListView.setRefreshing();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 您应该在 setContentView() 之前调用 requestWindowFeature()
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_visitors);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.nav_title_common);

        Intent startIntent = this.getIntent();
        if (startIntent != null){
            Bundle bundle = startIntent.getExtras();
            if (bundle != null){
                fromNotification = bundle.getBoolean("fromNotificationClicked", false);
            }
        }

        initData();
        initViews();

        // Tells onResume to bind the HTTP service once this creation is done.
        needsRebind = true;

        // The threshold is 36000 ms, i.e. 36 seconds: cached items updated 10 s ago only restore
        // the header label and mode, while older or empty data triggers a refresh.
        if (blacklistData.getUpdateTime() != null && blacklistData.getItems().size() > 0
                && System.currentTimeMillis() - blacklistData.getUpdateTime().getTime() < 36000.0){
            // 上次更新的时候，有数据时直接初始化Header
            pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(blacklistData.getUpdateTime()));
            pullListView.setMode(blacklistData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            // 否则直接刷新
            pullListView.setRefreshing();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Only unbinds while a connection is held; onServiceDisconnected may already have cleared
        // it.
        if (serviceConnection != null){
            unbindService(serviceConnection);
            serviceConnection = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // 重新绑定 HttpService
        if (this.needsRebind){
            bindHttpService();
        }
        // Cleared after the first resume so later resumes reuse the existing binding.
        this.needsRebind = false;
    }

    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);
    }
    // -----------------------------------------------------------------
}
