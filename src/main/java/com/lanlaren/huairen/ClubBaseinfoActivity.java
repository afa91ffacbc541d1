/*
 * Shows one club's details and runs the club actions offered by a "更多" button. onCreate reads the
 * club id and the notification flag and starts a pull-to-refresh. onResume binds
 * HttpConnectionService once. requestClubInfo sends "club/viewApi" through that service, and
 * LoadClubCallback stores the parsed Post2 in club, caches it and calls refreshViews. refreshViews
 * fans out to the bind* methods, which map Post2 and User2 getters onto the views. Delete and quit
 * requests share one progress dialog, and both finish the activity with a RESULT_OK flag on
 * success.
 */
package com.lanlaren.huairen;

import android.app.Activity;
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
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.ActionSheet;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;

import app.model.CacheItem;
import app.model.ClubCache;
import app.model.GroupJsonParser;
import app.model.Post2;
import app.model.User2;
import app.model.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.Logger;
import app.util.ScreenUtil;
import app.util.StringUtils;

/**
 * 俱乐部基本信息页面
 */

public class ClubBaseinfoActivity extends FragmentActivity implements View.OnClickListener, ConfirmDialog.ConfirmTarget {

	private final String TAG = "ClubBaseinfoActivity";
	
	/**
	 * Read from the "clubId" extra; it stays 0 when the extra or bundle is missing, and onResume
	 * then closes the screen.
	 */
	int clubId; //俱乐部ID
	/**
	 * Set only by LoadClubCallback and null until the first load parses; every bind method and
	 * canManage check it before use.
	 */
	Post2 club;
	private Date lastUpdateDate;
	
	/**
	 * The connection from the latest bindHttpService call; onDestroy unbinds it and
	 * onServiceDisconnected clears it.
	 */
	private ClubServiceConnection serviceConnection;
	/**
	 * Stays null until onServiceConnected runs, so any request made before then only triggers
	 * another bind.
	 */
	private HttpConnectionService httpService;
	/**
	 * Set in onCreate and cleared at the end of the first onResume, so the service is bound once
	 * per creation rather than on every resume.
	 */
	private boolean needBindService = false;
	
	/**
	 * Read from the "fromNotificationClicked" extra; finish() uses it to reopen MainActivity.
	 */
	private boolean fromNotification = false; //是否从通知点击过来的
	
	//--view
	private Button moreButton;
	
	//*******************界面控件******************
	PullToRefreshScrollView refreshScrollView;
	RelativeLayout noNetLayout;
	private LinearLayout mainLayout;
	
	//头部
	ImageView logoImage;
	private TextView titleText;
	private LinearLayout noticeLayout;
	private TextView noticeText;
	
	//创建人
	ImageView creatorAvatar;
	private TextView creatorName;
	
	//俱乐部成员
	private TextView memberCountText;
	/**
	 * Slots are filled in order from club.getReplies(); bindMembers hides all eight before showing
	 * as many as fit.
	 */
	private ImageView[] memberAvatars = new ImageView[8];
	
	//待审核
	private RelativeLayout waitingLayout;
	private TextView waitingNoneTip;
	private TextView waitingForumCount;
	
	//活动数和论坛数
	private TextView textEventCount;
	private TextView textForumCount;
	
	//基本信息
	private TextView textLocationHead;
	private TextView textSloganHead;
	private TextView textDescHead;
	
	private TextView textLocation;
	private TextView textSlogan;
	private TextView textDesc;
	
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions logoOptions;
	private DisplayImageOptions memberOptions;
	
	private ProgressDialog progressDialog;
	
	//广播接收器
	private CreateForumReceiver createForumReceiver;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	//---------------------------------------------
	
