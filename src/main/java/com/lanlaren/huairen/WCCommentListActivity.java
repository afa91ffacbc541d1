/*
 * Shows the pull-to-refresh comment board for one object in a module. It loads pages from
 * "comment/indexApi" into a CommentCache whose item list backs the adapter. Refresh and load-more
 * set the cache's replaceOnUpdate flag and share requestComments, and CommentListCallback merges
 * the result and updates the empty view, the label and the pull mode. A delete comes in as a
 * broadcast carrying a comment id. The id is posted to "comment/deleteApi" and removed from the
 * cache when the server answers with state 0. Creating a comment opens WCCommentCreateActivity for
 * a result, and a RESULT_OK return triggers a refresh.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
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

import app.cache.CommentCache;
import app.list.CommentListAdapter;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表界面
 */
public class WCCommentListActivity extends Activity implements View.OnClickListener {
    /**
     * Stores the service from the local binder; nothing is queued, so requests made before the
     * connection are not replayed here.
     */
    public class CommentServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            connectionService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing this reference makes onDestroy skip unbindService.
            serviceConnection = null;
        }
    }

    /**
     * Applies one comment page to commentStore; the finally block ends the refresh and resets the
     * pull mode on every parsed response.
     */
    class CommentListCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String t) {
            // A null body marks the load as failed, so the empty view shows the network error
            // text.
            if (t == null) {
                commentStore.loaded = false;
                updateEmptyView();
                listView.onRefreshComplete();
                return;
            }

            try {
                JSONObject json = JsonUtils.parseResponse(WCCommentListActivity.this, t);
                // Only state 0 with a non-null data object merges; other states change neither the
                // items nor loaded.
                if (json != null
                        && !json.isNull("state")
                        && json.getInt("state") == 0
                        && !json.isNull("data")) {
                    commentStore.loaded = true;
                    commentStore.mergeFromJson(json.getJSONObject("data"));
                    adapter.notifyDataSetChanged();
                    // The label shows the cache's update time after a successful merge.
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            DateUtils.formatUpdateTime(commentStore.getUpdatedAt()));
                }
            }
            catch (JSONException e) {
                commentStore.loaded = false;
            }
            finally {
                updateEmptyView();
                listView.onRefreshComplete();
                // BOTH also allows pulling from the end while hasMore is true; otherwise only
                // pulling from the start is allowed.
                listView.setMode(commentStore.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Handles the delete response and uses deleteCommentId, set by DeleteCommentReceiver before
     * the request, to know which item to remove.
     */
    class DeleteCommentCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String t) {
            // Closes the dialog opened by deleteComment before any parsing, so it closes on every
            // outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                JSONObject json = JsonUtils.parseResponse(WCCommentListActivity.this, t);
                if (json != null
                        && !json.isNull("state")
                        && json.getInt("state") == 0) {
                    commentStore.removeItem(deleteCommentId);
                    adapter.notifyDataSetChanged();
                }
                else if(json != null && json.getInt("state") == 1001){
                	if(json.isNull("data")){
                		WCApplication.showToast("删除失败");
                	}
                	else{
                		String errMsg = json.getString("data");
                		new AlertDialog.Builder(WCCommentListActivity.this)
                		                    .setTitle("温馨提示")
                		                    .setMessage(errMsg)
                		                    .setNegativeButton("确定", null)
                		                    .show();
                	}
                }
                else {
                	WCApplication.showToast("请重试");
                }
            }
            catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
            finally {
                // Removing the last item makes the empty view appear.
                updateEmptyView();
            }
        }

    }

    /**
     * Reacts only to the kBroadcast_Comment_DeleteAComment action. It stores the toDeleteCommentId
     * extra before sending the request, so the callback can find the id.
     */
    private class DeleteCommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context contex, Intent intent) {
            if (intent.getAction().equals("kBroadcast_Comment_DeleteAComment")) {
                Bundle extras = intent.getExtras();
                // getInt returns 0 when the extra is missing, and that 0 is then sent as did.
                deleteCommentId = extras.getInt("toDeleteCommentId");
                deleteComment(deleteCommentId);
            }
        }
    }

    /**
     * Package-private cache shared with the adapter and the callbacks; loaded chooses the
     * empty-view text, and replaceOnUpdate makes the request use fromId 0.
     */
    CommentCache commentStore;
    private CommentListAdapter adapter;
    private PullToRefreshListView listView;
    private FrameLayout noDataLayout;
    private TextView noDataTextView;
    private ProgressDialog progressDialog;
    private CommentServiceConnection serviceConnection;
    private HttpConnectionService connectionService;
    private boolean pendingBind = false;
    private DeleteCommentReceiver deleteReceiver;
    private int moduleId;
    private int objectId;
    /**
     * Author of the object, from the authorUserId extra; it is passed to the create screen as
     * replyToUserId.
     */
    private int authorUserId;
    /**
     * Holds only the latest requested id; the delete callback removes whatever id is stored when
     * its response arrives.
     */
    private int deleteCommentId;

    /**
     * Shows the placeholder only when the cache has no items; loaded true gives the no-data text,
     * false gives the network error text.
     */
    private void updateEmptyView() {
        if (commentStore.getItems().size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            if (commentStore.loaded) {
                noDataTextView.setText(getResources().getString(R.string.listview_no_data_tip_text));
            } else {
                noDataTextView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any open progress dialog with a non-cancelable one and then posts did;
     * DeleteCommentCallback or the no-service branch closes the dialog.
     */
    private void deleteComment(int commentId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "删除中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle params = new Bundle();
        params.putInt("did", commentId);

        if(connectionService != null){
        	 connectionService.startRequest("comment/deleteApi", HttpUtils.HttpMethod.POST, params, new DeleteCommentCallback());
        }
        else{
        	// With no service the delete is dropped: a retry toast shows and a bind starts, so the
        	// next attempt can be sent.
        	progressDialog.dismiss();
        	WCApplication.showToast("请重试");
        	bindHttpService();
        }
       
    }

    private void bindHttpService() {
    	 Intent connectionService = new Intent(this, HttpConnectionService.class);
    	 serviceConnection = new CommentServiceConnection();
    	 this.bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Refresh entry: with replaceOnUpdate true, the request starts at fromId 0.
	 */
	final void reloadFirstPage() {
        commentStore.replaceOnUpdate = true;
        requestComments();
    }

    /**
     * Load-more entry: the request continues from commentStore.getFromId().
     */
    final void loadNextPage() {
        commentStore.replaceOnUpdate = false;
        requestComments();
    }

    private void requestComments() {
        Bundle params = new Bundle();
        params.putInt("mid", moduleId);
        params.putInt("obj", objectId);
        // mid and obj pick the board; fromId is 0 for a refresh and otherwise getFromId, for
        // example 57 when getFromId returns 57.
        params.putInt("fromId", commentStore.replaceOnUpdate ? 0 : commentStore.getFromId());

        if(connectionService != null){
        	connectionService.startRequest("comment/indexApi", HttpUtils.HttpMethod.POST, params, new CommentListCallback());
        }
        else{
        	// Only a bind starts here; the request itself is not kept, so the list waits for a
        	// later refresh or load-more.
        	bindHttpService();
        }
    }

    private void createCommentStore() {
        // The cache is keyed by module and object, so it is created after onCreate reads those
        // extras and before initViews builds the adapter on its items.
        commentStore = new CommentCache(moduleId, objectId);
    }

    private void initViews() {
        int bgColor = AppHelper.getThemeColorRes(moduleId);
        RelativeLayout titleRL = (RelativeLayout) findViewById(R.id.nav_title_rl);
        titleRL.setBackgroundResource(bgColor);

        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.nav_title_title_text);
        titleTextView.setText("留言板");

        Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
        noDataTextView = (TextView) findViewById(R.id.listview_no_data_textview_tip);

        // The same module colour tints the title bar, the bottom divider line and the create
        // button.
        findViewById(R.id.comment_list_bottom_view_1px_line).setBackgroundResource(bgColor);

        Button commentBtn = (Button) findViewById(R.id.comment_list_bottom_btn_do_create_comment);
        commentBtn.setOnClickListener(this);
        commentBtn.setBackgroundResource(bgColor);

        listView = (PullToRefreshListView) findViewById(R.id.comment_list_pulltorefresh_listview);
        listView.setOnRefreshListener(new WCCommentListRefreshListener(this));
        listView.setOnLastItemVisibleListener(new WCCommentListLoadMoreListener(this));

        ListView actualListView = (ListView) listView.getRefreshableView();
        // 注册Context Menu
        registerForContextMenu(actualListView);
        adapter = new CommentListAdapter(this, commentStore.getItems(), moduleId, objectId);
        actualListView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 1000 is the request code used when opening WCCommentCreateActivity; a successful
                // post reloads the list through the refresh listener.
                case 1000:
                    listView.setRefreshing();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.nav_title_btn_right:
                    listView.setRefreshing();
                    break;

                case R.id.nav_title_imagebtn_back:
                    finish();
                    break;

                case R.id.comment_list_bottom_btn_do_create_comment:
                    // A user who is not logged in gets the login dialog. A logged-in user opens
                    // the create screen with this board's ids and the author as the reply target.
                    if(!UserSession.getInstance().isLoggedIn()){
                    	AppHelper.showLoginRequiredDialog(this);
                    }
                    else{
                    	Intent intent = new Intent(this, WCCommentCreateActivity.class);
                        intent.putExtra("moduleId", moduleId);
                        intent.putExtra("objectId", objectId);
                        intent.putExtra("replyToUserId", authorUserId);
                        startActivityForResult(intent, 1000);
                    }
                    break;

            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_comment_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            moduleId = extras.getInt("moduleId");
            objectId = extras.getInt("objectId", 0);
            authorUserId = extras.getInt("authorUserId", 0);
        }

        createCommentStore();
        initViews();

        pendingBind = true;
        // Refreshes when the cache has no timestamp, no items, or data at least 6 minutes old
        // (360000 ms). Otherwise it restores the label and the pull mode.
        if (commentStore.getUpdatedAt() == null || commentStore.getItems().size() <= 0
                || System.currentTimeMillis() - commentStore.getUpdatedAt().getTime() >= 360000.0) {
            listView.setRefreshing();
        } else {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    DateUtils.formatUpdateTime(commentStore.getUpdatedAt()));
            listView.setMode(commentStore.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // Registered in onCreate and unregistered in onDestroy, so the receiver listens for the
        // whole life of the activity, not only while it is visible.
        IntentFilter deleteFilter = new IntentFilter();
        deleteFilter.addAction("kBroadcast_Comment_DeleteAComment");
        deleteReceiver = new DeleteCommentReceiver();
        // API 33 accepts an export flag. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // away from this receiver; older versions require the app's own permission instead.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(deleteReceiver, deleteFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deleteReceiver, deleteFilter, WCApplication.PRIVATE_BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate; the receiver always exists by then.
        unregisterReceiver(deleteReceiver);

        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "留言列表");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "留言列表");

        if (pendingBind) {
            bindHttpService();
        }
        pendingBind = false;
    }
}
