/*
 * Shows the user's score history in a pull-to-refresh list and pages through it by a fromId. Every
 * request goes through the bound HttpConnectionService; if the service is not bound yet, the
 * request is flagged in pendingRequest and sent from onServiceConnected. reloadFromStart and
 * loadMore set clearOnLoad to pick fromId 0 or the cache's last id. The callback then updates the
 * cache, adapter, empty view and the list's pull mode. On create, a cache that already holds items
 * updated under 30 minutes ago is shown without a refresh.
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

import app.cache.ScoreCache;
import app.list.ScoreDetailAdapter;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyScoreDetailActivity extends Activity implements View.OnClickListener{
    ScoreCache scoreData;
    public final String logTag = "MyScoreDetailActivity";

    private PullToRefreshListView listView;
    private FrameLayout emptyLayout;
    private TextView emptyText;
    private ScoreDetailAdapter adapter;
    private HttpConnectionService connectionService;
    private ScoreServiceConnection serviceConnection;

    private boolean needBind = false;
    /**
     * A boolean, so several requests made before binding collapse into one replay. clearOnLoad at
     * replay time decides which page is fetched.
     */
    private boolean pendingRequest = false;
    /**
     * The empty layout appears only with zero items. loaded picks the "no data" text after a good
     * load and the network-error text otherwise.
     */
    private void updateEmptyView() {
        if (scoreData.getItems().size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (scoreData.loaded) {
                emptyText.setText(getResources().getString(R.string.listview_no_data_tip_text));
            } else {
                emptyText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public class ScoreServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            HttpConnectionService.LocalBinder serviceBinder = (HttpConnectionService.LocalBinder) binder;
            connectionService = serviceBinder.getService();
            // Cleared before replaying, so the replayed request cannot queue itself again.
            if (pendingRequest) {
                pendingRequest = false;
                requestScores();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            serviceConnection = null;
        }
    }

    private void bindConnectionService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new ScoreServiceConnection();
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Package access for callers elsewhere in the package. Sets clearOnLoad to true so the request
     * starts from fromId 0.
     */
    final void reloadFromStart() {
        scoreData.clearOnLoad = true;
        requestScores();
    }

    /**
     * Sets clearOnLoad to false so the request continues from getLastFromId().
     */
    final void loadMore() {
        scoreData.clearOnLoad = false;
        requestScores();
    }

    /**
     * For example, after reloadFromStart the params hold fromId 0; after loadMore they hold the
     * cache's last id.
     */
    private void requestScores() {
        Bundle params = new Bundle();
        params.putInt("fromId", scoreData.clearOnLoad ? 0 : scoreData.getLastFromId());
        if (connectionService != null) {
            connectionService.startRequest("score/indexMyApi", HttpUtils.HttpMethod.POST, params, new ScoreDetailCallback());
        } else {
            pendingRequest = true;
            bindConnectionService();
        }
    }

    /**
     * A null result skips parsing but still updates the empty view and ends the refresh animation.
     */
    class ScoreDetailCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String rawJsonResult) {
            if (rawJsonResult == null) {
                scoreData.loaded = false;
                //results failed, update empty view and refresh finished
                updateEmptyView();
                listView.onRefreshComplete();
            } else {
                try {
                    JSONObject json = JsonUtils.parseResponse(MyScoreDetailActivity.this, rawJsonResult);
                    if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
                        scoreData.loaded = true;
                        scoreData.updateFromJson(json.getJSONObject("data"));
                        adapter.notifyDataSetChanged();
                        listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(scoreData.getUpdateTime()));
                    }
                } catch (JSONException e) {
                    scoreData.loaded = false;
                } finally {
                    updateEmptyView();
                    //results finished, close refresh view
                    listView.onRefreshComplete();
                    listView.setMode(scoreData.hasLastFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }
    }

    private void initScoreData() {
        scoreData = new ScoreCache();
    }

    private void initViews() {
        RelativeLayout navi_rl = (RelativeLayout) findViewById(R.id.nav_title_rl);
        navi_rl.setBackgroundResource(R.color.theme_main_navi_color);
        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
        titleText.setText("我的积分记录");

        Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
        emptyText = (TextView) findViewById(R.id.listview_no_data_textview_tip);

        listView = (PullToRefreshListView) findViewById(R.id.my_score_detail_pulltorefresh_listview);
        listView.setOnRefreshListener(new ScoreDetailRefreshListener(this));
        listView.setOnItemClickListener(new ScoreDetailItemClickListener(this));
        listView.setOnLastItemVisibleListener(new ScoreDetailLoadMoreListener(this));

        ListView realListView = listView.getRefreshableView();
        // The context menu is registered on the inner ListView, because PullToRefreshListView
        // wraps it.
        registerForContextMenu(realListView);

        // The adapter is built over the cache's item list, so initScoreData must run before this.
        adapter = new ScoreDetailAdapter(this,scoreData.getItems());
        realListView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_score_detail);
        //titlebar设置用于标题的自定义View布局文件
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        initScoreData();

        initViews();

        needBind = true;
        //check if old data exists and cache time for refresh
        if (scoreData.getUpdateTime() != null && scoreData.getItems().size() > 0 && System.currentTimeMillis() - scoreData.getUpdateTime().getTime() < 30 * 60 * 1000) {
            //update the last refresh time label
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(scoreData.getUpdateTime()));
            listView.setMode(scoreData.hasLastFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            //simulate refresh
            listView.setRefreshing();
        }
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
    protected void onDestroy() {
        // Skipped when the service reported a disconnect, since that nulls serviceConnection.
        if (serviceConnection != null) {
            this.unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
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
                // The right title button gets no text here and starts the same refresh as a pull
                // from the top.
                listView.setRefreshing();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is paired with trackPageEnd in onPause under the same
        // name.
        AppHelper.trackPageStart(this, "我的积分列表");
        // Binds only on the first resume after onCreate; needBind is cleared right after.
        if (needBind) {
            bindConnectionService();
        }
        needBind = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "我的积分列表");
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
