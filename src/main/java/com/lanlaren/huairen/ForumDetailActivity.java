/*
 * Shows one forum thread: the main post in a list header, with its replies loaded page by page
 * into a pull-to-refresh list. All network calls go through a bound HttpConnectionService, and
 * each request type has its own callback class that parses the JSON reply and updates the shared
 * ForumPageCache, the header and the bottom-bar buttons. The list loads in one of two views (every
 * post, or author-only), either in normal or reversed order, and switching views reloads it. Reply
 * deletions arrive by local broadcast, and deleting the main post broadcasts the result and closes
 * the screen.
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.ForumDetailAdapter;
import app.cache.ForumPageCache;
import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumDetailActivity extends Activity implements OnClickListener {
    /**
     * Titles for the two list views; the index into this array is the same value as categoryIndex
     * and as the popup item offset used in onClick.
     */
    private String[] categoryNames;
    /**
     * Selected view: 0 for every post, 1 for author-only; refreshListOrder treats any other value
     * like 0.
     */
    private int categoryIndex;
    private TextView titleText;
    /**
     * Category menu opened from the title bar; built once in initPopupMenu and dismissed in
     * onClick when an item is picked.
     */
    PopupWindow popupWindow;
    
    /**
     * At most one progress dialog is shown at a time; each request path dismisses the previous one
     * before creating or clearing it.
     */
    private ProgressDialog progressDialog;

    private PullToRefreshListView listView;
    private ForumDetailAdapter adapter;

    DisplayImageOptions avatarOptions;
    DisplayImageOptions picOptions;

    /**
     * Shared state for the screen: the main post, the reply items bound to the adapter, paging and
     * the current order and filter values.
     */
    ForumPageCache forumPage;
    
    /***** service related *****/
    private HttpConnectionService httpService;
    /**
     * Set when a list request is attempted before the service is bound, so onServiceConnected can
     * send it once binding completes.
     */
    private boolean pendingListRequest = false;
    /**
     * Receives the binder of the local HttpConnectionService and keeps the service reference that
     * every request method checks before sending.
     */
    public class ForumServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
            httpService = binder.getService();
            // Only the list request is replayed here; the flag is cleared first so a second
            // connection callback does not send it twice.
            if (pendingListRequest) {
                pendingListRequest = false;
                requestForumList();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing the connection makes onDestroy skip unbindService; httpService itself keeps
            // its last value.
            serviceConnection = null;
        }
    }

    /**
     * Replaced on every bindHttpService call, so it always holds the most recent connection.
     */
    private ForumServiceConnection serviceConnection;

    /**
     * Starts an auto-creating bind; the service reference only becomes usable later, in
     * onServiceConnected.
     */
    private void bindHttpService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new ForumServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /***** service related ended *****/
    
    class FavoriteCallback extends SimpleRequestCallback {
        /**
         * Handles the reply to toggleFavorite. On state 0 it flips the local favorited flag from
         * whatever it is now, which mirrors the doType that was sent, and updates the button and
         * toast. Any other state, or a JSON error, leaves the flag unchanged and asks the user to
         * retry.
         */
        @Override
        public void onSuccess(String data) {
            // The loading dialog from toggleFavorite is cleared before parsing, so it is closed
            // even when the reply is an error.
            showLoading(false, null);
            try {
                JSONObject root = JsonUtils.parseResponse(ForumDetailActivity.this, data);
                // A missing "state" key makes getInt throw, which lands in the catch below with
                // the same retry toast.
                if (root != null && root.getInt("state") == 0) {
                    if (forumPage.mainForum.getFavorited() > 0) {
                        forumPage.mainForum.setFavorited(0);
                        WCApplication.showToast(ForumDetailActivity.this, "取消收藏");
                        favoriteButton.setSelected(false);
                    }
                    else {
                        forumPage.mainForum.setFavorited(1);
                        WCApplication.showToast(ForumDetailActivity.this, "已收藏");
                        favoriteButton.setSelected(true);
                    }
                }
                else {
                    WCApplication.showToast(ForumDetailActivity.this, "请重试");
                }
                
            } catch (JSONException e) {
                WCApplication.showToast(ForumDetailActivity.this, "请重试");
            }
        }
    }
    
    /**
     * Handles the reply to pushNews: state 0 is success, and 1001 shows the server's message in a
     * dialog, or a failure toast if the message is absent.
     */
    class PushNewsCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                JSONObject root = JsonUtils.parseResponse(ForumDetailActivity.this, data);
                // The isNull check on the first test only guards that test; if "state" is missing,
                // the 1001 branch's getInt throws JSONException and the catch shows the retry
                // toast.
                if (root != null && !root.isNull("state") && root.getInt("state") == 0) {
                    WCApplication.showToast("推送成功");
                }
                else if (root != null && root.getInt("state") == 1001) {
                    if (root.isNull("data")) {
                        WCApplication.showToast("发布失败");
                    }
                    else {
                        new AlertDialog.Builder(ForumDetailActivity.this).setTitle("温馨提示")
                                .setMessage(root.getString("data"))
                                .setNegativeButton("确定", null).show();
                    }
                }
                else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException ex) {
                WCApplication.showToast("请重试");
            }
        }
    }
    
    /**
     * Handles the reply to toggleSupport, which goes to the same endpoint as favorites. The server
     * returns the new support count in "data", and the local supported flag is flipped from its
     * current value.
     */
    class SupportCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String data) {
            showLoading(false, null);
            try {
                JSONObject root = JsonUtils.parseResponse(ForumDetailActivity.this, data);
                if (root != null && root.getInt("state") == 0) {
                    // If "data" is null the count is shown as 0, not left at its old value.
                    int supportCount = 0;
                    if (!root.isNull("data")) {
                        supportCount = root.getInt("data");
                    }
                    forumPage.mainForum.setSupportCount(supportCount);
                    headerSupportCount.setText("" + forumPage.mainForum.getSupportCount());
                    // Worked case: supported is 1, so the request sent doType -2; here the flag
                    // goes to 0, the button is deselected and the cancel toast is shown.
                    if (forumPage.mainForum.getSupported() > 0) {
                        forumPage.mainForum.setSupported(0);
                        supportButton.setSelected(false);
                        WCApplication.showToast(ForumDetailActivity.this, "取消赞");
                    }
                    else {
                        forumPage.mainForum.setSupported(1);
                        supportButton.setSelected(true);
                        WCApplication.showToast(ForumDetailActivity.this, "已赞");
                    }
                }
                else {
                    WCApplication.showToast(ForumDetailActivity.this, "请重试");
                }
                
            } catch (JSONException e) {
                WCApplication.showToast(ForumDetailActivity.this, "请重试");
            }
        }
    }
    
    /**
     * Handles a deletion reply for either the main post or one reply; toDeleteMainForumId picks
     * which of the two cases applies.
     */
    class DeleteForumCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            
            try {
                JSONObject root = JsonUtils.parseResponse(ForumDetailActivity.this, data);
                
                if (root != null && !root.isNull("state") && root.getInt("state") == 0) {
                    // A positive toDeleteMainForumId means the main post was deleted: its id is
                    // broadcast and the screen closes through finish, so the notification redirect
                    // in finish also applies.
                    if(toDeleteMainForumId > 0) {  //删除主贴
                        Intent intent = new Intent();
                        intent.setAction("kBroadcast_DeleteForumSuccess");
                        intent.putExtra("toDeleteMainForumItemIdd", toDeleteMainForumId);
                        sendBroadcast(intent);
                        ForumDetailActivity.this.finish();
                    }else {
                        // Otherwise the reply id saved by DeleteReplyReceiver is removed from the
                        // cache, and the adapter is told so the row disappears.
                        forumPage.removeItem(pendingReplyId);
                        adapter.notifyDataSetChanged();
                    }
                }
                else if (root != null && root.getInt("state") == 1001){
                    if (root.isNull("data")) {
                        WCApplication.showToast("删除失败");
                    }
                    else {
                        new AlertDialog.Builder(ForumDetailActivity.this).setTitle("温馨提示")
                                .setMessage(root.getString("data"))
                                .setNegativeButton("确定", null).show();
                    }
                }else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException ex) {
                WCApplication.showToast("请重试");
            }
        }
    }
    
    /**
     * Handles one page of the thread. On success it merges the JSON into forumPage and refreshes
     * the list, and in every case after parsing it ends the refresh animation and recomputes the
     * empty state.
     */
    class ForumLoadCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String data) {
            // A null response (no data from the service) skips parsing: the page is marked not
            // loaded and the UI is reset here, because the finally block below is not reached on
            // this path.
            if (data == null) {
                forumPage.loaded = false;
                listView.onRefreshComplete();
                updateEmptyState();
                
                return;
            }
            try {
                JSONObject root = JsonUtils.parseResponse(ForumDetailActivity.this, data);
                // Only state 0 with a non-null "data" object updates the page; other states fall
                // through to the finally block and leave the cached items as they are.
                if (root != null && !root.isNull("state") && root.getInt("state") == 0 && !root.isNull("data")) {
                    forumPage.loaded = true;
                    JSONObject dataObj = root.getJSONObject("data");
                    forumPage.updateFromJson(dataObj);                    
                    adapter.notifyDataSetChanged();
                    
                    // The adapter keeps the author's user id, and it is set only when a main post
                    // exists after the merge.
                    if (forumPage.mainForum != null) {
                        adapter.mainForumUserId = forumPage.mainForum.getUserId();
                    }
                    // The pull header shows when the cache was last updated, formatted from the
                    // cache's own timestamp.
                    listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(forumPage.getUpdateTime()));
                }
            } catch (JSONException ex) {
                forumPage.loaded = false;
            } finally {
                // Runs on success, on an unexpected state and on JSON errors alike, so the empty
                // view and the bottom bar always match whether a main post exists.
                updateEmptyState();
                listView.onRefreshComplete();
                // Pull-up loading is enabled only while hasPage() is true; otherwise the list can
                // only be pulled from the top to refresh.
                listView.setMode(forumPage.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }
    
    //删除一条回复
    void deleteReply(int toDeleteReplyId) {
        // Replaces any open dialog with a non-cancelable one. The dialog is dismissed in
        // DeleteForumCallback.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "删除中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        Bundle bundle = new Bundle();
        bundle.putInt("id", toDeleteReplyId);
        // Without a bound service this only starts binding; the delete request is not sent or
        // remembered.
        if (httpService != null) {
            httpService.startRequest("forum/deleteApi", HttpUtils.HttpMethod.POST, bundle, new DeleteForumCallback());
        }else {
            bindHttpService();
        }
    }
    
    private TextView headerTitle;
    private TextView headerCategory;
    private TextView headerSupportCount;
    private TextView headerReplyCount;
    private View headerView;
    
    private TextView userName;
    private TextView userLevel;
    private ImageView userSex;
    private TextView addTimeText;
    private TextView floorText;
    ImageView userAvatar;
    private TextView ownerTag;
    private TextView contentText;
    
    private LinearLayout deleteLayout;
    private ImageView deleteIcon;
    private TextView deleteText;
    private LinearLayout reportLayout;
    private LinearLayout replyLayout;
    private ImageView replyIcon;
    private TextView replyText;
    
    /**
     * Header picture slots; bindHeader shows image i of the main post in slot i.
     */
    private ImageView[] picViews = new ImageView[8];
    /**
     * Inflates the main-post header, keeps references to its views and adds it as a non-selectable
     * list header. It must run after the bottom-bar buttons are found, because bindHeader at the
     * end sets their selected state.
     */
    private void initHeaderView(ListView listView) {
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) this.getSystemService(inflater);
        // The list is passed as the parent so the header gets list layout params, but it is not
        // attached here; addHeaderView attaches it.
        headerView = li.inflate(R.layout.listview_forum_detail_header, listView, false);
        
        headerTitle = (TextView)headerView.findViewById(R.id.forum_detail_header_textview_title);
        headerCategory = (TextView)headerView.findViewById(R.id.forum_detail_header_textview_category);
        headerSupportCount = (TextView)headerView.findViewById(R.id.forum_detail_header_tv_supportcount);
        headerReplyCount = (TextView)headerView.findViewById(R.id.forum_detail_header_tv_replycount);

        LinearLayout layout = (LinearLayout)headerView.findViewById(R.id.forum_detail_item_linearlayout_user_info);
        layout.setOnClickListener(new ForumDetailAuthorClickListener(this));
        
        userAvatar = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_user_avatar);
        userSex = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_user_sex);
        userName = (TextView)headerView.findViewById(R.id.forum_detail_item_textview_user_name);
        userLevel = (TextView)headerView.findViewById(R.id.user_level_view_textview_level);
        ownerTag = (TextView)headerView.findViewById(R.id.forum_detail_item_textview_is_mainforum_owner);
        floorText = (TextView)headerView.findViewById(R.id.forum_detail_item_textview_floor);
        addTimeText = (TextView)headerView.findViewById(R.id.forum_detail_item_textview_add_time);
        contentText = (TextView)headerView.findViewById(R.id.forum_detail_item_textview_content);
        picViews[0] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic0);
        picViews[1] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic1);
        picViews[2] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic2);
        picViews[3] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic3);
        picViews[4] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic4);
        picViews[5] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic5);
        picViews[6] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic6);
        picViews[7] = (ImageView)headerView.findViewById(R.id.forum_detail_item_imageview_pic7);
        
        LinearLayout replyToLayout = (LinearLayout)headerView.findViewById(R.id.comment_single_reply_tip_view_linearlayout);
        // The header always shows the main post, so the "reply to" strip used by reply rows is
        // hidden.
        replyToLayout.setVisibility(View.GONE);
        
        deleteLayout = (LinearLayout)headerView.findViewById(R.id.comment_bottom_handle_view_linearlayout_delete);
        deleteIcon = (ImageView)headerView.findViewById(R.id.comment_bottom_handle_view_imageview_delete);
        deleteText = (TextView)headerView.findViewById(R.id.comment_bottom_handle_view_textview_delete);
        
        reportLayout = (LinearLayout)headerView.findViewById(R.id.comment_bottom_handle_view_linearlayout_report);
        replyLayout = (LinearLayout)headerView.findViewById(R.id.comment_bottom_handle_view_linearlayout_reply);
        replyIcon = (ImageView)headerView.findViewById(R.id.comment_bottom_handle_view_imageview_reply);
        replyText = (TextView)headerView.findViewById(R.id.comment_bottom_handle_view_textview_reply);

        // Passing false for isSelectable keeps the header out of list selection and click
        // handling.
        listView.addHeaderView(headerView, null, false);
        bindHeader();
        

    }
    
    /**
     * Read from the launch extras; when true, finish sends the user to MainActivity instead of
     * just closing.
     */
    private boolean fromNotificationClicked = false;

    // 推送新闻广播
    void pushNews(String content) {
        // Like deleteReply: the dialog is replaced and then dismissed by PushNewsCallback, and
        // without a bound service only a bind is started.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "推送中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle bundle = new Bundle();
        bundle.putInt("objid", forumId);
        bundle.putString("ctx", content);
        
        if (httpService != null) {
            httpService.startRequest("push/pushANewsBroadcastApi", HttpUtils.HttpMethod.POST, bundle, new PushNewsCallback());
        }else {
            bindHttpService();
        }
    }

    /**
     * Always closes and clears the current dialog, then opens a new non-cancelable one only when
     * showing is true; showLoading(false, null) is therefore a plain dismiss.
     */
    private void showLoading(boolean showing, String text) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        
        if (showing) {
            progressDialog = DialogUtils.createProgressDialogWithMessage(this, text);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    
    /**
     * Marks the next list request as a reload from page 0 instead of the next page.
     */
    final void refresh() {
        forumPage.needsRefresh = true;
        requestForumList();
    }
    
    /**
     * Requests the page after the current one, as returned by getCurPage.
     */
    final void loadMore() {
        forumPage.needsRefresh = false;
        requestForumList();
    }
    
    /**
     * Builds the list request from the cache's current order and filter values; curPage is 0 when
     * needsRefresh is set, otherwise the cache's current page.
     */
    private void requestForumList() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", forumPage.categoryId);
        bundle.putInt("categoryId", forumPage.orderType);
        bundle.putInt("forumMainId", forumPage.filterType);
        bundle.putInt("forumReplyToId", forumPage.viewType);
        bundle.putInt("curPage", forumPage.needsRefresh ? 0 : forumPage.getCurPage());
        
        // If the service is not bound yet, the request is marked pending and replayed in
        // onServiceConnected.
        if (httpService != null) {
            httpService.startRequest("forum/indexApi", HttpUtils.HttpMethod.POST, bundle, new ForumLoadCallback());
        } else {
            pendingListRequest = true;
            bindHttpService();
        }
    }
    
    /**
     * Maps the selected view and the reversed flag to an order code, stores it in the cache with
     * this thread's id, and starts a reload. Example: author-only (index 1) with reversed true
     * gives 6; every post with reversed false gives 3.
     */
    private void refreshListOrder() {
        int orderType;
        switch (categoryIndex) {
        case 1:  //只看楼主
            orderType = reversed ? 6 : 5;
            break;

        case 0: //全部话题
        default:
            orderType = reversed ? 4 : 3;
            break;
        }
        // The adapter is notified right after the cache change, so the list reflects it before the
        // reload arrives.
        forumPage.setCategoryAndFilter(orderType, forumId);
        adapter.notifyDataSetChanged();
        // setRefreshing shows the refresh state and notifies the refresh listener registered in
        // initViews, which is what sends the new request.
        listView.setRefreshing();
    }
    
    /**
     * Must run before initViews, which reads categoryNames and the cache's item list.
     */
    private void initData() {
        categoryNames = new String[] {"全部话题", "只看楼主"};
        categoryIndex = 0;
        
        // Example: for a thread id of 57, the cache starts with the arguments 3, 0, 57, 0.
        forumPage = new ForumPageCache(3, 0, forumId, 0);
    }
    
    /**
     * The popup is focusable and touchable outside. A non-null background is set because, on older
     * platform versions, a PopupWindow only closes on outside touches when it has one.
     */
    private void initPopupMenu() {
        View popupView = getLayoutInflater().inflate(R.layout.popup_menu_forum_detail, null, true);
        TextView t0 = (TextView)popupView.findViewById(R.id.popup_menu_forum_detail_cate_textview_0);
        TextView t1 = (TextView)popupView.findViewById(R.id.popup_menu_forum_detail_cate_textview_1);
        t0.setOnClickListener(this);
        t1.setOnClickListener(this);
        
        popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Taps on the popup's own root view go to a separate listener, while the two category
        // items go to onClick.
        popupView.setOnClickListener(new ForumDetailDismissListener(this));
    }
    
    /**
     * Looks up the title bar, the bottom bar, the empty-state view and the list, and wires their
     * listeners to this activity. The list adapter is created last, over the cache's item list, so
     * later changes to the cache appear after notifyDataSetChanged.
     */
    private void initViews() {
        RelativeLayout navTitleLayout = (RelativeLayout)findViewById(R.id.nav_title_rl);
        navTitleLayout.setBackgroundResource(R.color.theme_forum_color);

        ImageButton backButton = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
        backButton.setOnClickListener(this);
        
        titleText = (TextView)findViewById(R.id.nav_title_title_text);
        // Starts on index 0 to match categoryIndex set in initData.
        titleText.setText(categoryNames[0]);
        
        ImageView downArrow = (ImageView)findViewById(R.id.nav_title_iv_down_arrow);
        downArrow.setVisibility(View.VISIBLE);
        
        Button rightButton = (Button)findViewById(R.id.nav_title_btn_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        
        Button behindButton = (Button)findViewById(R.id.nav_title_btn_behind_titletext);
        behindButton.setVisibility(View.VISIBLE);
        behindButton.setOnClickListener(new ForumDetailPopupListener(this));
        
        noDataLayout = (FrameLayout)findViewById(R.id.listview_no_data_framelayout);
        noDataText = (TextView)findViewById(R.id.listview_no_data_textview_tip);
        contentLayout = (RelativeLayout)findViewById(R.id.forum_detail_relativelayout_content);
        contentLayout.setVisibility(View.VISIBLE);
        
        bottomBar = (RelativeLayout)findViewById(R.id.forum_detail_bottom_relativelayout);
        // Hidden until a main post is known; updateEmptyState shows it after the first successful
        // load.
        bottomBar.setVisibility(View.GONE);
        
        favoriteButton = (ImageButton)findViewById(R.id.forum_detail_bottom_ib_favorite);
        supportButton = (ImageButton)findViewById(R.id.forum_detail_bottom_ib_support);
        reverseButton = (ImageButton)findViewById(R.id.forum_detail_bottom_ib_reverse);
        replyButton = (ImageButton)findViewById(R.id.forum_detail_bottom_ib_reply);
        shareButton = (ImageButton)findViewById(R.id.forum_detail_bottom_ib_share);
        favoriteButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        
        //推送按钮
        Button pushButton = (Button)findViewById(R.id.forum_detail_bottom_ib_sssppp);
        // The push button starts hidden, although onClick still handles its id.
        pushButton.setVisibility(View.GONE);
        
        listView = (PullToRefreshListView)findViewById(R.id.forum_detail_pulltorefresh_listview);
        listView.setOnRefreshListener(new ForumDetailRefreshListener(this));  //刷新
        // Pulling refreshes, and reaching the last row loads more, each through its own listener
        // class.
        listView.setOnLastItemVisibleListener(new ForumDetailLoadMoreListener(this)); //加载更多
        
        ListView actualListView = listView.getRefreshableView();
        registerForContextMenu(actualListView);
        // The header is added before setAdapter, and it receives the inner ListView, not the
        // pull-to-refresh wrapper.
        initHeaderView(actualListView); // include mainforum
        
        adapter = new ForumDetailAdapter(this, forumPage.getItems());
        actualListView.setAdapter(adapter);
    }

    private FrameLayout noDataLayout;
    private TextView noDataText;
    private RelativeLayout contentLayout;
    private RelativeLayout bottomBar;
    private ImageButton favoriteButton;
    private ImageButton supportButton;
    private ImageButton reverseButton;
    private ImageButton replyButton;
    private ImageButton shareButton;

    /**
     * The thread id from the "mainForumItemIdd" extra; it stays 0 when there are no extras. It is
     * sent with the favorite, support and push requests.
     */
    int forumId;
    /**
     * Set in onCreate so the first onResume binds the service; onResume clears it, so later
     * resumes do not bind again.
     */
    private boolean pendingBind = false;

    /**
     * Setup order matters: the custom title feature must be requested before setContentView, data
     * must exist before views, and the refresh is started last, once every view and listener is in
     * place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forum_detail);
        
        //此act的title布局是统一，actContent不同而已
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 if the key is absent from an existing bundle.
            forumId = bundle.getInt("mainForumItemIdd");
            fromNotificationClicked = bundle.getBoolean("fromNotificationClicked", false);
        }
        
        // Both option sets cache in memory and on disk and decode to RGB_565, which uses half the
        // bytes of ARGB_8888. Avatars show the default avatar while loading or when the URI is
        // empty.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user_avatar40b)
                .showImageForEmptyUri(R.drawable.icon_user_avatar40b)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        // Post pictures also use the placeholder when loading fails, which the avatar options do
        // not set.
        picOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_pic600400)
                .showImageForEmptyUri(R.drawable.default_pic600400)
                .showImageOnFail(R.drawable.default_pic600400)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
        
        initData();
        initViews();
        // Binding is deferred to onResume instead of being done here.
        pendingBind = true;
        initPopupMenu();
        
        //deleteReply
        IntentFilter filter = new IntentFilter();
        filter.addAction("kBroadcast_Comment_DeleteAReplyToMainForum");
        // Listens for a reply-delete request broadcast within the app; the receiver is
        // unregistered in onDestroy.
        deleteReplyReceiver = new DeleteReplyReceiver();
        // Not exported from API 33; earlier versions require the app's own permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(deleteReplyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deleteReplyReceiver, filter, WCApplication.PRIVATE_BROADCAST_PERMISSION, null);
        }

        // Shows the bottom bar immediately only when the cache already holds a main post.
        if (forumPage != null && forumPage.mainForum != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
        
        // Starts the first load through the list's refresh listener; if the service is not bound
        // yet, requestForumList queues the request.
        refreshData();
    }
    
    /**
     * Id of the reply being deleted, kept so DeleteForumCallback knows which item to remove when
     * the reply arrives.
     */
    private int pendingReplyId;
    private DeleteReplyReceiver deleteReplyReceiver;
    /**
     * Takes the reply id from the broadcast's "toDeleteAReplyToMainForumId" extra, stores it and
     * starts the delete request.
     */
    private class DeleteReplyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("kBroadcast_Comment_DeleteAReplyToMainForum")) {
                Bundle bundle = intent.getExtras();
                pendingReplyId = bundle.getInt("toDeleteAReplyToMainForumId");
                deleteReply(pendingReplyId);
            }
        }
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Toggled by the reverse button; combined with categoryIndex in refreshListOrder to pick the
     * order code.
     */
    private boolean reversed = false;
    /**
     * Stays -1 unless set elsewhere; any value of 0 or less makes DeleteForumCallback take the
     * reply-removal path.
     */
    int toDeleteMainForumId = -1; //要删除的话题id,
    /**
     * Fills the header from the cache's main post, or hides the header when there is none. Called
     * once when the header is created and again after every load through updateEmptyState, so it
     * resets every view it may have changed earlier.
     */
    private void bindHeader() {
        if (forumPage.mainForum != null) {
            headerView.setVisibility(View.VISIBLE);
            if (forumPage.mainForum.getTitle() != null && forumPage.mainForum.getTitle().length() > 0) {
                headerTitle.setVisibility(View.VISIBLE);
                headerTitle.setText(forumPage.mainForum.getTitle());
            }
            else {
                headerTitle.setVisibility(View.GONE);
            }
            // The category id is shown in brackets, using the name looked up through AppHelper.
            headerCategory.setText("[" + AppHelper.getInstance().getForumCategoryName(forumPage.mainForum.getCategoryId()) + "]");

            headerSupportCount.setText("" + forumPage.mainForum.getSupportCount());
            headerReplyCount.setText("" + forumPage.mainForum.getReplyCount());
            
            // The bottom buttons follow the server flags: any value above 0 counts as favorited or
            // supported.
            favoriteButton.setSelected(forumPage.mainForum.getFavorited() > 0);
            supportButton.setSelected(forumPage.mainForum.getSupported() > 0);

            ForumPost item = forumPage.mainForum;
            
            // An avatar URL is loaded only when it is non-empty; otherwise the tag is cleared and
            // the default image is set directly.
            if (item.getUser() != null && item.getUser().getAvatar() != null && item.getUser().getAvatar().length() > 0) {
                userAvatar.setTag(item.getUser().getAvatar());
                imageLoader.displayImage(item.getUser().getAvatar(),
                        userAvatar, avatarOptions, new ForumDetailAvatarLoadListener(this));
            } else {
                userAvatar.setTag("");
                userAvatar.setImageResource(R.drawable.icon_user_avatar40b);
            }
            if (item.getUser() != null) {
                userSex.setImageResource(item.getUser().getSex() > 0 ? R.drawable.icon_sex_1
                        : R.drawable.icon_sex_0);
                userName.setText(item.getUser().getUsername());
                userLevel.setText("Lv." + AppHelper.getLevelForScore(item.getUser().getScore()));
                userLevel.setBackgroundResource(AppHelper.getLevelColorRes(item.getUser().getScore()));
            }
            addTimeText.setText(DateUtils.toMonthDayTime(item.getAddTime()));
            ownerTag.setVisibility(View.VISIBLE);
            floorText.setText("主");
            
            contentText.setText(item.getContent());
            
            // All slots are hidden and their tags cleared first, so pictures from an earlier bind
            // do not stay visible when the post now has fewer images.
            for (ImageView iv : picViews) {
                iv.setVisibility(View.GONE);
                iv.setTag("");
            }

            // Each visible slot's tag records the URL it was asked to show, and each slot gets a
            // click listener with its image index.
            if (item.getImages() != null && item.getImages().length > 0) {
                for (int i = 0; i < item.getImages().length; ++i) {
                    String pic = item.getImages()[i];
                    ImageView iv = picViews[i];
                    iv.setVisibility(View.VISIBLE);
                    iv.setTag(pic);
                    imageLoader.displayImage(pic, iv, picOptions, new ForumDetailImageLoadListener(this, iv));
                    iv.setOnClickListener(new ForumDetailImageClickListener(this, item, i));
                }
            }
            
            
            replyIcon.setImageResource(R.drawable.replylight_icon_forum);
            deleteIcon.setImageResource(R.drawable.deletelight_icon_forum);
            int color = AppHelper.getThemeColor(8);
            replyText.setTextColor(color);
            // The author sees delete and not report, and every other user sees report. The delete
            // label is tinted only when it is shown.
            if (UserSession.getInstance().isUser(item.getUserId())) {
                deleteLayout.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.GONE);
                deleteText.setTextColor(color);
            }  else {
                deleteLayout.setVisibility(View.GONE);
                reportLayout.setVisibility(View.VISIBLE);
            }
            
            // New listeners are attached on every bind, so they always refer to the current main
            // post.
            replyLayout.setOnClickListener(new ForumDetailMoreClickListener(this));
            reportLayout.setOnClickListener(new ForumDetailReportListener(this, item));
            deleteLayout.setOnClickListener(new ForumDetailDeleteListener(this));
        }
        else {
            headerView.setVisibility(View.GONE);
        }
    }
    
    /**
     * With no main post, shows the network-error placeholder and hides the bottom bar. Otherwise
     * it hides the placeholder, shows the bar and rebinds the header.
     */
    private void updateEmptyState() {
        if (forumPage.mainForum == null) {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            bottomBar.setVisibility(View.GONE);
        }
        else {
            noDataLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            bindHeader();
        }
    }

    /**
     * Sends a favorite or unfavorite request for this thread, chosen by the current flag. Without
     * a bound service this only starts binding; the request is not sent or remembered.
     */
    final void toggleFavorite() {
        showLoading(true, "请稍等");
        // Example: favorited is 1, so doType is -1; FavoriteCallback then sets the flag to 0.
        int doType = (forumPage.mainForum.getFavorited() > 0) ? -1 : 1;  //-1为取消收藏，1为收藏
        
        Bundle bundle = new Bundle();
        bundle.putInt("forumId", forumId);
        bundle.putInt("doType", doType);
        if (httpService != null) {
            httpService.startRequest("forum/favoriteApi", HttpUtils.HttpMethod.POST, bundle, new FavoriteCallback());
        } else {
            bindHttpService();
        }
    }
    
    /**
     * Same endpoint as toggleFavorite, told apart by doType ±2; SupportCallback applies the
     * result.
     */
    final void toggleSupport() {
        showLoading(true, "请稍等");
       //doType：取消赞-2；赞2
        int doType = (forumPage.mainForum.getSupported() > 0) ? -2 : 2;
        
        Bundle bundle = new Bundle();
        bundle.putInt("forumId", forumId); //收藏与赞共用favoriteApi
        bundle.putInt("doType", doType);
        if (httpService != null) {
            httpService.startRequest("forum/favoriteApi", HttpUtils.HttpMethod.POST, bundle, new SupportCallback());
        } else {
            bindHttpService();
        }
    }
    
    /**
     * Opens the reply editor for logged-in users, passing the main post, and waits for a result
     * under request code 1000, which onActivityResult uses to reload.
     */
    final void openReplyEditor() {
        // Rapid repeated taps are ignored so the editor does not open twice.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        
        if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(this);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ForumCreateActivity.class);
        intent.putExtra("initialCategoryIndex", 0);
        intent.putExtra("doType", 2);
        intent.putExtra("originForum", forumPage.mainForum);
        startActivityForResult(intent, 1000);
        
    }

    /**
     * Every reload goes through the list's refresh state, so the listener, the animation and the
     * request stay in step.
     */
    private void refreshData() {
        listView.setRefreshing();
    }
    
    /**
     * Back-button taps, the title back button and the delete-success path all end here. A screen
     * opened from a notification first brings MainActivity to the front, clearing activities above
     * it.
     */
    @Override
    public void finish() {
        if (fromNotificationClicked) {
            Logger.write("ForumDetailActivity", "从点击通知而来！");
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result counts; request 1000 comes from openReplyEditor, and a new reply
        // triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1000:
                listView.setRefreshing();
                break;
                
            default:
                break;
            }
        }
    }
    
    /**
     * Routes system back through finish so the notification redirect applies.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    
    /**
     * Handles the popup category items first, as ids 100 and 101, then the title-bar and
     * bottom-bar buttons. Any action on the thread first reloads when no main post is loaded.
     */
    @Override
    public void onClick(View v) {
        // A single fast-click guard covers every button handled here.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        
        // -1 means the tap was not a popup item; the category items map to 100 plus their index.
        int id = -1;
        switch (v.getId()) {
        case R.id.popup_menu_forum_detail_cate_textview_0:
            id = 100;
            break;
            
        case R.id.popup_menu_forum_detail_cate_textview_1:
            id = 101;
            break;
    
        default:
            break;
        }
        if (id >= 0) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            
            if (forumPage.mainForum == null) {
                refreshData();
            }
            else {
                // Example: the second popup item gives id 101, so index 1 (author-only). The title
                // changes and the list reloads only if that view was not already selected.
                int index = id - 100;
                if (index != categoryIndex) {
                   categoryIndex = index;
                   titleText.setText(categoryNames[index]);
                   refreshListOrder();
               }
            }
        }
        else {            
            switch (v.getId()) {
            case R.id.nav_title_imagebtn_back:
                finish();
                break;
                
            case R.id.nav_title_btn_right:  //刷新
                if (forumPage.mainForum == null) {
                    refreshData();
                }
                else {
                    listView.setRefreshing();
                }
                break;
    
            case R.id.forum_detail_bottom_ib_favorite:
                if (forumPage.mainForum == null) {
                    refreshData();
                }
                else {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        AppHelper.showLoginRequiredDialog(this);
                    }
                    else {
                        // Removing a favorite asks for confirmation first; adding one sends at
                        // once.
                        if (forumPage.mainForum.getFavorited() > 0) {
                            new AlertDialog.Builder(this).setTitle("确定要取消关注该话题吗？")
                                .setPositiveButton("确定", new ForumDetailDialogOkListener(this))
                                .setNegativeButton("取消", null).show(); 
                        }
                        else {
                            toggleFavorite();
                        }
                    }
                }
                
                break;
    
            case R.id.forum_detail_bottom_ib_support:
                if (forumPage.mainForum == null) {
                    refreshData();
                }
                else {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        AppHelper.showLoginRequiredDialog(this);
                    }
                    else {
                        // Removing a support also asks first, through its own dialog listener.
                        if (forumPage.mainForum.getSupported() > 0) {
                            new AlertDialog.Builder(this).setTitle("确定要取消赞吗？")
                                .setPositiveButton("确定", new ForumDetailDialogReloadListener(this))
                                .setNegativeButton("取消", null).show(); 
                        }
                        else {
                            toggleSupport();
                        }
                    }
                }
                
                break;
    
            case R.id.forum_detail_bottom_ib_reverse:   //倒序
                if (forumPage.mainForum == null) {
                    refreshData();
                }
                else {
                    // Flips the order flag, shows it on the button and reloads in the new order.
                    reversed = !reversed ? true : false;
                    reverseButton.setSelected(reversed);
                    refreshListOrder();
                }
                break;
                
            case R.id.forum_detail_bottom_ib_reply: //回复
                if (forumPage.mainForum == null) {
                    refreshData();
                }
                else {
                    openReplyEditor();
                }
                break;
    
            case R.id.forum_detail_bottom_ib_share:
                if (forumPage.mainForum == null) {
                    refreshData();
                }
                else {
                    AppHelper.shareContent(this, forumPage.mainForum.getShare());
                }
                break;
                
            case R.id.forum_detail_bottom_ib_sssppp: //推送资讯
                if (forumPage.mainForum == null) {
                    WCApplication.showToast("请重试");
                }
                else {
                    // Builds a single-line title field prefilled with a fixed prefix and the post
                    // title; the positive button's listener receives this field to read the text.
                    final EditText et = new EditText(ForumDetailActivity.this);
                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                    et.setHint("请输入推送标题");
                    // LengthFilter caps the title at 60 characters, the prefilled text included.
                    et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
                    et.setText("【怀仁新闻】" + forumPage.mainForum.getTitle());
                    new AlertDialog.Builder(ForumDetailActivity.this).setTitle("请输入推送标题").setView(et)
                            .setPositiveButton("立即推送", new ForumDetailTitleEditListener(this, et))
                            .setNegativeButton("取消", null).show();
                }
                break;
                
            default:
                break;
            }
        }
    }
    
    /**
     * Undoes the registrations made in onCreate and onResume; the receiver must be unregistered
     * exactly once, and unbindService runs only while a connection is held.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(deleteReplyReceiver);
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        serviceConnection = null;
        super.onDestroy();
    }
    
    /**
     * Page-end tracking pairs with the page-start call in onResume, under the same page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "话吧详情");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "话吧详情");
        // Binds on the first resume only, because pendingBind is set just once, in onCreate.
        if (pendingBind) {
            bindHttpService();
        }        
        pendingBind = false;
    }
}
