/*
 * Shows one welfare offer loaded by its id, keeps its countdown and reserve button current, and
 * sends a reserve request when the user confirms. onCreate builds the views and marks a load as
 * pending; the first onResume binds HttpConnectionService, and refreshData either posts
 * welfare/viewApi or holds the request until DetailServiceConnection sends it. DetailCallback
 * stores the parsed Goods in welfare along with the server clock offset. updateView then redraws
 * every module from that field and reposts countdownTask on handler. Reserve taps pass a login
 * check and a confirmation dialog before confirmDialogAction, and a successful ShareDialogOwner
 * reply starts a fresh refresh.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Goods;
import app.model.GoodsParser;
import app.model.Shop;
import app.model.User2;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

/**
 * 福利详情 (0元抢购 welfareKind 1, 团购 welfareKind 2). Data comes from "welfare/viewApi" by
 * welfareId; reserving goes through "welfare/reserveApi", where the server checks the score and
 * the stock and answers 1001 with its refusal message.
 */
public class WelfareDetailActivity extends Activity implements View.OnClickListener {

	private final String TAG = "WelfareDetailActivity";

	/**
	 * Rebuilt by every updateView from the current image list.
	 */
	private ImageOwner photoAdapter;
	/**
	 * Null until bindConnectionService runs, and null again after onServiceDisconnected or
	 * onDestroy; refreshData and onResume bind only while it is null.
	 */
	private DetailServiceConnection serviceConnection;
	/** Set while a load waits for the binding; the connection then sends it. */
	private boolean requestHeld = false;
	/**
	 * Set by DetailServiceConnection; until then, loads are held and reserve confirmations only
	 * start a binding.
	 */
	private HttpConnectionService connectionService;

	DisplayImageOptions imageOptions;
	private DisplayImageOptions avatarOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The last detail that parsed with state 0; a later failed load does not replace it, so the
	 * screen keeps showing the previous data.
	 */
	Goods welfare;
	private int welfareId;
	private int welfareKind;
	/**
	 * Used only to build the pull-to-refresh last-updated label.
	 */
	private Date lastUpdatedDate;
	/**
	 * Server clock minus the local clock, in ms, taken from the detail's currentTime.
	 */
	private long timeOffset = 0;
	/**
	 * Pager position shared by the page listener, the image-viewer result and updateView, which
	 * resets it to 0 when a new image list is shorter.
	 */
	int curPageIndex = 0;

	/**
	 * Main-thread handler for countdownTask; updateView reposts the task and onDestroy removes it.
	 */
	final Handler handler = new Handler();
	private WelfareDetailPeriodicRefreshTask countdownTask;

	RelativeLayout noNetLayout;
	PullToRefreshScrollView refreshScrollView;
	private LinearLayout mainLayout;
	private RelativeLayout bottomBar;
	private RelativeLayout photoHeader;
	private ViewPager photoPager;
	private TextView photoIndexText;
	private ImageView statusImage;
	private TextView titleText;
	private TextView priceText;
	private TextView originPriceText;
	private TextView priceDescriptionText;
	private TextView totalNumberText;
	private TextView buyCountLimitText;
	private TextView timeStatusTipText;
	private TextView supportCountText;
	private TextView viewCountText;
	private TextView contentText;
	private TextView startEndTimeText;
	private TextView consumeTimeText;
	private TextView shopModuleTitleText;
	private TextView vipText;
	private TextView shopTitleText;
	private TextView shopSubTitleText;
	ImageView imageView;
	private LinearLayout usersLayout;
	private TextView usersTitleText;
	private TextView noUserText;
	private LinearLayout usersListLayout;
	/**
	 * Five fixed user slots filled by updateUsersModule; the three arrays share an index, so slot
	 * i's cell, avatar and name go together.
	 */
	private RelativeLayout[] userCells = new RelativeLayout[5];
	private ImageView[] userAvatars = new ImageView[5];
	private TextView[] userNames = new TextView[5];
	private LinearLayout evaluateLayout;
	private TextView evaluateTitleText;
	private TextView notesText;
	private Button reserveButton;
	private TextView endTimeTipText;

