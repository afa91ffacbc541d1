/*
 * Shows one shop evaluation as a fixed list header and pages its replies below it in a
 * pull-to-refresh list. Requests go through a bound HttpConnectionService; if the service is not
 * connected yet, the request is marked pending and sent again from onServiceConnected.
 * ReplyLoadCallback writes each response into a per-evaluation ShopReplyCache, whose clearOnLoad
 * flag chooses between a first page and the next page; refresh or loadMore sets it before
 * requesting. The cache's loaded flag and item count decide the empty-state tip, and its last-from
 * id decides whether pull-up loading stays enabled.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.cache.ShopReplyCache;
import app.model.Comment2;
import app.model.ShopEvaluation;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

/**
 * Lists the replies to one shop evaluation, with pull-down to refresh and pull-up to load more.
 * The reply button opens WCEvaluateCreateActivity in reply mode.
 */
public class WCEvaluateReplyListActivity extends Activity implements View.OnClickListener {

    /**
     * Set once onCreate has built the views, so the first onResume binds the service; it is
     * cleared afterwards, so later resumes do not bind again.
     */
    private boolean needBind = false;

    private FrameLayout emptyLayout;
    private TextView emptyTipView;

    private PullToRefreshListView listView;
    private ReplyAdapter adapter;

    /**
     * Per-evaluation reply store: its items back the adapter, clearOnLoad selects replace or
     * append, and loaded records whether the last load succeeded.
     */
    ShopReplyCache replyCache;
    private Comment2 evaluateItem;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;

    private HttpConnectionService connectionService;
    private ReplyServiceConnection serviceConnection;
    /**
     * True while a request waits for the service connection. At most one waiting request is kept,
     * and it is rebuilt from replyCache when the connection arrives.
     */
    private boolean requestPending = false;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are ignored, so a double tap cannot open
        // the reply screen twice.
        if (!FastClickUtils.isFastClick()) {
            int id = v.getId();
            switch (id) {
            case R.id.nav_title_imagebtn_back:
                finish();
                break;
            case R.id.evaluate_reply_list_btn_reply:
                if (!UserSession.getInstance().isLoggedIn()) {
                    AppHelper.showLoginRequiredDialog(this);
                } else {
                    // Passes the evaluation's shop, item and comment ids; request code 1000 must
                    // match the one checked in onActivityResult.
                    Intent intent = new Intent(this, WCEvaluateCreateActivity.class);
                    intent.putExtra("shopId", evaluateItem.getShopId());
                    intent.putExtra("itemId", evaluateItem.getShopItemId());
                    intent.putExtra("shopEvaluateId", evaluateItem.getCommentId());
                    startActivityForResult(intent, 1000);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply was posted: reload the list.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            listView.setRefreshing();
        }
    }

    public class ReplyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder comes from HttpConnectionService running in this
            // process.
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            connectionService = binder.getService();
            // A request made before the connection existed is sent now. requestReplies reads
            // clearOnLoad again at this point, so it uses whichever mode was set last.
            if (requestPending) {
                requestPending = false;
                requestReplies();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes onDestroy skip unbindService.
            serviceConnection = null;
        }
    }

