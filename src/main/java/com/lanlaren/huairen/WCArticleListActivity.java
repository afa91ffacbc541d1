/*
 * Shows a pull-to-refresh list of articles backed by an ArticleCache and fetches pages from
 * "article/indexApi" through a bound HttpConnectionService. When the service is connected,
 * requestArticles sends the request right away. Otherwise it sets pendingRequest and binds, and
 * ArticleServiceConnection sends the request once the service connects. ArticleListCallback
 * applies the response to the cache, notifies the adapter built on the cache's items, and then
 * updates the empty view and the pull mode. reloadFirstPage and loadNextPage set the cache's
 * replaceOnLoad flag before taking the same request path.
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

import app.cache.ArticleCache;
import app.list.ArticleListAdapter;
import app.model.HomeConfig;
import app.model.Post;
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

/**
 * 文章列表界面
 */
public class WCArticleListActivity extends Activity implements
        View.OnClickListener {
    /**
     * Log tag used when finish reports a launch from a notification.
     */
    public final String tag = "WCArticleListActivity";
    /**
     * Takes the service from the local binder for requestArticles and is the only place that sends
     * a request deferred by pendingRequest.
     */
    public class ArticleServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            connectionService = binder.getService();
            // The flag is cleared before the call, and requestArticles now finds connectionService
            // set, so exactly one deferred request is sent.
            if (pendingRequest) {
                pendingRequest = false;
                requestArticles();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing this reference makes onDestroy skip unbindService.
            serviceConnection = null;
        }
    }

    /**
     * Applies one article list response to articleStore and the list view; every path calls
     * onRefreshComplete so the refresh header closes.
     */
    class ArticleListCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String t) {
            // A null body counts as a failed load: dirty goes false, so updateEmptyView shows the
            // network error text instead of the no-data text.
            if (t == null) {
                articleStore.dirty = false;
                updateEmptyView();
                listView.onRefreshComplete();
                return;
            }

            try {
                JSONObject json = JsonUtils.parseResponse(WCArticleListActivity.this, t);
                // Only state 0 with a non-null data object changes the cache; any other state
                // leaves the items and dirty as they were, but the finally block still runs.
                if (json != null
                        && !json.isNull("state")
                        && json.getInt("state") == 0
                        && !json.isNull("data")) {
                    articleStore.dirty = true;
                    articleStore.updateFromJson(json.getJSONObject("data"));
                    // The adapter was created from articleStore.getItems() in initViews; notifying
                    // it redraws the list from the updated cache.
                    adapter.notifyDataSetChanged();
                    // The item at index 0 is taken as the latest and its id is stored in
                    // HomeConfig; an empty list stores nothing.
                    if (articleStore.getItems() != null && articleStore.getItems().size() > 0) {
                        Post latestItem = (Post) articleStore.getItems().get(0);
                        HomeConfig.getInstance().setBusinessMark(latestItem.getId());
                    }
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(articleStore.getUpdateTime()));
                }
            }
            catch (JSONException e) {
                // A malformed body gets the same empty-view text as a network failure.
                articleStore.dirty = false;
            }
            finally {
                updateEmptyView();
                listView.onRefreshComplete();
                // BOTH also allows pulling from the end while hasPage reports more; otherwise only
                // pulling from the start is allowed.
                listView.setMode(articleStore.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Package-private cache shared by the callback, the empty view and the adapter; dirty records
     * whether the last load got data, and replaceOnLoad makes requestArticles send fromId 0.
     */
    ArticleCache articleStore;
    private ArticleListAdapter adapter;
    private PullToRefreshListView listView;
    private FrameLayout noDataLayout;
    private TextView noDataTextView;
    private ArticleServiceConnection serviceConnection;
    private HttpConnectionService connectionService;
    /**
     * Set in onCreate so that the first onResume binds the service once; later resumes leave the
     * binding alone.
     */
    private boolean pendingBind = false;
    /**
     * True while a request waits for the service to connect.
     */
    private boolean pendingRequest = false;
    /**
     * Read from the fromNotificationClicked extra; makes finish open MainActivity.
     */
    private boolean fromNotification = false;

    /**
     * Shows the placeholder only when the cache has no items. The text depends on dirty: true
     * means the server answered with nothing, false means the last load failed.
     */
    private void updateEmptyView() {
        if (articleStore.getItems().size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            if (articleStore.dirty) {
                noDataTextView.setText(getResources().getString(R.string.listview_no_data_tip_text));
            } else {
                noDataTextView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call creates a new ArticleServiceConnection and replaces the stored one, which
     * onDestroy later unbinds.
     */
    private void bindHttpService() {
        Intent connectionService = new Intent(this, HttpConnectionService.class);
        serviceConnection = new ArticleServiceConnection();
        this.bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Full refresh: with replaceOnLoad true, requestArticles sends fromId 0.
     */
    final void reloadFirstPage() {
        articleStore.replaceOnLoad = true;
        requestArticles();
    }

    /**
     * Next page: requestArticles sends articleStore.getPage() as fromId; for example, a getPage()
     * of 20 sends fromId 20.
     */
    final void loadNextPage() {
        articleStore.replaceOnLoad = false;
        requestArticles();
    }

    private void requestArticles() {
        Bundle params = new Bundle();
        params.putInt("fromId", articleStore.replaceOnLoad ? 0 : articleStore.getPage());

        // Without a connected service this only starts a bind, and the request is sent once the
        // service connects.
        if (connectionService != null) {
            connectionService.startRequest("article/indexApi", HttpUtils.HttpMethod.POST, params, new ArticleListCallback());
        } else {
            pendingRequest = true;
            bindHttpService();
        }
    }

    private void createArticleStore() {
        articleStore = new ArticleCache();
    }

    private void initViews() {
        RelativeLayout titleRL = (RelativeLayout) findViewById(R.id.nav_title_rl);
        titleRL.setBackgroundResource(R.color.theme_article_color);

        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setImageResource(R.drawable.navi_btn_home);
        backBtn.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.nav_title_title_text);
        titleTextView.setText("热门文章");

        Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
        noDataTextView = (TextView) findViewById(R.id.listview_no_data_textview_tip);

        listView = (PullToRefreshListView) findViewById(R.id.article_list_pulltorefresh_listview);
        listView.setOnRefreshListener(new WCArticleListRefreshListener(this));
        listView.setOnItemClickListener(new WCArticleListItemClickListener(this));
        listView.setOnLastItemVisibleListener(new WCArticleListLoadMoreListener(this));

        ListView actualListView = (ListView) listView.getRefreshableView();
        // 注册Context Menu
        registerForContextMenu(actualListView);
        // The adapter is built from the cache's item list, so articleStore must exist first;
        // onCreate calls createArticleStore before initViews.
        adapter = new ArticleListAdapter(this, articleStore.getItems());
        actualListView.setAdapter(adapter);
    }

    @Override
    public void finish() {
        // A launch from a notification starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP before
        // this screen closes, so closing the article list leads to MainActivity.
        if (fromNotification) {
            Logger.write(tag, "从点击通知而来！");
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routing back through finish keeps the notification handling for the back key.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick flags are dropped, so a double tap does not start two refreshes or
        // two finishes.
        if (!FastClickUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.nav_title_btn_right:
                    // setRefreshing shows the refresh header and calls the refresh listener set in
                    // initViews, the same path as a manual pull.
                    listView.setRefreshing();
                    break;

                case R.id.nav_title_imagebtn_back:
                    finish();
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and its layout is set
        // right after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_article_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        // 判断是否来自notification
        Intent intent = this.getIntent();
        if(intent != null){
	        Bundle bundle = intent.getExtras();
	        if(bundle != null){
	        	fromNotification = bundle.getBoolean("fromNotificationClicked", false);
	        }
        }

        createArticleStore();
        initViews();

        /**
         * 判断是否需要立即刷新列表
         */
        pendingBind = true;
        // Refreshes at once when the cache has no timestamp, no items, or data at least 30 minutes
        // old (1.8E06 ms = 1,800,000 ms). Otherwise it only restores the label and the pull mode
        // from the cache.
        if (articleStore.getUpdateTime() == null || articleStore.getItems().size() <= 0
                || System.currentTimeMillis() - articleStore.getUpdateTime().getTime() >= 1.8E06) {
            listView.setRefreshing();
        } else {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    DateUtils.formatUpdateTime(articleStore.getUpdateTime()));
            listView.setMode(articleStore.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    protected void onDestroy() {
        // serviceConnection is null if the service disconnected or was never bound, and then
        // unbinding is skipped.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "文章列表");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "文章列表");

        if (pendingBind) {
            bindHttpService();
        }
        pendingBind = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