	/**
	 * Both flags are read once from the launching extras: fromNotification makes finish() open
	 * MainActivity, and showShopButton gates the shop links.
	 */
	private boolean fromNotification = false;
	private boolean showShopButton = false;
	/**
	 * Set in onCreate and cleared by the first onResume, so the service is bound once per creation.
	 */
	private boolean loadPending = false;

	@Override
	public void finish() {
		// When the screen was opened from a notification, MainActivity is started with CLEAR_TOP
		// before this screen finishes.
		if (fromNotification) {
			Logger.write(TAG, "从点击通知而来！");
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
		// The image pager returns the photo index the user ended on.
		if (resultCode == RESULT_OK && requestCode == 1000 && data != null) {
			curPageIndex = data.getIntExtra("curPageIndex", 0);
			photoPager.setCurrentItem(curPageIndex, true);
			updatePhotoIndex();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, so one tap cannot open two screens or two dialogs.
		if (FastClickUtils.isFastClick())
			return;

		Intent intent;
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
		case R.id.welfare_detail_module_shop_linearlayout_main:
			// The shop opens only once a detail has loaded and the launcher asked for the shop
			// button; the shop module row follows the same rule.
			if (welfare != null && showShopButton) {
				intent = new Intent(this, ShopDetailActivity.class);
				intent.putExtra("shopId", welfare.getShopId());
				startActivity(intent);
			}
			break;
		case R.id.welfare_detail_module_shop_iv_tel:
			if (welfare != null && welfare.getShop() != null
					&& welfare.getShop().getContacts() != null
					&& welfare.getShop().getContacts().length() > 0) {
				// Contacts is a comma-separated list: "a,b" gives two dialog entries, and the
				// whole array goes to the dial listener.
				String[] phones = welfare.getShop().getContacts().split(",");
				new AlertDialog.Builder(this)
				.setTitle("电话预约、咨询")
				.setItems(phones, new WelfareDetailDialPhoneListener(this, phones))
				.show();
			}
			break;
		case R.id.welfare_detail_module_users_linearlayout_main:
			intent = new Intent(this, WelfarePurchasedUsersActivity.class);
			intent.putExtra("welfareId", welfareId);
			intent.putExtra("welfareKind", welfareKind);
			startActivity(intent);
			break;
		case R.id.welfare_detail_module_evaluate_linearlayout_main:
			intent = new Intent(this, WelfareEvaluateAllActivity.class);
			intent.putExtra("welfareId", welfareId);
			startActivity(intent);
			break;
		case R.id.welfare_detail_bottom_bar_ib_share:
			if (welfare != null) {
				AppHelper.shareContent(this, welfare.getShare());
			}
			break;
		case R.id.welfare_detail_bottom_bar_btn_reserve:
			// A logged-out user gets the login dialog and no confirmation.
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(this);
				return;
			}
			// The reserve button sits in the bottom bar, which updateView shows only once welfare
			// is non-null, so the dialog can read it.
			showReserveConfirmDialog();
			break;
		}
	}

	private void showReserveConfirmDialog() {
		String message;
		// Example: kind 1 with needScore 50 asks the user to confirm spending 50 points, and a
		// score of 0 gives the plain question; any other kind gets the group-buy wording.
		if (welfareKind == 1) {
			message = welfare.getNeedScore() > 0 ? "本次抢购需要" + welfare.getNeedScore() + "积分，确定抢购吗?"
					: "确定抢购吗?";
		} else {
			message = "确定参加本次团购吗?";
		}
		new AlertDialog.Builder(this)
		.setTitle("温馨提示")
		.setMessage(message)
		.setPositiveButton("确定", new WelfareDetailConfirmListener(this))
		.setNegativeButton("取消", null)
		.show();
	}

	/**
	 * 确认抢购/参团
	 */
	final void confirmDialogAction() {
		Bundle params = new Bundle();
		params.putInt("welfareId", welfareId);
		// When the service is not bound yet, this tap only starts the binding and sends no
		// request.
		if (connectionService != null) {
			connectionService.startRequest("welfare/reserveApi", HttpUtils.HttpMethod.POST, params, new ShareDialogOwner());
		} else {
			bindConnectionService();
		}
	}