    /**
     * Handles both refresh and load-more replies; replyCache.clearOnLoad decides replace or append.
     */
    class ReplyLoadCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String jsonStrResult) {
            // A null result counts as a failed load: the empty tip switches to the network-error
            // text if there are no replies, and the pull mode is left unchanged.
            if (null == jsonStrResult) {
                replyCache.loaded = false;
                updateEmptyView();
                listView.onRefreshComplete();
            } else {
                try {
                    JSONObject jsonData = JsonUtils.parseResponse(WCEvaluateReplyListActivity.this, jsonStrResult);
                    // Only a parsed response with state 0 and a non-null data object changes the
                    // cache. Any other state leaves loaded and the items as they were, and the
                    // finally block still ends the refresh.
                    if (jsonData != null && !jsonData.isNull("state") && jsonData.getInt("state") == 0) {
                        if (!jsonData.isNull("data")) {
                            replyCache.loaded = true;
                            replyCache.updateFromJson(jsonData.getJSONObject("data"));
                            adapter.notifyDataSetChanged();
                            listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(replyCache.getUpdateTime()));
                        }
                    }
                } catch (JSONException e) {
                    // Any JSON failure marks the load as failed, including one thrown by
                    // getJSONObject after loaded was already set to true.
                    replyCache.loaded = false;
                } finally {
                    updateEmptyView();
                    listView.onRefreshComplete();
                    // Pull-up loading is offered only while the cache has a last-from id. For
                    // example, after a page that leaves no last-from id, the mode drops to
                    // PULL_FROM_START and only pull-down refresh remains.
                    listView.setMode(replyCache.hasLastFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }
    }

    private void updateEmptyView() {
        // The empty layout shows only when there are no replies. Its tip tells an empty successful
        // load apart from a failed one.
        if (replyCache.getItems().size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (replyCache.loaded) {
                emptyTipView.setText(getResources().getString(R.string.listview_no_data_tip_text));
            } else {
                emptyTipView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void bindConnectionService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        // The connection object is kept so onDestroy can unbind it.
        serviceConnection = new ReplyServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * refresh and loadMore only set the cache's mode before the shared request, so the callback
     * knows whether to replace or append.
     */
    final void refresh() {
        replyCache.clearOnLoad = true;
        requestReplies();
    }

    final void loadMore() {
        replyCache.clearOnLoad = false;
        requestReplies();
    }

    private void requestReplies() {
        Bundle param = new Bundle();
        param.putInt("shopEvaluateId", evaluateItem.getCommentId());
        // A refresh always starts from id 0, while load-more continues from the cache's last id;
        // for example, if getLastFromId returns 57, the request sends fromId 57.
        param.putInt("fromId", replyCache.clearOnLoad ? 0 : replyCache.getLastFromId());
        if (connectionService != null) {
            // Each request gets a new callback, and all of them write to the same replyCache.
            connectionService.startRequest("shop/indexEvaluateReplyApi", HttpUtils.HttpMethod.POST, param, new ReplyLoadCallback());
        } else {
            // With no service yet, the request is deferred and a bind is started;
            // onServiceConnected sends it.
            requestPending = true;
            bindConnectionService();
        }
    }

    private void initViews() {
        RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
        titleRl.setBackgroundResource(R.color.theme_map_color);
        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.nav_title_title_text);
        titleTv.setText("评价的回复");

        Button replyButton = (Button) findViewById(R.id.evaluate_reply_list_btn_reply);
        replyButton.setOnClickListener(this);

        emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
        emptyTipView = (TextView) findViewById(R.id.listview_no_data_textview_tip);

        listView = (PullToRefreshListView) findViewById(R.id.evaluate_reply_list_pulltorefresh_listview);
        // setRefreshing and the pull gestures reach these listeners, which are constructed with
        // this activity.
        listView.setOnRefreshListener(new EvaluateReplyRefreshListener(this));
        listView.setOnLastItemVisibleListener(new EvaluateReplyLoadMoreListener(this));

        // The header and adapter go on the inner ListView that the pull-to-refresh wrapper
        // contains.
        ListView actualListView = (ListView) listView.getRefreshableView();
        // The evaluation itself heads the list.
        actualListView.addHeaderView(createEvaluateHeader(actualListView), null, false);
        // The adapter wraps the list that getItems() returns now. Later cache updates appear after
        // notifyDataSetChanged only if they change that same list.
        adapter = new ReplyAdapter(WCEvaluateReplyListActivity.this, replyCache.getItems());
        actualListView.setAdapter(adapter);
    }

    private View createEvaluateHeader(ListView parent) {
        // Inflating against the list with attachToRoot false gives the header list layout params
        // without attaching it here.
        View header = getLayoutInflater().inflate(R.layout.activity_evaluate_all_item, parent, false);
        ImageView avatar = (ImageView) header.findViewById(R.id.evaluate_all_item_iv_user_avatar);
        TextView userName = (TextView) header.findViewById(R.id.evaluate_all_item_tv_user_name);
        // Without a user, the avatar and name keep their layout defaults.
        if (evaluateItem.getUser() != null) {
            imageLoader.displayImage(evaluateItem.getUser().getAvatar(), avatar, displayOptions, null);
            userName.setText(evaluateItem.getUser().getUsername());
        }
        ((android.widget.RatingBar) header.findViewById(R.id.evaluate_all_item_ratingbar)).setRating(evaluateItem.getLevel());
        ((TextView) header.findViewById(R.id.evaluate_all_item_tv_content)).setText(evaluateItem.getContent());
        ((TextView) header.findViewById(R.id.evaluate_all_item_tv_time)).setText(DateUtils.toDotDateTime(evaluateItem.getAddTime()));
        header.findViewById(R.id.evaluate_all_item_imageview_replycount).setVisibility(View.GONE);
        ((TextView) header.findViewById(R.id.evaluate_all_item_textview_reply_count)).setText("");
        return header;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, and the custom title layout can
        // only be set after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_evaluate_reply_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            evaluateItem = (Comment2) bundle.getSerializable("shopEvaluateItem");
        }
        // Without an evaluation there is nothing to show. Returning before the cache and views are
        // built also leaves serviceConnection null, so onDestroy does nothing.
        if (evaluateItem == null) {
            finish();
            return;
        }

        // Built before initViews because the header's avatar is loaded with these options; avatars
        // get 17 dp rounded corners and RGB_565 bitmaps.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(17.0F)))
                .build();

        // The cache file is kept per evaluation.
        replyCache = new ShopReplyCache(evaluateItem.getCommentId());
        // Needs replyCache and displayOptions to exist already, since the adapter and header use
        // them.
        initViews();

        needBind = true;
        // Reload unless the cached list is non-empty and younger than 30 minutes
        if (replyCache.getUpdateTime() == null || replyCache.getItems().size() == 0
                || System.currentTimeMillis() - replyCache.getUpdateTime().getTime() >= 1800000) {
            // setRefreshing puts the list into its refreshing state, and the library then notifies
            // the registered refresh listener.
            listView.setRefreshing();
        } else {
            // For example, a cache holding replies that was updated 20 minutes ago gives 1,200,000
            // ms, below 1,800,000, so the cached list is shown with its time label and no reload
            // starts.
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(replyCache.getUpdateTime()));
            // Same pull-mode rule as after a load.
            listView.setMode(replyCache.hasLastFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only if this activity bound the service and no disconnect was reported in
        // between.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "店铺评价回复列表");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "店铺评价回复列表");
        if (needBind) {
            bindConnectionService();
        }
        needBind = false;
    }

    /**
     * Builds rows for the replies in the cache's list. The evaluation sits above them as a
     * non-selectable header view, so adapter positions do not count it.
     */
    public class ReplyAdapter extends ArrayAdapter<ShopEvaluation> {
        private LayoutInflater inflater;

        public ReplyAdapter(Activity context, List<ShopEvaluation> items) {
            super(context, 0, items);
            inflater = context.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so the view lookups run once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_evaluate_reply_item, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.evaluate_reply_item_iv_user_avatar);
                holder.userName = (TextView) convertView.findViewById(R.id.evaluate_reply_item_tv_user_name);
                holder.content = (TextView) convertView.findViewById(R.id.evaluate_reply_item_tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.evaluate_reply_item_tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShopEvaluation item = getItem(position);
            if (item.getUser() != null) {
                imageLoader.displayImage(item.getUser().getAvatar(), holder.avatar, displayOptions, null);
                holder.userName.setText(item.getUser().getUsername());
            } else {
                // The name is cleared because a recycled row could still show the previous reply's
                // user.
                holder.userName.setText("");
            }
            holder.content.setText(item.getContent());
            holder.time.setText(DateUtils.toDotDateTime(item.getAddTime()));
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            TextView userName;
            TextView content;
            TextView time;
        }
    }
}