	public ClubBaseinfoActivity() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏系统自带的TITLE
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_club_baseinfo);
		// 设置自定义的TITLE
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		// getExtras() is null when the launching intent carried no extras, so clubId then keeps
		// its default of 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			fromNotification = bundle.getBoolean("fromNotificationClicked", false);
			clubId = bundle.getInt("clubId");
		}
		// These options match logoOptions and memberOptions except that they have no RoundedBitmapDisplayer step.
		// The creator avatar uses them.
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
		
		// The logo placeholders are circle images, and the 30dp corner radius rounds the loaded
		// logo to match.
		logoOptions = new DisplayImageOptions.Builder()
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
		
		// Member avatars are drawn smaller than the logo, so they use a 15dp rounding radius.
		memberOptions = new DisplayImageOptions.Builder()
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
		
		//-------------------------------------------INIT UI & VAR 
		initViews();
		
		// Bind is deferred to onResume, which also rejects a missing club id before any binding
		// happens.
		needBindService = true;
		
		// Puts the scroll view into its refreshing state, which is meant to run the listener set
		// in initViews; until the service is bound, requestClubInfo only binds.
		refreshScrollView.setRefreshing(); //开始刷新
		
		//*************************注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_CreateForumSuccess");
		createForumReceiver = new CreateForumReceiver();
		// The receiver is unregistered in onDestroy, which keeps this registration paired with
		// that call.
		registerReceiver(createForumReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		Logger.write(TAG, "onDestroy()");
		
		// Only the most recent connection is unbound, and the field is cleared so it is not
		// unbound twice.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		unregisterReceiver(createForumReceiver);
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		
		super.onPause();

		AppHelper.trackPageEnd(ClubBaseinfoActivity.this, "俱乐部详情");
	}

	@Override
	protected void onResume() {
		
		super.onResume();

		AppHelper.trackPageStart(ClubBaseinfoActivity.this, "俱乐部详情");
		// Without a positive id there is nothing to request, so the activity closes before binding
		// anything.
		if (clubId <= 0) {
			ClubBaseinfoActivity.this.finish();
		} else {
			if( needBindService ){
				bindHttpService();
			}
		}
		
		// Cleared even when the activity is finishing, so later resumes never rebind.
		needBindService = false;
	}

	@Override
	protected void onStop() {
		
		super.onStop();
		
	}
	
	@Override
	public void startActivity(Intent intent) {
		
		super.startActivity(intent);
		
	}
	
	//---------------------------------------------------
	
	/**
	 * 此方法绑定本地服务：服务器交互
	 */
	private void bindHttpService() {
		Intent intent = new Intent(ClubBaseinfoActivity.this, HttpConnectionService.class);
		serviceConnection = new ClubServiceConnection();
		// BIND_AUTO_CREATE starts the service if needed; httpService is set later, asynchronously,
		// in ClubServiceConnection.onServiceConnected.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 加载俱乐部基本信息
	 */
	final void requestClubInfo() {
		Bundle bundle = new Bundle();
		bundle.putInt("id", clubId);
		
		// With no service yet, this call sends nothing and only starts binding, so the load has to
		// be requested again after the connection is up.
		if(httpService!=null){
			httpService.startRequest("club/viewApi",
					HttpUtils.HttpMethod.POST, bundle, new LoadClubCallback());
		} else {
			bindHttpService();
		}
	}
	
	// 确认解散后删除该俱乐部
	@Override
	public void onConfirm() {
		// Runs when the dismiss confirmation is accepted, so deletion goes straight to the server
		// here.
		deleteClub();
	}

	//删除该俱乐部
	final void deleteClub() {
		
		// Dismisses any dialog still showing from an earlier action before replacing the shared
		// field.
		if (progressDialog != null) progressDialog.dismiss();
		
	    progressDialog = DialogUtils.createProgressDialogWithMessage(
	    		ClubBaseinfoActivity.this, "删除中...");
	    // Not cancelable, so the user cannot leave the dialog while the request runs; the callback
	    // dismisses it.
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	    
	    Bundle bundle = new Bundle();
		bundle.putInt("id", clubId);
		
		// As in requestClubInfo, a missing service means the delete is not sent and only a bind
		// starts, leaving the progress dialog open.
		if(httpService!=null){
			httpService.startRequest("club/deleteApi",
					HttpUtils.HttpMethod.POST, bundle, new DeleteClubCallback());
		} else {
			bindHttpService();
		}
	}
	
	//退出该俱乐部
	final void quitClub() {

		if (progressDialog != null) progressDialog.dismiss();
		
	    progressDialog = DialogUtils.createProgressDialogWithMessage(
	    		ClubBaseinfoActivity.this, "请稍等...");
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	    
	    Bundle bundle = new Bundle();
		bundle.putInt("id", clubId);
		
		// Same rule as deleteClub: without the service the quit is not sent and the dialog stays
		// shown.
		if (httpService != null) {
			httpService.startRequest("club/quitApi",
					HttpUtils.HttpMethod.POST, bundle, new QuitClubCallback());
		} else {
			bindHttpService();
		}
	}
	
	private void refreshViews() {
		// A null club after a load means no usable data, so the reload layout replaces the main
		// content.
		if (club == null) {
			noNetLayout.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		} else {
			noNetLayout.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
			// The more button stays hidden from initViews until there is club data to build a menu
			// from.
			moreButton.setVisibility(View.VISIBLE);
			bindHeader();
			bindNotice();
			bindCreator();
			bindMembers();
			bindWaiting();
			bindCounts();
			bindBaseInfo();
		}
	}
	
	/**
	 * 绑定头部图标和标题
	 */
	private void bindHeader() {
		if (club != null) {
			titleText.setText(club.getTitle());
			// getContent() holds the logo URL in this screen; a null or empty value shows the
			// default circle image.
			if (club != null && club.getContent() != null && club.getContent().length() > 0) { // 有头像
				// The tag records which URL is shown in the view, and it is set to "" when there
				// is no logo.
				logoImage.setTag(club.getContent());
				imageLoader.displayImage(
						club.getContent(), logoImage, logoOptions,
						new ClubBaseinfoLogoLoadListener(ClubBaseinfoActivity.this));
			} else { //无头像
				logoImage.setTag("");
				logoImage.setImageResource(R.drawable.default_pic100b_circle);
			}
		}
	}
	
	/**
	 * 绑定公告
	 */
	private void bindNotice() {
		if (club != null) {
			//显示公告
			if (IdUtils.isNotEmpty(club.getSummary())) {
				noticeLayout.setVisibility(View.VISIBLE);
				noticeText.setText(club.getSummary());
			} else {
				noticeLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 绑定创建人信息
	 */
	private void bindCreator() {
		if (club != null) {
			// The author may be null, and then the default avatar and an empty name are shown.
			User2 creator = club.getAuthor();
			if (creator != null &&
					creator.getAvatar() != null &&
					creator.getAvatar().length() > 0) { // 有头像
				creatorAvatar.setTag(creator.getAvatar());
				imageLoader.displayImage(
						creator.getAvatar(), creatorAvatar, avatarOptions,
						new ClubBaseinfoAvatarLoadListener(ClubBaseinfoActivity.this));
			} else { //无头像
				creatorAvatar.setTag("");
				creatorAvatar.setImageResource(R.drawable.icon_user_avatar40b);
			}
			creatorName.setText(creator != null ? creator.getUsername() : ""); //创建人姓名
		}
	}
	
	//绑定俱乐部成员相关信息：人数；头像
	private void bindMembers() {
		if (club != null) {
			//俱乐部成员人数
			memberCountText.setText("" + club.getVote() + "人");
			
			// All slots are reset first, so a refresh that returns fewer members does not leave
			// stale avatars visible.
			for (int i = 0; i < 8; ++i) {
				memberAvatars[i].setVisibility(View.GONE);
			}
			
			//显示俱乐部成员头像
			//根据屏幕计算可以显示最大的头像个数
			int showCount = (int)Math.floor(
					(ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(145.0F)) * 1.0 /
					ScreenUtil.dpToPx(35.0F)
					);
			
			// showCount is how many 35dp slots fit after a 145dp margin. If width is 1080px and
			// dpToPx gives 435 and 105, then floor(645/105) = 6; with 10 replies maxCount is
			// min(10, 6, 8) = 6. A negative showCount skips the loop.
			int maxCount = Math.min(
					Math.min(club.getReplies().size(), showCount),
					8);
			for (int i = 0; i < maxCount; ++i) {
				// Each element of getReplies() is cast to User2, and a null entry falls through to
				// the default avatar.
				User2 user = (User2) club.getReplies().get(i); //每个用户一条记录
				ImageView avatarImage = memberAvatars[i];
				avatarImage.setVisibility(View.VISIBLE);
				if (user != null && user.getAvatar() != null && user.getAvatar().length() > 0) { // 有头像
					avatarImage.setTag(user.getAvatar());
					imageLoader.displayImage(
							user.getAvatar(), avatarImage, memberOptions,
							new ClubBaseinfoMemberAvatarLoadListener(ClubBaseinfoActivity.this, avatarImage));
				} else { //无头像
					avatarImage.setTag("");
					avatarImage.setImageResource(R.drawable.icon_user_avatar40b_cir);
				}
			}
		}
	}
	
	/**
	 * 绑定待审会员数量
	 */
	private void bindWaiting() {
		if (club != null) {
			// Only the club's creator sees the pending-approval row, and getScore() supplies the
			// pending count.
			if (canManage()) { //用户是创建人，才显示
				waitingLayout.setVisibility(View.VISIBLE);
				// A zero or negative count shows the "none" tip instead of a number.
				if (club.getScore() > 0) {
					waitingNoneTip.setVisibility(View.GONE);
					waitingForumCount.setVisibility(View.VISIBLE);
					waitingForumCount.setText("" + club.getScore());
				} else {
					waitingNoneTip.setVisibility(View.VISIBLE);
					waitingForumCount.setVisibility(View.GONE);
				}
			} else {
				waitingLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 绑定活动数、论坛数
	 */
	private void bindCounts() {
		if (club != null) {
			// getHeat() feeds the event count and getPinLevel() feeds the forum count on this
			// screen.
			textEventCount.setText("" + club.getHeat());
			textForumCount.setText("" + club.getPinLevel());
		}
	}
	
	/**
	 * 绑定基础信息：区域和口号和简介
	 */
	private void bindBaseInfo() {
		if (club != null) {
			textLocation.setText(club.getLocation());
			// The slogan line is filled from getCreateTime() and the description from
			// getUpdateTime(), with "无" when the latter is empty.
			textSlogan.setText(club.getCreateTime());
			textDesc.setText(IdUtils.isNotEmpty(club.getUpdateTime()) ? club.getUpdateTime() : "无");
		}
	}
	
	private boolean canManage() {
		
		// getImageCount() holds the creator's user id here; the same value is passed as
		// createrUserId when the member list opens.
		return ( club != null &&
				UserSession.getInstance().isUser(club.getImageCount()) );
	}
	
	private boolean hasWaitingMembers() {
		
		// A positive getPageCount() selects the member menu in onMoreClicked.
		return ( club != null && club.getPageCount() > 0 );
	}
	
	private void initViews() {

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		layout.setBackgroundResource(R.color.theme_club_color);

		// 返回按钮
		ImageButton ib2 = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		ib2.setOnClickListener(this);

		// 标题
		TextView tv = (TextView) findViewById(R.id.nav_title_title_text);
		tv.setText("俱乐部详情");
		
		// 右按钮
		moreButton = (Button) findViewById(R.id.nav_title_btn_right);
		// Hidden until refreshViews has club data, so the menu cannot open before the first load.
		moreButton.setVisibility(View.GONE);
		moreButton.setText("更多");
		moreButton.setOnClickListener(this);
		
		mainLayout = (LinearLayout) findViewById(R.id.club_baseinfo_linearlayout_main);
		// The main content and the reload layout both start hidden; refreshViews shows one of them
		// after a load.
		mainLayout.setVisibility(View.GONE);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.club_baseinfo_pulltorefresh_scrollview);
		refreshScrollView.setOnRefreshListener(new ClubBaseinfoRefreshListener(this));
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		noNetLayout.setVisibility(View.GONE);
		// Tapping the no-network layout is handled by its own listener, which takes this activity.
		noNetLayout.setOnClickListener(new ClubBaseinfoTabClickListener(this));

		//--------------------头部
		logoImage = (ImageView) findViewById(R.id.club_baseinfo_club_imageview_logo);
		logoImage.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.club_baseinfo_club_textview_title);
		noticeLayout = (LinearLayout) findViewById(R.id.club_baseinfo_club_linearlayout_notice);
		noticeText = (TextView) findViewById(R.id.club_baseinfo_club_textview_notice);
		
		//---------------------创建人
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.club_baseinfo_creater_linearlayout);
		creatorAvatar = (ImageView) findViewById(R.id.club_baseinfo_creater_imageview_user_avatar);
		creatorName = (TextView) findViewById(R.id.club_baseinfo_creater_textview_user_name);
		linearLayout.setOnClickListener(this);
		creatorAvatar.setOnClickListener(this);
		
		//------------------------成员
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.club_baseinfo_members_relativelayout);
		relativeLayout.setOnClickListener(this);
		memberCountText = (TextView) findViewById(R.id.club_baseinfo_members_textview_member_count);
		memberAvatars[0] = (ImageView) findViewById(R.id.club_baseinfo_members_1_imageview_avatar);
		memberAvatars[1] = (ImageView) findViewById(R.id.club_baseinfo_members_2_imageview_avatar);
		memberAvatars[2] = (ImageView) findViewById(R.id.club_baseinfo_members_3_imageview_avatar);
		memberAvatars[3] = (ImageView) findViewById(R.id.club_baseinfo_members_4_imageview_avatar);
		memberAvatars[4] = (ImageView) findViewById(R.id.club_baseinfo_members_5_imageview_avatar);
		memberAvatars[5] = (ImageView) findViewById(R.id.club_baseinfo_members_6_imageview_avatar);
		memberAvatars[6] = (ImageView) findViewById(R.id.club_baseinfo_members_7_imageview_avatar);
		memberAvatars[7] = (ImageView) findViewById(R.id.club_baseinfo_members_8_imageview_avatar);
		
		//-----------------------待审核
		waitingLayout = (RelativeLayout) findViewById(R.id.club_baseinfo_waiting_for_apply_relativelayout_main);
		waitingLayout.setOnClickListener(this);
		waitingNoneTip = (TextView) findViewById(R.id.club_baseinfo_waiting_for_apply_textview_none_tip);
		waitingForumCount = (TextView) findViewById(R.id.club_baseinfo_waiting_for_apply_textview_forum_count);
		
		//-------------------------活动数和论坛数
		RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.club_baseinfo_relativelayout_event_count);
		RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.club_baseinfo_relativelayout_forum_count);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		textEventCount = (TextView) findViewById(R.id.club_baseinfo_textview_event_count);
		textForumCount = (TextView) findViewById(R.id.club_baseinfo_textview_forum_count);
		
		//--------------------------基本信息
		textLocationHead = (TextView) findViewById(R.id.club_baseinfo_baseinfo_textview_location_head);
		textSloganHead = (TextView) findViewById(R.id.club_baseinfo_baseinfo_textview_slogan_head);
		textDescHead = (TextView) findViewById(R.id.club_baseinfo_baseinfo_textview_desc_head);
		textLocation = (TextView) findViewById(R.id.club_baseinfo_baseinfo_textview_location);
		textSlogan = (TextView) findViewById(R.id.club_baseinfo_baseinfo_textview_slogan);
		textDesc = (TextView) findViewById(R.id.club_baseinfo_baseinfo_textview_desc);
		
		textLocationHead.setText("区  域:");
		textSloganHead.setText("口  号:");
		textDescHead.setText("简  介:");
		
	}
	
	private void onMoreClicked() {

		// With no data yet, tapping "更多" starts a refresh instead of opening a menu.
		if (club == null) {
			refreshScrollView.setRefreshing();
		} else {
			// Checks run in order, so a logged-out user always gets the share menu, and the
			// creator gets the admin menu before the member check runs.
			if (!UserSession.getInstance().isLoggedIn()) { //用户未登录，显示分享动作表
				showShareSheet();
			} else if (canManage()) { //创建者，显示管理动作表
				showAdminSheet();
			} else if (hasWaitingMembers()) { //是会员，显示会员动作表
				showMemberSheet();
			} else { //显示游客动作表
				showGuestSheet();
			}
		}
	}
	
	private void showShareSheet() { //分享动作表
		// Switches the activity theme to ActionSheetStyleIOS7 before the sheet is built; each
		// sheet method does the same.
		this.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles(
						new String[] { "分享" })
				.setCancelableOnTouchOutside(true)
				.setListener(new ClubShareSheetListener(this)).show();
	}
	
	private void showAdminSheet() { //管理菜单
		this.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
						.setOtherButtonTitles("分享",
								"修改基本资料", "编辑俱乐部公告", "俱乐部内的黑名单", "解散该俱乐部")
				.setCancelableOnTouchOutside(true)
				.setListener(new ClubManageSheetListener(this)).show();
	}
	
	private void showMemberSheet() { //成员菜单
		this.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("分享","举报","退出该俱乐部")
				.setCancelableOnTouchOutside(true)
				.setListener(new ClubMenuListener(this)).show();
	}
	
	private void showGuestSheet() { //游客菜单
		this.setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet
				.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("分享","举报")
				.setCancelableOnTouchOutside(true)
				.setListener(new ClubBaseinfoMenuListener(this)).show();
	}

	@Override
	public void finish() {
		
		// When the screen was opened from a notification, MainActivity is started with CLEAR_TOP
		// before closing, so closing does not leave the user outside the app.
		if (fromNotification) { //从通知点击过来的
			Logger.write(TAG, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
	        startActivity(intent); // 启动另一个Activity
		}
		
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK results are handled; a cancelled edit changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// The returned "noticeContent" is stored in the in-memory club and only the notice
			// section is rebound; a null value becomes "".
			case 1000: { //编辑俱乐部公告
				if (data != null) {
					Bundle bundle = data.getExtras();
					String noticeContent = StringUtils.nullToEmpty(bundle.getString("noticeContent"));
					club.setSummary(noticeContent);
					bindNotice();
				}
				break;
			}
			case 1001: { //编辑俱乐部基本资料
				// No reload happens here; the header and base info are rebound from whatever the
				// in-memory club holds.
				bindHeader();
				bindBaseInfo();
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		
		finish();
	}

	@Override
	public void onClick(View v) {
		
		// Every tap is ignored while FastClickUtils reports a fast click, which guards against
		// double starts.
		if (!FastClickUtils.isFastClick()) {
			Intent intent;
			switch (v.getId()) {
			//--头部
			case R.id.nav_title_btn_right:
				onMoreClicked();
				break;
			case R.id.nav_title_imagebtn_back: //返回按钮
				finish();
				break;
			case R.id.club_baseinfo_club_imageview_logo: //头像
				// The logo viewer opens only when there is a logo URL, passed as a one-element
				// array starting at position 0 with the bottom bar hidden.
				if (IdUtils.isNotEmpty(club.getContent())) {
					intent = new Intent(this, ImagePagerActivity.class);
					intent.putExtra("com.lanlaren.huairen.Images", new String[]{club.getContent()});
					intent.putExtra("com.lanlaren.huairen.Image_Position", 0);
					intent.putExtra("com.lanlaren.huairen.Show_Bottom", false);
	                startActivity(intent);
				}
				break;
			//----------------------创建人
			case R.id.club_baseinfo_creater_linearlayout:
			case R.id.club_baseinfo_creater_imageview_user_avatar:
				// Without an author there is no profile to open, so the tap does nothing.
				if (club.getAuthor() == null) break;
				intent = new Intent(this, MyHomePageActivity.class);
				intent.putExtra("userId", club.getAuthor().getId());
				intent.putExtra("username", club.getAuthor().getUsername());
				startActivity(intent);
				break;
			//------------------------俱乐部成员
			case R.id.club_baseinfo_members_relativelayout: //成员显示框
				intent = new Intent(this, ClubEventMembersActivity.class);
				intent.putExtra("clubOrEvent", 1);
				intent.putExtra("objectId", clubId);
				// Passes the creator id kept in getImageCount() along with the club id.
				intent.putExtra("createrUserId", club.getImageCount());
				startActivity(intent);
				break;
			case R.id.club_baseinfo_waiting_for_apply_relativelayout_main: //待审核
				intent = new Intent(this, ClubEventWaitingForPassMemberActivity.class);
				intent.putExtra("clubOrEvent", 1);
				intent.putExtra("objectId", clubId);
				startActivity(intent);
				break;
			// Tapping the event count closes this screen rather than opening a new one.
			case R.id.club_baseinfo_relativelayout_event_count: //活动数
				finish();
				break;
			case R.id.club_baseinfo_relativelayout_forum_count: //论坛
				intent = new Intent();
		    	intent.setClass(this, ClubEventForumActivity.class);
				intent.putExtra("clubId", clubId); //俱乐部ID
				// eventId 0 marks the forum as a club forum rather than an event forum.
				intent.putExtra("eventId", 0); //活动ID(非活动)
		        startActivity(intent); // 启动另一个Activity
				break;
			default:
				break;
			}
		}
	}
	
	//广播接收器：接收论坛建立成功的广播
	private class CreateForumReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_CreateForumSuccess")) {
				
			}
		}
	}
	
	public class ClubServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			// The cast assumes the bound service returns HttpConnectionService.LocalBinder.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
			Logger.write(TAG, "on Service onServiceConnected ");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			Logger.write(TAG, "on Service Disconnected ");
			// Clearing the field stops onDestroy from unbinding a connection the system has
			// already dropped.
			serviceConnection = null;
		}

	}
	
	//-------------------------------------------
	
	//加载俱乐部信息的回调函数
	class LoadClubCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseInfo) {
			try {
				JSONObject json = JsonUtils.parseResponse(ClubBaseinfoActivity.this, responseInfo);
				
				// Only state 0 counts as success; any other state, or a null parse result, shows
				// an error toast and leaves club unchanged.
				if (json != null && json.getInt("state") == 0) {
					JSONObject dataobj = json.getJSONObject("data");
			    	
			    	// The parser may return null, and then refreshViews shows the reload layout.
			    	club = GroupJsonParser.parseGroup(dataobj);
			    	
			    	// 存储俱乐部到本地
			    	if (club != null) {
			    		// The cache entry is keyed by IdUtils.buildClassId(id) and holds the title
			    		// as label and the logo URL as value.
			    		String clubKey = IdUtils.buildClassId(club.getId());
			    		CacheItem cacheItem = new CacheItem();
			    		cacheItem.setCode(clubKey);
			    		cacheItem.setLabel(club.getTitle());
			    		cacheItem.setValue(club.getContent()); //头像
			    		ClubCache.getInstance().putClub(clubKey, cacheItem);
			    	}
			    	
			    	// The last-updated label on the pull-to-refresh header moves only on
			    	// successful loads.
			    	lastUpdateDate = new Date();
			    	refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
			    			DateUtils.formatUpdateTime(lastUpdateDate));

				} else {
					WCApplication.showToast("加载错误");
				}
			} catch (JSONException e) {
				WCApplication.showToast("加载错误");
			} finally {
				// Runs on success and on error alike, so the refresh spinner always stops and the
				// views show the current club or the reload layout.
				refreshScrollView.onRefreshComplete();
				refreshViews();
			}
			
		}
		
	};
	
	private class DeleteClubCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String responseInfo) {
			// The dialog is dismissed before the response is parsed, so it closes whatever the
			// result.
			if (progressDialog != null) progressDialog.dismiss();
			try {
				JSONObject json = JsonUtils.parseResponse(ClubBaseinfoActivity.this, responseInfo);
	    		// Success needs a present "state" equal to 0; anything else, or a JSON error,
	    		// shows "请重试" and keeps the screen open.
	    		if (json != null && !json.isNull("state") && json.getInt("state") == 0) {
					WCApplication.showToast("已删除");
					Intent intent = new Intent();
		        	intent.putExtra("quitordeleteclubsuccess", true); //退出或者删除俱乐部成功
		        	// The caller receives RESULT_OK with "quitordeleteclubsuccess";
		        	// QuitClubCallback sets the same flag, so the caller cannot tell deletion from
		        	// quitting.
		        	setResult(Activity.RESULT_OK, intent);
		        	finish();
		    		
	    		} else {
	    			WCApplication.showToast("请重试");
	    		}
	    	} catch (JSONException ex) {
				WCApplication.showToast("请重试");
			}
		}
	}
	
	private class QuitClubCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String responseInfo) {
			// Same flow as DeleteClubCallback, with only the success toast differing.
			if (progressDialog != null) progressDialog.dismiss();
			try {
				JSONObject json = JsonUtils.parseResponse(ClubBaseinfoActivity.this, responseInfo);
	    		if (json != null && !json.isNull("state") && json.getInt("state") == 0) {
					WCApplication.showToast("已退出");
					Intent intent = new Intent();
		        	intent.putExtra("quitordeleteclubsuccess", true); //退出或者删除俱乐部成功
		        	setResult(Activity.RESULT_OK, intent);
		        	finish();
		    		
	    		} else {
	    			WCApplication.showToast("请重试");
	    		}
	    	} catch (JSONException ex) {
				WCApplication.showToast("请重试");
			}
			
		}
		
	}

}