	/**
	 * 查看我的抢购/团购
	 */
	final void confirmAlternateDialogAction() {
		Intent intent = new Intent(this, WelfareMyActivity.class);
		// Passes this screen's kind on to WelfareMyActivity.
		intent.putExtra("welfareKind", welfareKind);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welfare_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		// Without any extras, the flags stay false and welfareKind keeps its field default of 0,
		// which every kind check treats as a group buy.
		Bundle param = getIntent().getExtras();
		if (param != null) {
			fromNotification = param.getBoolean("fromNotificationClicked", false);
			showShopButton = param.getBoolean("showNaviRightShop", false);
			welfareKind = param.getInt("welfareKind", 1);
			// A missing welfareId stays 0, and onResume then closes the screen.
			welfareId = param.getInt("welfareId");
		}

		// Shared by the photo pager and the shop logo: a placeholder while loading or for an empty
		// URL, memory and disk caching, RGB_565 at two bytes per pixel, and a 100 ms fade-in.
		imageOptions = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.default_pic600400)
									.showImageForEmptyUri(R.drawable.default_pic600400)
									.delayBeforeLoading(0)
									.cacheInMemory(true)
									.cacheOnDisk(true)
									.imageScaleType(ImageScaleType.EXACTLY)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.considerExifParams(true)
									.displayer(new FadeInBitmapDisplayer(100))
									.build();
		// Unlike imageOptions, these also show the placeholder when loading fails.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_avatar40b)
				.showImageForEmptyUri(R.drawable.icon_user_avatar40b)
				.showImageOnFail(R.drawable.icon_user_avatar40b)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Created before initViews and the first load so that updateView can post it.
		countdownTask = new WelfareDetailPeriodicRefreshTask(this);
		initViews();

