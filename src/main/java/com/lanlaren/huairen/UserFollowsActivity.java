/*
 * Shows a pull-to-refresh list of users from a follow relationship and lets the user follow or
 * unfollow each of them. List loads and follow changes go through HttpConnectionService, which is
 * bound lazily. While httpService is still null, a bind is started, and a pending list load is
 * repeated once onServiceConnected runs. A button in a list row sends a broadcast that
 * UserFollowsAdapter turns into followUser or a confirmed unfollowUser. The callbacks then write
 * the server's follow state into selectedUser and redraw the list, while the UserFollowCache in
 * followList holds the items, paging position and ready flag that the adapter, the callbacks and
 * the empty view all read.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.UserFollowCache;
import app.list.FollowUserListAdapter;
import app.model.UserRecord;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowsActivity extends Activity implements View.OnClickListener {
    
    public final String TAG = "UserFollowsActivity";
    
    private PullToRefreshListView listView = null;
    private FrameLayout emptyView;
    private TextView emptyTipView;
    
    private ProgressDialog progressDialog;
    private HttpConnectionService httpService;
    private FollowServiceConnection serviceConnection;
    /**
     * Set in onCreate and cleared in the first onResume, so the service is bound once per creation
     * rather than on every resume.
     */
    private boolean needsRebind = false;
    /**
     * Records that reloadFollowList ran before the service was connected; onServiceConnected
     * clears it and repeats the load. Follow and unfollow requests set no such flag.
     */
    private boolean reloadPending = false;
    
    /**
     * The row last acted on from the broadcast. FollowCallback and UnfollowCallback write the
     * server's reply into this record, so it must still be that row when a response arrives.
     */
    private UserRecord selectedUser;
    
    /** List adapter */
    private FollowUserListAdapter adapter;
    
    /** Model */
    UserFollowCache followList;
    
    /** If this activity was start from client notification */
    private boolean fromNotification = false;

    private UserFollowsAdapter followReceiver;

    /**
     * Handles the follow-button broadcast from list rows. The extras carry followOrUnfollow, where
     * a positive value means follow and any other value means unfollow, plus the row index in
     * handlePosition.
     */
    class UserFollowsAdapter extends BroadcastReceiver {
        final UserFollowsActivity activity = UserFollowsActivity.this;

        private UserFollowsAdapter() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("kBroadcast_UserFollowButtonInCell")) {
                final int followOrUnfollow = intent.getExtras().getInt("followOrUnfollow");
                int position = intent.getExtras().getInt("handlePosition");
                // handlePosition indexes followList's items directly, so it must be a valid index
                // into the current list. The element itself is kept, so later changes to
                // selectedUser change that list record.
                selectedUser = (UserRecord) followList.getItems().get(position);
                final int userId = selectedUser.getUserId();

                // Following starts at once; unfollowing asks for confirmation first, and only the
                // positive button sends the request.
                if (followOrUnfollow > 0) {
                    followUser(userId);
                } else {
                    new AlertDialog.Builder(context)
                            .setTitle("真的要取消关注吗？")
                            .setMessage(null)
                            // The listener keeps the userId given here, so confirming
                            // unfollows the user tapped even if selectedUser changes while
                            // the dialog is open.
                            .setPositiveButton("确定", new UserFollowsDeleteDialogListener(this, userId))
                            .setNegativeButton("取消", null)
                            .show();
                }
            }
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the connection is kept in
     * serviceConnection so onDestroy can unbind it.
     */
    private void bindHttpService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new FollowServiceConnection();
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public class FollowServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the service to hand back its LocalBinder, which gives direct access
            // to the service object.
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            httpService = binder.getService();
            // Repeats a list load that was requested while unbound; this is the only request that
            // is deferred.
            if (reloadPending) {
                reloadPending = false;
                reloadFollowList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes onDestroy skip unbindService.
            serviceConnection = null;
        }
    }
    
    /** 关注一个用户 */
    private void followUser(int userId) {
        // Any previous dialog is dismissed before the field is replaced, so only one progress
        // dialog from this activity is shown at a time.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "正在关注...");
        // Not cancelable, so the dialog closes only from a callback or from the unbound branch
        // below.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // start the task
        Bundle params = new Bundle();
        params.putInt("id", userId);

        // Without a connected service the request is not queued: the dialog is closed and only a
        // bind starts, so nothing resends this follow once the service connects.
        if (httpService != null) {
            httpService.startRequest("follow/createApi", HttpUtils.HttpMethod.POST, params, new FollowCallback());
        } else {
            progressDialog.dismiss();
            // rebind the service
            this.bindHttpService();
        }
    }
    
    /** 取消关注 */
    final void unfollowUser(int userId) {
        // Same flow as followUser, but against follow/deleteApi and with UnfollowCallback.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "取消关注...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // start the task
        Bundle params = new Bundle();
        params.putInt("id", userId);

        if (httpService != null) {
            httpService.startRequest("follow/deleteApi", HttpUtils.HttpMethod.POST, params, new UnfollowCallback());
        } else {
            progressDialog.dismiss();
            // rebind the service
            this.bindHttpService();
        }
    }

    final void showFollowers() {
        // With replaceOnUpdate true, reloadFollowList sends fromId 0. showFollowing leaves it
        // false, so the cache's current fromId is sent instead.
        followList.replaceOnUpdate = true;
        this.reloadFollowList();
    }
    
    final void showFollowing() {
        followList.replaceOnUpdate = false;
        this.reloadFollowList();
    }
    
    /** load user follow list */
    private void reloadFollowList() {
        Bundle params = new Bundle();
        // Example: with replaceOnUpdate false and a cache fromId of 57, the request sends fromId
        // 57. With it true, the value is 0 whatever the cache holds.
        params.putInt("fromId", (followList.replaceOnUpdate ? 0 : followList.getFromId()));
        // t carries the cache's userId and id carries its followType, both built from the
        // launching intent's extras in onCreate.
        params.putInt("t", followList.userId);
        params.putInt("id", followList.followType);

        if (httpService != null) {
            httpService.startRequest("follow/indexApi", HttpUtils.HttpMethod.POST, params, new LoadListCallback());
        } else {
            // reloadPending lets onServiceConnected issue this same load once the bind completes.
            reloadPending = true;
            this.bindHttpService();
        }
    }

    private class FollowCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                JSONObject json = JsonUtils.parseResponse(UserFollowsActivity.this, response);

                // Success needs a non-null parsed object with state 0. Any other reply ends in the
                // retry toast, and so does a missing data object or field, since those throw
                // JSONException.
                if (json != null && !json.isNull("state") && json.getInt("state") == 0) {
                    JSONObject data = json.getJSONObject("data");
                    // selectedUser is the element taken from followList's items, so setting its
                    // fields updates the list record that the adapter redraws.
                    if (selectedUser != null) {
                        selectedUser.getUser().setFollowKind(data.getInt("followKind"));
                        selectedUser.getUser().setFollowed(data.getInt("followed"));
                    }
                    // update the cell in the list view
                    adapter.notifyDataSetChanged();
                } else {
                    WCApplication.showToast("请重试");
                }

            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }
    
    /**
     * Handles the follow/deleteApi reply in the same way as FollowCallback handles
     * follow/createApi.
     */
    private class UnfollowCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {
                JSONObject json = JsonUtils.parseResponse(UserFollowsActivity.this, response);

                if (json != null && !json.isNull("state") && json.getInt("state") == 0) {
                    JSONObject data = json.getJSONObject("data");
                    if (selectedUser != null) {
                        selectedUser.getUser().setFollowKind(data.getInt("followKind"));
                        selectedUser.getUser().setFollowed(data.getInt("followed"));
                    }
                    // update the cell in the list view
                    adapter.notifyDataSetChanged();
                } else {
                    WCApplication.showToast("请重试");
                }

            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * Receives the follow/indexApi reply, fills the cache and then settles the empty view, refresh
     * state and paging mode.
     */
    class LoadListCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String response) {
            // A null response counts as a network failure. ready is cleared so the empty view
            // shows the network-error text, and the refresh spinner is stopped.
            if (response == null) {
                followList.ready = false;
                updateEmptyView();
                listView.onRefreshComplete();
                return;
            }

            try {
                JSONObject json = JsonUtils.parseResponse(UserFollowsActivity.this, response);
                // Only state 0 with a data object marks the cache ready and merges the data. A
                // non-zero state leaves ready and the items unchanged, but the finally block still
                // runs.
                if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
                    followList.ready = true;
                    followList.updateFromJson(json.getJSONObject("data"));
                    adapter.notifyDataSetChanged();
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            DateUtils.formatUpdateTime(followList.getUpdateTime()));
                }
            } catch (JSONException e) {
                followList.ready = false;
            } finally {
                updateEmptyView();
                listView.onRefreshComplete();
                // When the cache has a fromId, pulling from both ends is enabled; otherwise only a
                // pull from the start is allowed.
                listView.setMode(followList.hasFromId() ? Mode.BOTH : Mode.PULL_FROM_START);
            }
        }
    }
    
    /**
     * The empty view appears only when the cache holds no items. Its text tells a loaded but empty
     * list (ready true) apart from a failed load.
     */
    private void updateEmptyView() {
        if (followList.getItems().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (followList.ready) {
                emptyTipView.setText(getResources().getString(R.string.listview_no_data_tip_text));
            } else {
                emptyTipView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Needs followList to be set first, since the title and the adapter read it; onCreate creates
     * it just before this call.
     */
    private void initViews() {
        RelativeLayout nav = (RelativeLayout)this.findViewById(R.id.nav_title_rl);
        nav.setBackgroundResource(R.color.theme_main_color);
        
        // left
        ImageButton ibBack = (ImageButton)this.findViewById(R.id.nav_title_imagebtn_back);
        ibBack.setOnClickListener(this);
        // center
        TextView titleText = (TextView)this.findViewById(R.id.nav_title_title_text);
        if (followList != null) {
            // A userId of 0 picks the first title, and any other value picks the second.
            titleText.setText(followList.userId == 0 ? "关注" : "粉丝");
        }
        // right
        Button btnRight = (Button)this.findViewById(R.id.nav_title_btn_right);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(this);
        
        emptyView = (FrameLayout)this.findViewById(R.id.listview_no_data_framelayout);
        emptyTipView = (TextView)this.findViewById(R.id.listview_no_data_textview_tip);
        
        // pull list view
        listView = (PullToRefreshListView)this.findViewById(R.id.my_visitors_pulltorefresh_listview);
        listView.setOnRefreshListener(new UserFollowsRefreshListener(this));
        listView.setOnItemClickListener(new UserFollowsItemClickListener(this));
        listView.setOnLastItemVisibleListener(new UserFollowsLoadMoreListener(this));
        ListView list = listView.getRefreshableView();
        registerForContextMenu(list);
        
        adapter = new FollowUserListAdapter(this, followList.getItems());
        list.setAdapter(adapter);
    }
    
    @Override
    public void finish() {
        
        // When the activity was launched from a notification, MainActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance, before
        // this activity finishes.
        if (fromNotification) {
            // need back to main activity
            Logger.write(TAG, "从点击通知而来！");
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        
        super.finish();
    }
    
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Taps for which FastClickUtils.isFastClick returns true are ignored.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.nav_title_imagebtn_back:
            finish();
            break;
        case R.id.nav_title_btn_right:
            // setRefreshing runs the same refresh listener that a pull gesture would fire.
            listView.setRefreshing();
            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_my_visitors);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        Intent intent = this.getIntent();
        // When an extra is missing, type and userId both default to 0.
        int type = 0, userId = 0;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                fromNotification = bundle.getBoolean("fromNotificationClicked", false);
                type = bundle.getInt("type", 0);
                userId = bundle.getInt("userId", 0);
            }
        }
        
        followList = new UserFollowCache(type, userId);
        
        // init all views
        this.initViews();
        
        // The service is bound in onResume, not here. Until onServiceConnected runs, httpService
        // is null and reloadFollowList starts a bind; the list is requested once it connects.
        needsRebind = true;
        // refresh data if needed
        if (followList.getUpdateTime() == null || followList.getItems().size() <= 0
                || System.currentTimeMillis() - followList.getUpdateTime().getTime() >= 36000) {
            // Refreshes when the cache has never been updated, holds no items, or was updated at
            // least 36000 ms ago. For example, an update 40000 ms old triggers a refresh, while
            // one 10000 ms old only restores the label and paging mode.
            listView.setRefreshing();
        } else {
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    DateUtils.formatUpdateTime(followList.getUpdateTime()));
            listView.setMode(followList.hasFromId() ? Mode.BOTH : Mode.PULL_FROM_START);
        }
        
        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("kBroadcast_UserFollowButtonInCell");
        followReceiver = new UserFollowsAdapter();
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException. Not exported from API 33; earlier versions
        // require the app's own permission.
        if (Build.VERSION.SDK_INT >= 33) {
            this.registerReceiver(followReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(followReceiver, filter, WCApplication.PRIVATE_BROADCAST_PERMISSION, null);
        }
    }

    @Override
    protected void onDestroy() {
        // serviceConnection is null if the service disconnected or was never bound, and unbinding
        // is then skipped.
        if (serviceConnection != null) {
            this.unbindService(serviceConnection);
            serviceConnection = null;
        }
        
        // unregister BroadcastReceiver
        this.unregisterReceiver(followReceiver);
        
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate binds the service; later resumes rely on the lazy binds
        // in the request methods.
        if (needsRebind) {
            this.bindHttpService();
        }
        needsRebind = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
