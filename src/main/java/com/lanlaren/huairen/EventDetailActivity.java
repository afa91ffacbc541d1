/*
 * Shows one club event, fetched from the server by the id in the launching intent, and lets the
 * user join, quit or cancel it, post a topic, or open its group chat. onCreate reads the extras,
 * builds views and image options, sets needsRefresh so the first onResume binds the HTTP service,
 * and starts the pull-to-refresh indicator. loadEvent sends the view request, or sets pendingLoad
 * and binds so that onServiceConnected sends it later. LoadEventCallback stores the reply in
 * eventInfo, which the bind methods and click handlers read, and updateViews redraws the screen
 * from it. Join, quit and cancel requests share one blocking progress dialog that their callbacks
 * dismiss, and a broadcast receiver bumps the topic count when a topic is created for this event.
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
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.CacheItem;
import app.model.ClubActivity;
import app.model.ClubActivityParser;
import app.model.ClubCache;
import app.model.Post2;
import app.model.User2;
import app.model.UserSession;
import app.util.AppConfig2;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.Logger;
import app.util.ScreenUtil;

public class EventDetailActivity extends Activity implements
        View.OnClickListener{

    private final String TAG = "EventDetailActivity";

    /**
     * Read from the "eventId" extra, so it is 0 when the extra or all extras are missing; onResume
     * closes the screen when it is zero or negative. It is sent as "id" in every request and
     * compared with the id in topic-created broadcasts.
     */
    private int eventId;

	/**
	 * Only onChatClick reads this; a value of 1 makes the chat button close this screen instead of
	 * starting a new chat.
	 */
	private int fromType;

	/**
	 * Null until a load succeeds and parses; updateViews shows the no-network layout while it is
	 * null. The join callback and the topic receiver change it in place and rebind only the
	 * affected sections.
	 */
	ClubActivity eventInfo;
    private TextView forumCountText;


    /**
     * Set in onCreate and cleared at the end of onResume, so only the first resume binds the
     * service.
     */
    private boolean needsRefresh = false;

    /**
     * Non-null means a connection is held; onDestroy unbinds only in that case, and
     * onServiceDisconnected clears it.
     */
    private ServiceConnection sc;
    /**
     * Set once the service connects; every request method checks it and starts a bind instead when
     * it is still null.
     */
    private HttpConnectionService httpService;
    /**
     * Shared by join, quit and cancel: each dismisses any earlier dialog before creating a new
     * non-cancelable one, and the matching callback dismisses it.
     */
    private ProgressDialog progressDialog;

    private Button shareButton;


    RelativeLayout noNetLayout;

    PullToRefreshScrollView scrollView;
    /**
     * Time of the last successful load, shown as the pull-to-refresh "last updated" label.
     */
    private Date lastRefreshTime;
    /**
     * Set from the "fromNotificationClicked" extra; finish uses it to reopen MainActivity before
     * closing.
     */
    private boolean fromNotification = false;
    private LinearLayout mainLayout;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions avatarOptions;

    private TextView viewCountText;
    ImageView avatarView;
    private ImageView sexView;
    private TextView userNameText;

    private TextView levelText;

    private LinearLayout clubInfoLayout;

    ImageView clubLogoView;
    private TextView clubMemberCountText;
    private TextView clubTitleText;
    private TextView clubLocationText;
    private TextView clubDescText;
    private TextView memberRoleText;

    private TextView titleText;
    private TextView startTimeText;
    private TextView locationText;
    private TextView descText;

    private TextView memberCountText;

    private RelativeLayout bottomBar;

    private LinearLayout joinedButtonsLayout;
    private TextView joinEventText;
    private LinearLayout createForumLayout;
    private LinearLayout quitOrCancelLayout;
    private LinearLayout chatLayout;

    private TextView createForumText;
    private TextView quitOrCancelText;
    private TextView chatText;

    private DisplayImageOptions clubLogoOptions;
    private DisplayImageOptions memberAvatarOptions;
    /**
     * Fixed eight avatar slots filled in initViews; bindMembersAndForums never shows more than
     * eight members.
     */
    private ImageView[] memberAvatarViews = new ImageView[8];
    private RelativeLayout membersLayout;
    private View memberUnderline;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ForumCreatedReceiver forumCreatedReceiver;

    /**
     * 绑定http请求的服务
     *
     */
    private void bindHttpService() {
        // Each call creates a new connection object and stores it in sc, which onDestroy later
        // passes to unbindService.
        Intent intent = new Intent(this, HttpConnectionService.class);
        sc = new HttpServiceConnection();
        bindService(intent, sc, Context.BIND_AUTO_CREATE);
    }

    public class HttpServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast assumes the service returns its LocalBinder, which gives direct access to
            // the service object.
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            httpService = binder.getService();
            Logger.write(TAG, "on Service onServiceConnected ");
            // pendingLoad is set only by loadEvent, so only a deferred event load is sent here
            // once the service is up.
            if (pendingLoad) {
                pendingLoad = false;
                loadEvent();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Logger.write(TAG, "on Service Disconnected ");
            // Clearing sc makes onDestroy skip unbindService for this connection.
            sc = null;
        }
    }

    /**
     * Fills the host section: view count, avatar, sex icon, name and level badge.
     */
    private void bindUserInfo(ClubActivity ca){
        if(ca == null) return;

        viewCountText.setText("" + ca.getViewCount());
        User2 user = ca.getUser();
        if(user != null && user.getAvatar() != null && user.getAvatar().length() > 0){
            // The avatar URL is stored as the view tag, and an empty tag is stored when the
            // default picture is shown.
            avatarView.setTag(user.getAvatar());
            imageLoader.displayImage(user.getAvatar(), avatarView, avatarOptions, new EventDetailHostAvatarLoadListener(this));
        }else{
            avatarView.setTag("");
            avatarView.setImageResource(R.drawable.icon_user_avatar40b);
        }
        // This return comes after the avatar step, so a missing user still resets the avatar to
        // the default while name, sex and level keep their old values.
        if(user == null) return;

        // Any sex value above 0 selects icon_sex_1; 0 and negative values select icon_sex_0.
        sexView.setImageResource(user.getSex() > 0 ? R.drawable.icon_sex_1 : R.drawable.icon_sex_0);
        userNameText.setText(user.getUsername());

        // Both the level number and the badge colour are derived from the same score through
        // AppHelper.
        levelText.setText("Lv." + AppHelper.getLevelForScore(user.getScore()));
        levelText.setBackgroundResource(AppHelper.getLevelColorRes(user.getScore()));
    }

    /**
     * Fills the club card from the event's club, which arrives as a Post2: its content is the logo
     * URL, its vote is the member count, and its create time is shown after the slogan label. The
     * whole card is hidden when the event has no club.
     */
    private void bindClubInfo(ClubActivity ca){
        if(ca == null) return;

        final Post2 sclub = ca.getClub();
        if(sclub == null){
            clubInfoLayout.setVisibility(View.GONE);
            return;
        }

        clubInfoLayout.setVisibility(View.VISIBLE);

        if(sclub != null && sclub.getContent() != null && sclub.getContent().length() > 0){
            // As with the host avatar, the logo URL is kept as the tag and an empty tag goes with
            // the default picture.
            clubLogoView.setTag(sclub.getContent());
            imageLoader.displayImage(sclub.getContent(), clubLogoView, clubLogoOptions, new EventDetailCoverLoadListener(this));
        }else{
            clubLogoView.setTag("");
            clubLogoView.setImageResource(R.drawable.default_pic100b_circle);
        }

        clubMemberCountText.setText(sclub.getVote() + "人");
        clubTitleText.setText(sclub.getTitle());
        clubLocationText.setText("区域: " + sclub.getLocation());
        clubDescText.setText("口号: " + sclub.getCreateTime());

        // The member-role label is hidden on every bind of this screen.
        memberRoleText.setVisibility(View.GONE);
    }

    /**
     * The description falls back to a fixed placeholder whenever IdUtils.isNotEmpty rejects it.
     */
    private void bindBaseInfo(ClubActivity ca){
        if(ca == null) return;

        titleText.setText(ca.getTitle());
        startTimeText.setText(DateUtils.toSmartDateTime(ca.getStartTime()));
        locationText.setText(ca.getAddress());
        descText.setText(IdUtils.isNotEmpty(ca.getDescription()) ? ca.getDescription() : "暂无活动介绍");
    }

    /**
     * Shows the topic count and a row of member avatars that fits the screen width. With no
     * members, the whole member row and its underline are hidden.
     */
    private void bindMembersAndForums(ClubActivity ca){
        if(ca == null) return;

        // The topic count is set before the empty-member return, so it updates even when the
        // member row is hidden.
        forumCountText.setText(ca.getForumCount() + "");

        if(ca.getMembers() == null || ca.getMembers().size() <= 0){
            membersLayout.setVisibility(View.GONE);
            memberUnderline.setVisibility(View.GONE);
            return;
        }

        membersLayout.setVisibility(View.VISIBLE);
        memberUnderline.setVisibility(View.VISIBLE);

        memberCountText.setText(ca.getMemberCount() + "人");

        // All eight slots are hidden first so a rebind with fewer members leaves no stale avatars
        // visible.
        for(int i = 0; i < 8; i ++){
            memberAvatarViews[i].setVisibility(View.GONE);
        }

        int screenWidth = ScreenUtil.getScreenWidth();
        // Width left after a 145dp reserve, divided by a 35dp step per avatar and rounded down.
        // For example, on a 1080-pixel screen where dpToPx gives 435 and 105, (1080 - 435) / 105 =
        // 6.14, so 6 avatars fit. A screen narrower than the reserve gives a negative count and no
        // avatars.
        int maxAvatarCount = (int) Math.floor((screenWidth - ScreenUtil.dpToPx(145.0F)) * 1.0 / ScreenUtil.dpToPx(35.0F));
        int forumMemberCount = Math.min(ca.getMembers().size(), maxAvatarCount);
        // Capped at eight because only eight avatar views exist.
        int memberDisplayCount = Math.min(forumMemberCount, 8);

        for(int i = 0; i < memberDisplayCount; i ++){
            User2 u = ca.getMembers().get(i);

            ImageView avatarImageView = this.memberAvatarViews[i];
		    avatarImageView.setVisibility(View.VISIBLE);

            if(u != null && u.getAvatar() != null && u.getAvatar().length() > 0){
			    avatarImageView.setTag(u.getAvatar());
                // Each load gets its own listener bound to the target view, since the views are
                // reused across rebinds.
                imageLoader.displayImage(u.getAvatar(), avatarImageView, memberAvatarOptions, new EventDetailAvatarLoadListener(this, avatarImageView));
            }else{
			    avatarImageView.setTag("");
                avatarImageView.setImageResource(R.drawable.icon_user_avatar40b_cir);
            }
		}
    }

    /**
     * Chooses the bottom bar from the event status and membership. For statuses 1 and 2, a member
     * sees the topic, quit-or-cancel and chat buttons, and a non-member sees a join label.
     * Statuses 3 and 4 show an ended label. Statuses 5 to 8 show a status label with no action,
     * and any other status hides the bar.
     */
    private void bindBottomBar(ClubActivity ca){
        if(ca == null){
            bottomBar.setVisibility(View.GONE);
            return;
        }

        bottomBar.setVisibility(View.VISIBLE);

        //如果只显示创建话题和聊天按钮，需true; 如果只显示【我要参加】和【已结束】，需false;
        boolean includeForum = false;
        // updateViews makes the bar visible before calling here, so the hide in the default branch
        // is what takes effect for unknown statuses.
        switch(ca.getStatus()){
            case 1:
            case 2:
                //展示参加 或 取消（如果是创建者）-按钮
                if(ca.getIsMember() <= 0){ //未加入
                    joinEventText.setText("+我要参加");
                    joinEventText.setTextColor(getResources().getColor(R.color.theme_club_color));
                }else{
                    includeForum = true;

                    // The event creator sees a cancel-event label and other members see a quit
                    // label; showCancelOrQuitDialog makes the same split.
                    quitOrCancelText.setText(UserSession.getInstance().isUser(ca.getUserId()) ? "取消活动" : "我要退出");
                }
                break;

            case 3:
            case 4:
                //展示已结束
                if(ca.getIsMember() <= 0){ //未参加
                    // Status 3 means sign-up has ended and 4 means the event has ended; the
                    // coloured variant for members hints that tapping posts a topic, which
                    // onJoinClick handles.
                    joinEventText.setText(ca.getStatus() == 3 ? "报名已结束" : "活动已结束");
                    joinEventText.setTextColor(getResources().getColor(R.color.status_gray_color));
                }else{
                    //已参加，提示发表话题
                    joinEventText.setText(ca.getStatus() == 3 ?
                            "报名已结束, 点击发表话题" :  "活动已结束, 点击发表话题");

                    joinEventText.setTextColor(getResources().getColor(R.color.theme_club_color));
                }
                break;

            case 5:
                //展示审核中（无任何操作）
                joinEventText.setText("等待审核");
                joinEventText.setTextColor(getResources().getColor(R.color.status_gray_color));
                break;


            case 6:
                //展示审核被拒（无任何操作）
                joinEventText.setText("审核被拒");
                joinEventText.setTextColor(getResources().getColor(R.color.status_red_color));
                break;


            case 7:
                //展示已取消（无任何操作）
                joinEventText.setText("已取消");
                joinEventText.setTextColor(getResources().getColor(R.color.status_gray_color));
                break;

            case 8:
                //展示被举报（无任何操作）
                joinEventText.setText("被举报");
                joinEventText.setTextColor(getResources().getColor(R.color.status_red_color));
                break;

            default:
                //如果是其它情况，隐藏BottomBar
                bottomBar.setVisibility(View.GONE);
                break;
        }

        //如果只显示【我要参加】和【已结束】
        joinEventText.setVisibility(includeForum ? View.GONE : View.VISIBLE);

        //如果只显示创建话题和聊天按钮
        joinedButtonsLayout.setVisibility(includeForum ? View.VISIBLE : View.GONE);

        //组件单独隐藏/显示
        createForumText.setText("+发话题");
        createForumText.setVisibility(includeForum ? View.VISIBLE : View.GONE);
        quitOrCancelText.setVisibility(includeForum ? View.VISIBLE : View.GONE);
        chatText.setVisibility(includeForum ? View.VISIBLE : View.GONE);

        // With a member count of zero the chat label keeps whatever text it already had.
        if(includeForum && ca.getMemberCount() > 0){
            chatText.setText("群聊(" + ca.getMemberCount() + ")");
        }
    }

    /**
     * Single redraw entry point: no data shows the no-network layout, and data shows the main
     * content, bottom bar and share button, then runs every section binder.
     */
    private void updateViews() {
        if(eventInfo == null){
            noNetLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
	        bottomBar.setVisibility(View.GONE);
        }else{
            noNetLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
	        bottomBar.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);

            bindUserInfo(eventInfo);
            bindClubInfo(eventInfo);
            bindBaseInfo(eventInfo);
            bindMembersAndForums(eventInfo);
            bindBottomBar(eventInfo);
        }
    }


    /**
     * Handles the reply to the event view request.
     */
    class LoadEventCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String responseContent) {
            try {
                JSONObject resObj = JsonUtils.parseResponse(EventDetailActivity.this, responseContent);
                // A null parse or a non-zero state only shows a toast; eventInfo keeps its
                // previous value, so earlier data stays on screen after the finally block redraws.
                if (resObj == null || resObj.getInt("state") != 0) {
                	WCApplication.showToast("加载错误");
                	return;
				}
				JSONObject jo = resObj.getJSONObject("data");
                // The parser may give null, in which case the cache step is skipped and
                // updateViews shows the no-network layout.
                eventInfo  = ClubActivityParser.parseClubActivity(jo);

                //将活动填充到缓存
                if(eventInfo != null){
                    // This id key is also the group id passed to RongIM in startGroupChat, so the
                    // cache entry and the chat refer to the same event.
                    String eventId  = IdUtils.buildEventId(eventInfo.getId());
                    // Status 7 labels the cache entry as cancelled, any other status above 2 as
                    // ended, and statuses up to 2 add nothing; for example status 4 with title T
                    // gives "[活动已结束] T", and status 2 gives "[活动] T".
                    String statusText = (eventInfo.getStatus() == 7 ? "已取消" : (eventInfo.getStatus() > 2 ? "已结束" : ""));
                    String eventName = "[活动" + statusText + "] " +  eventInfo.getTitle();
                    CacheItem ci = new CacheItem();
                    ci.setCode(eventId);
                    ci.setLabel(eventName);
                    ci.setValue(eventInfo.getLogo());
                    ClubCache.getInstance().putClub(eventId, ci);
                }

                // The refresh time is updated only on a parsed success; errors leave the previous
                // label.
                lastRefreshTime = new Date();
                scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(lastRefreshTime));
            } catch (JSONException e) {
            	WCApplication.showToast("加载错误");
            	return;
			}finally{
				// The finally block runs on the early returns as well, so the refresh spinner
				// always stops and the screen is always redrawn.
				scrollView.onRefreshComplete();
				updateViews();
			}
        }
    }
    /**
     * Cancel reply: state 0 shows a confirmation and closes the screen; anything else, including a
     * missing or null state, asks the user to retry.
     */
    private class CancelEventCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String responseContent) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            try {
                JSONObject resObj = JsonUtils.parseResponse(EventDetailActivity.this, responseContent);
                // isNull guards getInt, so a reply without a state takes the retry branch instead
                // of throwing.
                if (resObj != null && !resObj.isNull("state") && resObj.getInt("state") == 0 ) {
                	WCApplication.showToast("已取消");
                    finish();
                }else{
                	WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * Quit reply, handled the same way as cancel: state 0 closes the screen, any other result asks
     * for a retry.
     */
    private class QuitEventCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String responseContent) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            try {
                JSONObject resObj = JsonUtils.parseResponse(EventDetailActivity.this, responseContent);
                if (resObj != null && !resObj.isNull("state") && resObj.getInt("state") == 0) {
                	WCApplication.showToast("已退出");
                    finish();
                }else{
                	WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * Join reply has three success-like states: 0 means an application awaiting approval was sent,
     * 1 means the user joined at once, and 1001 carries a message in data that is shown in a
     * dialog.
     */
    private class JoinApplyCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String responseContent) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }

            try {
                JSONObject resObj = JsonUtils.parseResponse(EventDetailActivity.this, responseContent);
                if (resObj != null && !resObj.isNull("state") && resObj.getInt("state") == 0) {
                	WCApplication.showToast("已发出验证申请");
                }else if (resObj != null && !resObj.isNull("state") && resObj.getInt("state") == 1) {
                	WCApplication.showToast("成功加入");

                    //更新成员列表, 保持数据一致
                    eventInfo.setMemberCount(eventInfo.getMemberCount() + 1);
                    eventInfo.setIsMember(1);
                    User2 selfUser = new User2();
                    selfUser.setUsername(UserSession.getInstance().getUser().getUsername());
                    selfUser.setAvatar(UserSession.getInstance().getUser().getAvatar());
                    eventInfo.getMembers().add(0, selfUser);

                    // Only the member row and bottom bar depend on the changed fields, so just
                    // those two are rebound.
                    bindMembersAndForums(eventInfo);
                    bindBottomBar(eventInfo);
                }else if (resObj != null && resObj.getInt("state") == 1001) {

                    // A 1001 reply without a data message falls back to the retry toast.
                    if(resObj.isNull("data")){
                        WCApplication.showToast("请重试");
                        return;
                    }

                    new AlertDialog.Builder(EventDetailActivity.this)
                        .setTitle("温馨提示")
                        .setMessage(resObj.getString("data"))
                        .setNegativeButton("确定", null)
                        .show();
                }else{
                	WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through finish so the notification handling below also applies.
        finish();
    }

    @Override
    public void finish() {
        // When opened from a notification, MainActivity is started with CLEAR_TOP before closing,
        // so the user lands on the main screen.
        if(fromNotification){
            Logger.write(TAG, "从点击通知而来！");
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "活动详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start tracking call here pairs with the page-end call in onPause.
        AppHelper.trackPageStart(this, "活动详情");

        // A missing or invalid id closes the screen before any binding happens.
        if (eventId <= 0) {
            finish();
        }else if(needsRefresh){
            // Binding alone sends nothing; onServiceConnected sends the load only if loadEvent has
            // already set pendingLoad.
            bindHttpService();
        }

        needsRefresh = false;
    }

    @Override
    protected void onDestroy() {
        Logger.write(TAG, "onDestroy()");
        if (sc != null) {
            unbindService(sc);
            sc = null;
        }
        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(forumCreatedReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 活动id从intent中获取
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView, and its layout set afterwards
        // with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_event_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        Bundle extras = getIntent().getExtras();

        // Without extras every field keeps its default, so eventId stays 0 and onResume finishes
        // the screen.
        if ( extras != null ) {
            fromNotification = extras.getBoolean("fromNotificationClicked", false);
            this.eventId = extras.getInt("eventId");
            if(extras.containsKey("fromType")){
                // fromType is read only when the key is present, leaving it at 0 otherwise.
                fromType = extras.getInt("fromType");
            }
        }

        //初始化头像等显示选项
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_avatar40b)
                .showImageForEmptyUri(R.drawable.icon_user_avatar40b)
                .showImageOnFail(R.drawable.icon_user_avatar40b)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        // The three option sets differ only in placeholder picture and corner rounding: the host
        // avatar is not rounded, the club logo uses a 30dp radius and member avatars a 15dp
        // radius.
        clubLogoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic100b_circle)
                .showImageForEmptyUri(R.drawable.default_pic100b_circle)
                .showImageOnFail(R.drawable.default_pic100b_circle)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(30.0F)))
                .build();

        memberAvatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_avatar40b_cir)
                .showImageForEmptyUri(R.drawable.icon_user_avatar40b_cir)
                .showImageOnFail(R.drawable.icon_user_avatar40b_cir)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(15.0F)))
                .build();

        // initViews must run before setRefreshing, because scrollView is assigned there.
        initViews();

        needsRefresh = true;
        // The first resume, not this call, is what binds the service.
        scrollView.setRefreshing();

        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one used by the sender of the topic-created broadcast.
        intentFilter.addAction("kBroadcast_CreateForumSuccess");

        this.forumCreatedReceiver = new ForumCreatedReceiver();
        registerReceiver(this.forumCreatedReceiver, intentFilter);
    }

    /**
     * Looks up every view, sets the fixed labels, hides content that depends on loaded data, and
     * routes all clickable views to onClick.
     */
    private void initViews() {

        ((RelativeLayout)findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_club_color);
        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.nav_title_title_text);
        textView.setText("活动详情");

        shareButton = ((Button) this.findViewById(R.id.nav_title_btn_right));
        // Hidden until updateViews has event data to share.
        shareButton.setVisibility(View.GONE);
        shareButton.setText("分享");
        shareButton.setOnClickListener(this);

        mainLayout = (LinearLayout) findViewById(R.id.event_detail_linearlayout_main);
        mainLayout.setVisibility(View.GONE);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.event_detail_pulltorefresh_scrollview);
        scrollView.setOnRefreshListener(new EventDetailRefreshListener(this));

        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        noNetLayout.setVisibility(View.GONE);
        // Taps on the no-network layout are handled by EventDetailRetryClickListener.
        noNetLayout.setOnClickListener(new EventDetailRetryClickListener(this));


        //initialize userinfo part
        ((RelativeLayout)findViewById(R.id.event_detail_userinfo_relativelayout_main)).setOnClickListener(this);
        viewCountText = (TextView) findViewById(R.id.event_detail_textview_viewcount);
        avatarView = (ImageView) findViewById(R.id.event_detail_userinfo_imageview_user_avatar);
        sexView = (ImageView) findViewById(R.id.event_detail_userinfo_imageview_user_sex);
        userNameText = (TextView) findViewById(R.id.event_detail_userinfo_textview_user_name);
        levelText = (TextView) findViewById(R.id.user_level_view_textview_level);

        //initialize club info part
        clubInfoLayout = (LinearLayout) findViewById(R.id.event_detail_clubinfo_LinearLayout_main);
        clubInfoLayout.setOnClickListener(this);

        clubLogoView = (ImageView) findViewById(R.id.listview_club_item_iv_logo);

        clubMemberCountText = (TextView) findViewById(R.id.listview_club_item_textview_membercount);
        clubTitleText = (TextView) findViewById(R.id.listview_club_item_textview_title);
        clubLocationText = (TextView) findViewById(R.id.listview_club_item_textview_location);
        clubDescText = (TextView) findViewById(R.id.listview_club_item_textview_desc);
        memberRoleText = (TextView) findViewById(R.id.listview_club_item_textview_memberrole);
        // INVISIBLE rather than GONE, so the underline keeps its space in the club card.
        findViewById(R.id.listview_club_item_view_underline).setVisibility(View.INVISIBLE);

        //initialize base info part
        TextView tvTH = ((TextView) findViewById(R.id.event_detail_baseinfo_textview_title_head));
        TextView tvTim = ((TextView) findViewById(R.id.event_detail_baseinfo_textview_starttime_head));
        TextView tvLoc = ((TextView) findViewById(R.id.event_detail_baseinfo_textview_location_head));
        TextView tvDH = ((TextView) findViewById(R.id.event_detail_baseinfo_textview_desc_head));
        tvTH.setText("主  题:");
        tvTim.setText("时  间:");
        tvLoc.setText("地  点:");
        tvDH.setText("介  绍:");

        titleText = (TextView) findViewById(R.id.event_detail_baseinfo_textview_title);
        startTimeText = (TextView) findViewById(R.id.event_detail_baseinfo_textview_starttime);
        locationText = (TextView) findViewById(R.id.event_detail_baseinfo_textview_location);
        descText = (TextView) findViewById(R.id.event_detail_baseinfo_textview_desc);

        membersLayout = (RelativeLayout) findViewById(R.id.event_detail_member_forum_count_relativelayout_members);
        ((RelativeLayout)membersLayout).setOnClickListener(this);

        ((RelativeLayout)findViewById(R.id.event_detail_member_forum_count_relativelayout_forums)).setOnClickListener(this);
        memberCountText = (TextView) findViewById(R.id.event_detail_member_forum_count_textview_member_count);
        memberUnderline = (View) findViewById(R.id.event_detail_member_forum_count_view_member_underline);
        forumCountText = (TextView) findViewById(R.id.event_detail_member_forum_count_textview_forum_count);

        memberAvatarViews[0] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_1_imageview_avatar);
        memberAvatarViews[1] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_2_imageview_avatar);
        memberAvatarViews[2] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_3_imageview_avatar);
        memberAvatarViews[3] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_4_imageview_avatar);
        memberAvatarViews[4] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_5_imageview_avatar);
        memberAvatarViews[5] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_6_imageview_avatar);
        memberAvatarViews[6] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_7_imageview_avatar);
        memberAvatarViews[7] = (ImageView) findViewById(R.id.event_detail_member_forum_count_members_8_imageview_avatar);

        bottomBar = (RelativeLayout) findViewById(R.id.event_detail_relativelayout_bottom_bar);
        bottomBar.setVisibility(View.GONE);

        joinedButtonsLayout = (LinearLayout) findViewById(R.id.event_detail_bottom_bar_linearlayout_joinedbuttons);
        joinEventText = (TextView) findViewById(R.id.event_detail_bottom_bar_textview_join_event);
        createForumLayout = (LinearLayout) findViewById(R.id.event_detail_bottom_bar_linearlayout_to_create_forum);
        quitOrCancelLayout = (LinearLayout) findViewById(R.id.event_detail_bottom_bar_linearlayout_to_quit_or_cancel_event);
        chatLayout = (LinearLayout) findViewById(R.id.event_detail_bottom_bar_linearlayout_to_chat);
        createForumText = (TextView) findViewById(R.id.event_detail_bottom_bar_textview_to_create_forum);
        quitOrCancelText = (TextView) findViewById(R.id.event_detail_bottom_bar_textview_to_quit_or_cancel_event);
        chatText = (TextView) findViewById(R.id.event_detail_bottom_bar_textview_to_chat);

        joinEventText.setOnClickListener(this);
        createForumLayout.setOnClickListener(this);
        quitOrCancelLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs.
        if(FastClickUtils.isFastClick()) return;

        switch(v.getId()){
        case R.id.event_detail_userinfo_relativelayout_main:
            Intent intentt = new Intent(this, MyHomePageActivity.class);
            // These branches read eventInfo directly; the share branch is the only one that checks
            // it for null.
            intentt.putExtra("userId", eventInfo.getUser().getId());
            intentt.putExtra("username", eventInfo.getUser().getUsername());
            startActivity(intentt);
            break;

        case R.id.event_detail_clubinfo_LinearLayout_main:
            Intent intentClub = new Intent();
            intentClub.setClass(this, ClubDetailActivity.class);
            intentClub.putExtra("clubId", eventInfo.getClub().getId());
            intentClub.putExtra("fromType", 0);
            startActivity(intentClub);
            break;


        case R.id.event_detail_bottom_bar_textview_join_event:
            onJoinClick();
            break;

        case R.id.event_detail_bottom_bar_linearlayout_to_create_forum:
            openCreateForum();
            break;

        case R.id.event_detail_bottom_bar_linearlayout_to_quit_or_cancel_event:
            showCancelOrQuitDialog();
            break;

        case R.id.event_detail_bottom_bar_linearlayout_to_chat:
            onChatClick();
            break;


        case R.id.event_detail_member_forum_count_relativelayout_members:
            Intent membersIntent = new Intent(this, ClubEventMembersActivity.class);
            // The member list screen receives the object id and the creator's user id along with
            // the clubOrEvent value of 2.
            membersIntent.putExtra("clubOrEvent", 2);
            membersIntent.putExtra("objectId", eventId);
            membersIntent.putExtra("createrUserId", eventInfo.getUserId());
            startActivity(membersIntent);
            break;

        case R.id.event_detail_member_forum_count_relativelayout_forums:
            Intent detailIntent = new Intent();
            detailIntent.setClass(this, ClubEventForumActivity.class);
            detailIntent.putExtra("clubId", eventInfo.getClubId());
            detailIntent.putExtra("eventId", eventId);
            startActivity(detailIntent);
            break;


        // navigation bar buttons
            case R.id.nav_title_imagebtn_back:
                // Goes through the overridden finish, so the notification return also applies
                // here.
                this.finish();
                break;
            case R.id.nav_title_btn_right:
                if(eventInfo != null && eventInfo.getShare() != null){
                    AppHelper.shareContent(EventDetailActivity.this, eventInfo.getShare());
                }
                break;

        default:
            break;
        }
    }

    /**
     * Requires login, then acts by status: in statuses 1 and 2 a non-member applies to join, in
     * statuses 3 and 4 a member opens topic creation, and every other case does nothing.
     */
    private void onJoinClick() {
        if(!UserSession.getInstance().isLoggedIn()){
            AppHelper.showLoginRequiredDialog(this);
        }else if(eventInfo != null){
            switch(eventInfo.getStatus()){
                case 1:
                case 2:
                    //未加入则申请参加
                    if(eventInfo.getIsMember() <= 0){
                        requestJoin();
                    }
                    break;

                case 3:
                case 4:
                    //已参加则发表话题
                    if(eventInfo.getIsMember() > 0){
                        openCreateForum();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Thin wrapper kept separate from the click handler; it only forwards to applyForJoin.
     */
    private void requestJoin(){
        applyForJoin();
    }

    /**
     * Opens topic creation preset to this event's club and id; it requires both loaded data and
     * login.
     */
    private void openCreateForum() {
        if(eventInfo != null){
            if(!UserSession.getInstance().isLoggedIn()){
                AppHelper.showLoginRequiredDialog(this);
            }else{
                Intent intent = new Intent();
                intent.setClass(this, ForumCreateActivity.class);
                intent.putExtra("initialCategoryIndex", 5);
                intent.putExtra("initialClubId", eventInfo.getClubId());
                intent.putExtra("initialEventId", eventInfo.getId());
                intent.putExtra("doType", 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Requires login, and offers a confirm dialog only for members in statuses 1 and 2. The event
     * creator is asked to confirm cancelling, which cannot be undone, and other members are asked
     * to confirm quitting.
     */
    private void showCancelOrQuitDialog() {
        if(!UserSession.getInstance().isLoggedIn()){
            AppHelper.showLoginRequiredDialog(this);
        }else{
            switch(eventInfo.getStatus()){
            case 1:
            case 2:
                //展示参加 或 取消（如果是创建者）
                if(eventInfo.getIsMember() > 0){ //只有加入了才能退
                    if(UserSession.getInstance().isUser(eventInfo.getUserId())){
                        new AlertDialog.Builder(this)
                        .setTitle("真的要取消活动吗？取消后无法恢复！")
                        .setPositiveButton("确定", new EventDetailJoinListener(this))
                        .setNegativeButton("取消", null)
                        .show();
                    }else{
                        new AlertDialog.Builder(this)
                        .setTitle("真的要退出活动吗？")
                        .setPositiveButton("确定", new EventDetailCancelListener(this))
                        .setNegativeButton("取消", null)
                        .show();
                    }
                }
                break;

            default:
                break;
            }
        }
    }

    private void onChatClick(){
        // A chat needs at least two members, counting the user.
        if(eventInfo.getMemberCount() > 1){ //至少两个人才能聊天
            if(fromType == 1){ //fromType为1时直接关闭当前界面
                this.finish();
            }else{ //否则发起新的聊天
                // When AppConfig2 reports that a connection is needed, this tap only starts
                // connecting and does not open the chat.
                if(AppConfig2.getInstance().needConnect){
                    AppConfig2.getInstance().connect();
                }else{
                    startGroupChat();
                }
            }
        }else{
        	WCApplication.showToast("尚未有人参与，不能发起群聊");
        }
    }

    private void startGroupChat() {
        // The chat is opened only when RongIM returns an instance.
        if(RongIM.getInstance() != null){
            RongIM.getInstance().startGroupChat(
                    this, IdUtils.buildEventId(eventInfo.getId()),
                    eventInfo.getTitle());
        }
    }

    /**
     * Listens for topic-created broadcasts and, when one reports success for this event,
     * increments the topic count locally instead of reloading.
     */
    private class ForumCreatedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("kBroadcast_CreateForumSuccess")) {
                boolean isCreateForumSuccess = intent
                        .getBooleanExtra("IsCreateForumSuccess", false);
                // Defaults to 0 when the extra is absent; only a broadcast whose id equals eventId
                // and whose success flag is true changes the count.
                int createdForumEventId = intent.getIntExtra("eventId", 0);

                if (isCreateForumSuccess && createdForumEventId == eventId) {
                    //更新话题数并刷新成员和话题区域
                    eventInfo.setForumCount(eventInfo.getForumCount() + 1);
                    bindMembersAndForums(eventInfo);
                }
            }
        }
    }

    /**
     * Shows a blocking dialog and posts the join application with an empty message. When the
     * service is not connected yet, it only starts binding, and pendingLoad is not set.
     */
    private void applyForJoin() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle params = new Bundle();
        params.putInt("coe", 2);
        params.putInt("id", this.eventId);
        params.putString("message", "");

        if(httpService != null){
            httpService.startRequest("club/applyForJoinApi", HttpUtils.HttpMethod.POST,
            params, new JoinApplyCallback());
        }else{
            bindHttpService();
        }
    }

    /**
     * Set by loadEvent when the service is not yet connected, and cleared by onServiceConnected
     * just before it sends the load.
     */
    private boolean pendingLoad = false;

    /**
     * Sends now when the service is connected; otherwise binds and sends once it connects.
     */
    final void loadEvent() {
        Bundle params = new Bundle();
        // The view request carries only the event id, and LoadEventCallback handles the reply.
        params.putInt("id", this.eventId);

        if(httpService != null){
            httpService.startRequest("event/viewApi", HttpUtils.HttpMethod.POST,
                    params, new LoadEventCallback());
        }else{
            pendingLoad = true;
            bindHttpService();
        }
    }

    /**
     * Posts the cancel request for this event; CancelEventCallback dismisses the dialog and closes
     * the screen on success. Without a connected service it only starts binding.
     */
    final void cancelEvent() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "正在取消...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle params = new Bundle();
        params.putInt("id", this.eventId);

        if(httpService != null){
            httpService.startRequest("event/deleteApi", HttpUtils.HttpMethod.POST,
                    params, new CancelEventCallback());
        }else{
            bindHttpService();
        }
    }

    /**
     * Posts the quit request; QuitEventCallback dismisses the dialog and closes the screen on
     * success. As with cancel, a missing service only triggers a bind.
     */
    final void quitEvent() {
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Bundle params = new Bundle();
        params.putInt("id", this.eventId);

        if(httpService != null){
            httpService.startRequest("event/quitApi", HttpUtils.HttpMethod.POST,
                    params, new QuitEventCallback());
        }else{
            bindHttpService();
        }
    }
}