		// loadPending lets the first onResume bind; setRefreshing shows the spinner and fires the
		// listener set in initViews.
		loadPending = true;
		refreshScrollView.setRefreshing();
	}

	@Override
	protected void onDestroy() {
		// The countdown is removed first so no tick touches the views after destroy.
		handler.removeCallbacks(countdownTask);
		if (serviceConnection != null) {
			// Unbinding happens only here, so the binding lasts for the whole life of the screen.
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with trackPageStart in onResume and uses the same kind-based page name.
		AppHelper.trackPageEnd(this, welfareKind == 1 ? "0元抢购详情" : "团购详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, welfareKind == 1 ? "0元抢购详情" : "团购详情");
		if (welfareId <= 0) {
			finish();
		} else if (loadPending && serviceConnection == null) {
			// Only the first resume after onCreate binds; later resumes reuse the binding, which
			// lasts until onDestroy.
			bindConnectionService();
		}
		// Cleared on every resume, including one that finishes the screen.
		loadPending = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	public class DetailServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// From here on, refreshData and confirmDialogAction send requests directly.
			connectionService = binder.getService();
			// A refresh asked for before the binding completed is sent now.
			if (requestHeld) {
				refreshData();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing it lets refreshData bind again on its next call.
			serviceConnection = null;
		}
	}

	private void bindConnectionService() {
		Intent it = new Intent(this, HttpConnectionService.class);
		// A new connection object per call; onDestroy unbinds whichever one is stored last.
		serviceConnection = new DetailServiceConnection();
		bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Until the service is bound, a call only starts the binding; the connection then sends it.
	 */
	final void refreshData() {
		Bundle params = new Bundle();
		params.putInt("welfareId", welfareId);
		// Recorded before sending and true only when the request cannot go out yet. Example: a
		// first call before binding completes sets it true; onServiceConnected then calls
		// refreshData again, which sends and resets it to false.
		requestHeld = connectionService == null;
		if (connectionService != null) {
			connectionService.startRequest("welfare/viewApi", HttpUtils.HttpMethod.POST, params, new DetailCallback());
		} else if (serviceConnection == null) {
			bindConnectionService();
		}
	}

	class DetailCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String content) {
			try {
				// A null root falls through every branch without a toast of its own, but the
				// finally block still redraws.
				JSONObject root = JsonUtils.parseResponse(WelfareDetailActivity.this, content);
				if (root != null && root.getInt("state") == 0 && !root.isNull("data")) {
					welfare = GoodsParser.parse(root.getJSONObject("data"));
					Date serverNow = parseTime(welfare.getCurrentTime());
					// Example: a currentTime 5000 ms ahead of the device clock gives an offset of
					// 5000, which updateCountdown adds to the device time; a missing currentTime
					// gives 0.
					timeOffset = serverNow == null ? 0 : serverNow.getTime() - System.currentTimeMillis();
					lastUpdatedDate = new Date();
					refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(lastUpdatedDate));
				} else if (root != null && root.getInt("state") == 1001 && !root.isNull("data")) {
					// State 1001 shows the server's text; any other state from a non-null root
					// shows a generic load error.
					WCApplication.showToast(root.getString("data"));
				} else if (root != null) {
					WCApplication.showToast("加载错误");
				}
			} catch (JSONException e) {
				WCApplication.showToast("加载错误");
			} finally {
				// Runs on every outcome, so the spinner always stops and the screen falls back to
				// the last loaded detail or, if there is none, to the reload layout.
				refreshScrollView.onRefreshComplete();
				updateView();
			}
		}
	}

	/**
	 * Answer of welfare/reserveApi. On success a dialog offers to share the offer or to open the
	 * user's orders; a refusal (1001: score, stock, time) shows the server's message.
	 */
	class ShareDialogOwner extends SimpleRequestCallback {
		final WelfareDetailActivity welfareDetailActivity = WelfareDetailActivity.this;

		@Override
		public void onSuccess(String content) {
			try {
				JSONObject root = JsonUtils.parseResponse(welfareDetailActivity, content);
				if (root != null && root.getInt("state") == 0) {
					new AlertDialog.Builder(welfareDetailActivity)
					.setTitle(welfareKind == 1 ? "抢购成功" : "参团成功")
					.setMessage(welfareKind == 1 ? "消费码已放入\"我的抢购\"" : "消费码已放入\"我的团购\"")
					.setPositiveButton("查看", new WelfareDetailAlternateConfirmListener(welfareDetailActivity))
					.setNeutralButton("分享", new WelfareDetailShareDialogListener(this))
					.setNegativeButton("关闭", null)
					.show();
					// Reloads the detail so the sold count and the countdown state reflect the
					// reservation.
					refreshScrollView.setRefreshing();
				} else if (root != null && root.getInt("state") == 1001) {
					// A 1001 reply without data falls back to the generic failure toast.
					if (root.isNull("data")) {
						WCApplication.showToast("抢购失败");
					} else {
						new AlertDialog.Builder(welfareDetailActivity)
						.setTitle("温馨提示")
						.setMessage(root.getString("data"))
						.setNegativeButton("确定", null)
						.show();
					}
				} else if (root != null) {
					WCApplication.showToast("抢购失败");
				}
			} catch (JSONException e) {
				WCApplication.showToast("抢购失败");
			}
		}
	}

	/**
	 * One page per image URL. A null array counts as zero pages.
	 */
	class ImageOwner extends PagerAdapter {
		final WelfareDetailActivity welfareDetailActivity = WelfareDetailActivity.this;
		private LayoutInflater inflater;
		private String[] images;

		ImageOwner(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflated without attaching and then added at index 0; the same view is returned so
			// that isViewFromObject can match pages by identity.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView pic = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// Each page passes its own position to its click listener.
			imageLayout.setOnClickListener(new WelfareDetailImageClickListener(this, position));
			imageLoader.displayImage(images[position], pic, imageOptions, new WelfareDetailImageProgressListener(this, spinner));
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_map_color);
		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_title_title_text);
		navTitle.setText(welfareKind == 1 ? "0元抢购" : "火爆团购");
		Button shopBtn = (Button) findViewById(R.id.nav_title_btn_right);
		// The right-hand nav button appears and gets a listener only when the launcher asked for
		// it.
		if (showShopButton) {
			shopBtn.setVisibility(View.VISIBLE);
			shopBtn.setText("店铺");
			shopBtn.setOnClickListener(this);
		} else {
			shopBtn.setVisibility(View.GONE);
		}

		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		// The reload layout, body and bottom bar all start hidden; updateView decides what to show
		// after the first load.
		noNetLayout.setVisibility(View.GONE);
		noNetLayout.setOnClickListener(new WelfareDetailShowListListener(this));

		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.welfare_detail_pulltorefresh_scrollview);
		refreshScrollView.setOnRefreshListener(new WelfareDetailPullRefreshListener(this));
		mainLayout = (LinearLayout) findViewById(R.id.welfare_detail_linearlayout_main);
		mainLayout.setVisibility(View.GONE);
		bottomBar = (RelativeLayout) findViewById(R.id.welfare_detail_relativelayout_bottom_bar);
		bottomBar.setVisibility(View.GONE);

		photoHeader = (RelativeLayout) findViewById(R.id.welfare_detail_photo_header);
		ViewGroup.LayoutParams params = photoHeader.getLayoutParams();
		// The photo header takes its height from ScreenUtil rather than from the layout.
		params.height = ScreenUtil.getPhotoHeight();
		photoHeader.setLayoutParams(params);
		photoPager = (ViewPager) findViewById(R.id.welfare_detail_viewpager_photo);
		// Swipes keep curPageIndex in step with the pager for the index label and for updateView's
		// bounds check.
		photoPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curPageIndex = position;
				updatePhotoIndex();
			}
		});
		photoIndexText = (TextView) findViewById(R.id.welfare_detail_tv_photo_index);
		statusImage = (ImageView) findViewById(R.id.welfare_detail_imageview_status);

		titleText = (TextView) findViewById(R.id.welfare_detail_tv_title);
		priceText = (TextView) findViewById(R.id.welfare_detail_tv_price);
		originPriceText = (TextView) findViewById(R.id.welfare_detail_tv_originprice);
		// Strikes through the original price.
		originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		originPriceText.getPaint().setAntiAlias(true);
		priceDescriptionText = (TextView) findViewById(R.id.welfare_detail_tv_pricedescription_fortuangou);
		totalNumberText = (TextView) findViewById(R.id.welfare_detail_tv_totalnumber);
		buyCountLimitText = (TextView) findViewById(R.id.welfare_detail_tv_buycountlimit);
		timeStatusTipText = (TextView) findViewById(R.id.welfare_detail_textview_timestatustip);
		supportCountText = (TextView) findViewById(R.id.welfare_detail_count_tv_supportcount);
		viewCountText = (TextView) findViewById(R.id.welfare_detail_count_tv_viewcount);
		contentText = (TextView) findViewById(R.id.welfare_detail_tv_content);

		startEndTimeText = (TextView) findViewById(R.id.welfare_detail_module_event_time_tv_startend_time);
		consumeTimeText = (TextView) findViewById(R.id.welfare_detail_module_event_time_tv_consume_time);

		LinearLayout shopLayout = (LinearLayout) findViewById(R.id.welfare_detail_module_shop_linearlayout_main);
		shopLayout.setOnClickListener(this);
		shopModuleTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_module_title);
		imageView = (ImageView) findViewById(R.id.welfare_detail_module_shop_iv_pic);
		vipText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_vip);
		shopTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_title);
		shopSubTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_sub_title);
		ImageView tel = (ImageView) findViewById(R.id.welfare_detail_module_shop_iv_tel);
		tel.setOnClickListener(this);

		usersLayout = (LinearLayout) findViewById(R.id.welfare_detail_module_users_linearlayout_main);
		usersLayout.setOnClickListener(this);
		usersTitleText = (TextView) findViewById(R.id.welfare_detail_module_users_tv_module_title);
		noUserText = (TextView) findViewById(R.id.welfare_detail_module_users_tv_no_user);
		usersListLayout = (LinearLayout) findViewById(R.id.welfare_detail_module_users_linearlayout_users);
		// The three id arrays list the slots in the same order, so the loop binds slot i from each
		// of them.
		int[] cellIds = { R.id.welfare_detail_module_users_relativelayout_user1, R.id.welfare_detail_module_users_relativelayout_user2,
				R.id.welfare_detail_module_users_relativelayout_user3, R.id.welfare_detail_module_users_relativelayout_user4,
				R.id.welfare_detail_module_users_relativelayout_user5 };
		int[] avatarIds = { R.id.welfare_detail_module_users_1_imageview_avatar, R.id.welfare_detail_module_users_2_imageview_avatar,
				R.id.welfare_detail_module_users_3_imageview_avatar, R.id.welfare_detail_module_users_4_imageview_avatar,
				R.id.welfare_detail_module_users_5_imageview_avatar };
		int[] nameIds = { R.id.welfare_detail_module_users_1_textview_username, R.id.welfare_detail_module_users_2_textview_username,
				R.id.welfare_detail_module_users_3_textview_username, R.id.welfare_detail_module_users_4_textview_username,
				R.id.welfare_detail_module_users_5_textview_username };
		for (int i = 0; i < 5; i++) {
			userCells[i] = (RelativeLayout) findViewById(cellIds[i]);
			userAvatars[i] = (ImageView) findViewById(avatarIds[i]);
			userNames[i] = (TextView) findViewById(nameIds[i]);
		}

		evaluateLayout = (LinearLayout) findViewById(R.id.welfare_detail_module_evaluate_linearlayout_main);
		evaluateLayout.setOnClickListener(this);
		evaluateTitleText = (TextView) findViewById(R.id.welfare_detail_module_evaluate_tv_title);

		notesText = (TextView) findViewById(R.id.welfare_detail_module_buy_notes_tv_content);

		reserveButton = (Button) findViewById(R.id.welfare_detail_bottom_bar_btn_reserve);
		reserveButton.setOnClickListener(this);
		ImageButton share = (ImageButton) findViewById(R.id.welfare_detail_bottom_bar_ib_share);
		share.setOnClickListener(this);
		ImageButton support = (ImageButton) findViewById(R.id.welfare_detail_bottom_bar_ib_support);
		// The support button is hidden and never gets a listener.
		support.setVisibility(View.GONE);
		endTimeTipText = (TextView) findViewById(R.id.welfare_detail_bottom_bar_tv_endtimetip);
	}

	final void updatePhotoIndex() {
		if (welfare != null && welfare.getImages() != null && welfare.getImages().length > 0) {
			photoIndexText.setVisibility(View.VISIBLE);
			// Example: the third of five images shows "3/5"; with no images, the label is hidden.
			photoIndexText.setText((curPageIndex + 1) + "/" + welfare.getImages().length);
		} else {
			photoIndexText.setVisibility(View.GONE);
		}
	}

	/**
	 * A null welfare shows only the reload layout. Otherwise every module is refilled and the
	 * countdown is (re)started.
	 */
	private void updateView() {
		if (welfare == null) {
			noNetLayout.setVisibility(View.VISIBLE);
			refreshScrollView.setVisibility(View.GONE);
			mainLayout.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			return;
		}
		noNetLayout.setVisibility(View.GONE);
		refreshScrollView.setVisibility(View.VISIBLE);
		mainLayout.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);

		photoHeader.setVisibility(welfare.getImages() != null && welfare.getImages().length > 0 ? View.VISIBLE : View.GONE);
		// A new adapter is made on each redraw because the image list can change between loads.
		photoAdapter = new ImageOwner(welfare.getImages());
		photoPager.setAdapter(photoAdapter);
		// Example: while viewing page 4 of 5, a reload with 2 images resets the index to 0, so the
		// label stays in range.
		if (curPageIndex >= photoAdapter.getCount()) {
			curPageIndex = 0;
		}
		updatePhotoIndex();

		// Statuses 5 and 7 get the upcoming badge, 6 the ongoing badge, and any other status the
		// finished one; the same 5/7 split below chooses between a total-only text and a
		// sold-of-total text.
		if (welfare.getStatus() == 5 || welfare.getStatus() == 7) {
			statusImage.setImageResource(R.drawable.welfare0yuansales_status_upcoming);
		} else if (welfare.getStatus() == 6) {
			statusImage.setImageResource(R.drawable.welfare0yuansales_status_doing);
		} else {
			statusImage.setImageResource(R.drawable.welfare0yuansales_status_finish);
		}

		titleText.setText(welfare.getTitle());
		updatePriceModule();
		if (welfare.getStatus() == 5 || welfare.getStatus() == 7) {
			totalNumberText.setText("发放总量: " + welfare.getTotalCount() + "份");
		} else {
			// The wording here follows welfare.getKind(), not welfareKind.
			totalNumberText.setText(welfare.getSoldCount() + (welfare.getKind() == 1 ? "人已抢购" : "人已参团")
					+ " (总量:" + welfare.getTotalCount() + "份)");
		}
		if (welfare.getLimitCount() > 0) {
			buyCountLimitText.setVisibility(View.VISIBLE);
			buyCountLimitText.setText("每人限购" + welfare.getLimitCount() + "份");
		} else {
			buyCountLimitText.setVisibility(View.GONE);
		}
		// Concatenating with an empty string turns the counts into text.
		supportCountText.setText("" + welfare.getSupportCount());
		viewCountText.setText("" + welfare.getViewCount());
		contentText.setText(welfare.getDesc());

		startEndTimeText.setText(DateUtils.toChineseMonthDayTime(welfare.getOnLineTime()) + " 至 "
				+ DateUtils.toChineseMonthDayTime(welfare.getOffLineTime()));
		if (welfare.getConsumeEndTime() != null && welfare.getConsumeEndTime().length() > 0) {
			consumeTimeText.setVisibility(View.VISIBLE);
			consumeTimeText.setText("消费截止: " + DateUtils.toChineseMonthDayTime(welfare.getConsumeEndTime()));
		} else {
			consumeTimeText.setVisibility(View.GONE);
		}

		updateShopModule();
		updateUsersModule();

		evaluateTitleText.setText("评价 (" + welfare.getEvaluateCount() + ")");
		if (welfare.getNotes() != null && welfare.getNotes().length() > 0) {
			notesText.setText(welfare.getNotes());
		} else {
			notesText.setText("无");
		}

		// Removing before posting keeps a single countdown chain, however many times updateView
		// runs.
		handler.removeCallbacks(countdownTask);
		handler.post(countdownTask);
	}

	private void updatePriceModule() {
		if (welfare.getKind() == 1) {
			// Kind 1 always shows a price of zero and no tier description.
			priceText.setText("在怀仁价: ¥0");
			priceDescriptionText.setVisibility(View.GONE);
		} else {
			// Priority goes discount steps, then price steps, then price, then original price, and
			// only the last tier is shown. Example: discountStep "9,8" shows "最低8折".
			if (welfare.getDiscountStep() != null && welfare.getDiscountStep().length() > 0) {
				String[] arr = welfare.getDiscountStep().split(",");
				priceText.setText("在怀仁价:" + (arr.length > 1 ? "最低" : "") + arr[arr.length - 1] + "折");
			} else if (welfare.getPriceStep() != null && welfare.getPriceStep().length() > 0) {
				String[] arr = welfare.getPriceStep().split(",");
				priceText.setText("在怀仁价:" + (arr.length > 1 ? "最低" : "") + "¥" + arr[arr.length - 1]);
			} else if (welfare.getPrice() != null && welfare.getPrice().length() > 0) {
				priceText.setText("在怀仁价:¥" + welfare.getPrice());
			} else {
				priceText.setText("在怀仁价:¥" + welfare.getOriginPrice());
			}
			// Tiered group-buy: soldCountStep "10,20" with priceStep "40,35" reads 满10份¥40, 满20份¥35.
			if (welfare.getSoldCountStep() != null && welfare.getSoldCountStep().length() > 0) {
				String[] counts = welfare.getSoldCountStep().split(",");
				boolean byDiscount = welfare.getDiscountStep() != null && welfare.getDiscountStep().length() > 0;
				String[] steps = byDiscount ? welfare.getDiscountStep().split(",")
						: (welfare.getPriceStep() != null ? welfare.getPriceStep().split(",") : new String[0]);
				StringBuilder sb = new StringBuilder();
				// Counts and steps are paired by index up to the shorter list, so "10,20,30" with
				// "40,35" gives only two lines.
				for (int i = 0; i < counts.length && i < steps.length; i++) {
					if (sb.length() > 0) {
						sb.append("\n");
					}
					sb.append("满" + counts[i] + "份: " + (byDiscount ? steps[i] + "折" : "¥" + steps[i]));
				}
				priceDescriptionText.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);
				priceDescriptionText.setText(sb.toString());
			} else {
				priceDescriptionText.setVisibility(View.GONE);
			}
		}
		// The struck-through original price shows for both kinds whenever the value is non-empty.
		if (welfare.getOriginPrice() != null && welfare.getOriginPrice().length() > 0) {
			originPriceText.setVisibility(View.VISIBLE);
			originPriceText.setText("¥" + welfare.getOriginPrice());
		} else {
			originPriceText.setVisibility(View.GONE);
		}
	}

	private void updateShopModule() {
		shopModuleTitleText.setText(welfareKind == 1 ? "抢购提供方" : "团购提供方");
		Shop shopData = welfare.getShop();
		if (shopData != null) {
			// The VIP label shows for any vip value of 1 or more.
			vipText.setVisibility(shopData.getVip() >= 1 ? View.VISIBLE : View.GONE);
			shopTitleText.setText(shopData.getName());
			shopSubTitleText.setText(shopData.getBrief());
		}
		if (shopData != null && shopData.getLogo() != null && shopData.getLogo().length() > 0) {
			// The tag holds the logo URL being shown, or an empty string when the default picture
			// is used.
			imageView.setTag(shopData.getLogo());
			imageLoader.displayImage(shopData.getLogo(), imageView, imageOptions, new WelfareDetailImageLoadListener(this));
		} else {
			imageView.setTag("");
			imageView.setImageResource(R.drawable.default_pic70);
		}
	}

	private void updateUsersModule() {
		usersTitleText.setText(welfareKind == 1 ? "已抢用户" : "已购用户");
		List<User2> users = welfare.getUsers();
		// Only the first five users are shown; with fewer, the unused slots become INVISIBLE and
		// keep their space.
		int count = users == null ? 0 : users.size();
		noUserText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		usersListLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		for (int i = 0; i < 5; i++) {
			if (i < count) {
				User2 u = users.get(i);
				userCells[i].setVisibility(View.VISIBLE);
				userNames[i].setText(u.getUsername());
				imageLoader.displayImage(u.getAvatar(), userAvatars[i], avatarOptions);
			} else {
				userCells[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Runs every second from WelfareDetailPeriodicRefreshTask: counts down to the on-line time,
	 * then to the off-line time, on the server's clock. The reserve button is enabled only while
	 * the offer runs and is not sold out.
	 */
	final void updateCountdown() {
		if (welfare == null) {
			return;
		}
		// Device time shifted by the offset from the last load, so the comparisons below are on
		// the server's clock.
		long now = System.currentTimeMillis() + timeOffset;
		Date onLine = parseTime(welfare.getOnLineTime());
		Date offLine = parseTime(welfare.getOffLineTime());
		// A total of 0 or less never counts as sold out. Example: total 100 with 100 sold is sold
		// out, while total 0 with 5 sold is not.
		boolean soldOut = welfare.getTotalCount() > 0 && welfare.getSoldCount() >= welfare.getTotalCount();
		String action = welfareKind == 1 ? "抢购" : "团购";
		String tip;
		boolean canReserve = false;
		// The checks go in a fixed order: not started wins over everything, ended wins over sold
		// out, and stock matters only after both.
		if (onLine != null && now < onLine.getTime()) {
			// Because && binds tighter than || in the next test, status 8 ends the offer even when
			// there is no off-line time.
			tip = "距" + action + "开始还有 " + formatDuration(onLine.getTime() - now);
			reserveButton.setText("即将开始");
		} else if (offLine != null && now >= offLine.getTime() || welfare.getStatus() == 8) {
			tip = action + "已结束";
			reserveButton.setText("已结束");
		} else if (soldOut) {
			tip = "已抢光";
			reserveButton.setText("已抢光");
		} else {
			// Without an off-line time, the running tip has no countdown.
			tip = offLine == null ? action + "进行中" : "距" + action + "结束还有 " + formatDuration(offLine.getTime() - now);
			reserveButton.setText(welfareKind == 1 ? "立即抢购" : "立即参团");
			canReserve = true;
		}
		reserveButton.setEnabled(canReserve);
		timeStatusTipText.setText(tip);
		// The same tip is shown both in the body and in the bottom bar.
		endTimeTipText.setText(tip);
	}

	private static Date parseTime(String dateTime) {
		// Null or empty strings become null, so callers treat the time as absent instead of
		// parsing it.
		return dateTime == null || dateTime.length() == 0 ? null : DateUtils.parseDateTime(dateTime);
	}

	/**
	 * 90061000 ms gives "1天1时1分1秒".
	 */
	private static String formatDuration(long ms) {
		// Integer division drops leftover milliseconds. Days appear only when positive, but hours,
		// minutes and seconds always appear, so 59000 gives "0时0分59秒".
		long sec = ms / 1000;
		long days = sec / 86400;
		sec %= 86400;
		return (days > 0 ? days + "天" : "") + (sec / 3600) + "时" + (sec % 3600 / 60) + "分" + (sec % 60) + "秒";
	}
}
