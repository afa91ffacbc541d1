/*
 * Shows one club's page: a header with logo, title, notice and counts, a pull-to-refresh list of
 * the club's events, and a bottom bar to join, post, create an event or open group chat. A
 * ClubEventCache built from the intent's club id holds the club record and the event items; the
 * adapter and every update method read from it. Event loads and join requests go through a bound
 * HttpConnectionService. If the service is not bound yet, a load is marked pending and sent from
 * onServiceConnected, while a join attempt is dropped with a retry toast. Responses merge into the
 * cache, and then updateView redraws the header, the bottom bar and the empty-state text.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.cache.ClubEventCache;
import app.list.EventAdapter;
import app.model.Post2;
import app.model.UserSession;
import app.util.AppConfig2;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Keeps the bound service and sends any event load that was requested before binding finished.
	 */
	public class ClubServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is cast directly, so this connection works only with
			// HttpConnectionService handing back a LocalBinder.
			com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder httpServiceBinder =
					(com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder) binder;
			ClubDetailActivity.this.httpService = httpServiceBinder.getService();
			// The flag is cleared before loading, so a later connection does not repeat this load.
			// httpService is already set here, so loadEvents sends the request instead of marking
			// it pending again.
			if (ClubDetailActivity.this.pendingLoad) {
				ClubDetailActivity.this.pendingLoad = false;
				ClubDetailActivity.this.loadEvents();
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Dropping the stored connection means onDestroy will not try to unbind it afterwards.
			ClubDetailActivity.this.serviceConnection = null;
		}
	}

	/**
	 * Each call creates a new connection object and replaces the stored one. onResume,
	 * applyForJoin and loadEvents call it, and onDestroy unbinds whichever connection was stored
	 * last.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new ClubServiceConnection();
		bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Read from the optional "fromType" extra. When it equals 1, the chat button finishes this
	 * activity instead of opening a chat.
	 */
	private int fromType;

	private LinearLayout headerLayout;
	ImageView logoView;
	private TextView titleView;
	private TextView detailTipView;
	private TextView newMessageCountView;
	private TextView noticeView;
	private TextView forumCountView;

	private RelativeLayout bottomBar;
	private TextView joinClubButton;
	private LinearLayout joinedButtonsLayout;
	private TextView chatButtonText;

	private FrameLayout noDataLayout;
	private TextView noDataTipView;
	private PullToRefreshListView listView;
	private EventAdapter adapter;

	/**
	 * Created in onCreate from the intent's club id before initViews runs, because the adapter is
	 * handed its item list there.
	 */
	ClubEventCache club;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imageOptions;

	private ProgressDialog progressDialog;

	/**
	 * Set at the end of onCreate so that the first onResume binds the service once. onResume
	 * clears it after that.
	 */
	private boolean needsRebind = false;
	/**
	 * Set when loadEvents runs before the service is bound, so that onServiceConnected sends the
	 * load.
	 */
	private boolean pendingLoad = false;

	private HttpConnectionService httpService;
	private ClubServiceConnection serviceConnection;

	/**
	 * Inflates the header against the list without attaching it and caches its views. It stays
	 * GONE until updateHeader finds a club record.
	 */
	private void addListHeader(ListView listView) {
		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.activity_club_detail_header, listView, false);

		headerLayout = (LinearLayout)layout.findViewById(R.id.club_detail_header_linearlayout_main);
		logoView = (ImageView)layout.findViewById(R.id.club_detail_header_iv_logo);
		titleView = (TextView)layout.findViewById(R.id.club_detail_header_textview_title);
		detailTipView = (TextView)layout.findViewById(R.id.club_detail_header_textview_detail_tip);
		newMessageCountView = (TextView)layout.findViewById(R.id.club_detail_header_textview_new_message_count);
		noticeView = (TextView)layout.findViewById(R.id.club_detail_header_textview_notice);
		forumCountView = (TextView)layout.findViewById(R.id.club_detail_header_textview_forum_count);
		headerLayout.setVisibility(View.GONE);

		RelativeLayout baseinfoLayout = (RelativeLayout)layout.findViewById(R.id.club_detail_header_relativelayout_club_baseinfo);
		RelativeLayout forumLayout = (RelativeLayout)layout.findViewById(R.id.club_detail_header_relativelayout_forum);
		baseinfoLayout.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		forumLayout.setOnClickListener(this);

		// Passing false makes the header not selectable, so taps on it are handled only by the
		// listeners set above.
		listView.addHeaderView(layout, null, false);
	}

	/**
	 * Handles the join response by its "state". A state of 0 means an application was sent for
	 * review, and 1 means the user joined at once. A state of 1001 shows the server's "data" text
	 * in a dialog. Any other state, or a parse failure, asks the user to retry.
	 */
	private class ApplyForJoinCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseBody) {
			if (progressDialog != null)
				progressDialog.dismiss();

			try {
				JSONObject jsonResponse = JsonUtils.parseResponse(ClubDetailActivity.this, responseBody);
				if (jsonResponse != null && !jsonResponse.isNull("state") && jsonResponse.getInt("state") == 0) {
					WCApplication.showToast("已发出验证申请");
				} else if (jsonResponse != null && !jsonResponse.isNull("state") && jsonResponse.getInt("state") == 1) {
					WCApplication.showToast("成功加入");
					// The local record changes without a reload. For example, a vote of 3 becomes
					// 4, and pageCount becomes 1. updateBottomBar then hides the join button and
					// labels chat "群聊(4)".
					club.getClub().setVote(club.getClub().getVote() + 1);
					club.getClub().setPageCount(1);
					updateBottomBar();
				} else if (jsonResponse != null && jsonResponse.getInt("state") == 1001) {
					if (!jsonResponse.isNull("data")) {
						String message = jsonResponse.getString("data");
						new AlertDialog.Builder(ClubDetailActivity.this).
								setTitle("温馨提示").setMessage(message).setNegativeButton("确定", null).show();
					} else {
						WCApplication.showToast("请重试");
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}

	/**
	 * Posts a join request for this club with the given message, which is empty when no
	 * verification is needed. Any open progress dialog is closed first, so only one is ever shown.
	 */
	void applyForJoin(String message) {
		if (this.progressDialog != null)
			this.progressDialog.dismiss();
		this.progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();

		Bundle params = new Bundle();
		params.putInt("coe", 1);
		params.putInt("id", club.clubId);
		params.putString("message", message);
		// With no bound service the request is not sent, the dialog is dismissed and binding is started.
		if (this.httpService != null)
			this.httpService.startRequest("club/applyForJoinApi", HttpMethod.POST, params, new ApplyForJoinCallback());
		else {
			this.progressDialog.dismiss();
			WCApplication.showToast("请重试");
			this.bindHttpService();
		}
	}

	/**
	 * A null body marks the cache as not loaded, so updateView shows the network error tip. With
	 * state 0 and non-null data, the response merges into the cache, refreshes the adapter and
	 * updates the last-updated label. Any other state leaves the loaded flag as it was. The
	 * finally block always redraws and ends the refresh spinner. It also allows pull-up loading
	 * only while the cache reports more items.
	 */
	class LoadEventsCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseBody) {
			if (responseBody == null) {
				ClubDetailActivity.this.club.loaded = false;
				updateView();
				ClubDetailActivity.this.listView.onRefreshComplete();
				return;
			}

			try {
				JSONObject jsonResponse = JsonUtils.parseResponse(ClubDetailActivity.this, responseBody);

				if (jsonResponse != null && !jsonResponse.isNull("state") && jsonResponse.getInt("state") == 0 && !jsonResponse.isNull("data")) {
					ClubDetailActivity.this.club.loaded = true;
					ClubDetailActivity.this.club.mergeFromJson(jsonResponse.getJSONObject("data"));
					ClubDetailActivity.this.adapter.notifyDataSetChanged();
					ClubDetailActivity.this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(ClubDetailActivity.this.club.getUpdatedAt()));
				}
			} catch (JSONException e) {
				ClubDetailActivity.this.club.loaded = false;
			} finally {
				updateView();
				ClubDetailActivity.this.listView.onRefreshComplete();
				ClubDetailActivity.this.listView.setMode(ClubDetailActivity.this.club.hasMore() ? Mode.BOTH : Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * With clearOnAdd set, loadEvents sends fromId 0 instead of continuing from the cache.
	 */
	final void setFilterJoined() {
		this.club.clearOnAdd = true;
		this.loadEvents();
	}

	/**
	 * With clearOnAdd cleared, loadEvents continues from the cache's fromId.
	 */
	final void setFilterAll() {
		this.club.clearOnAdd = false;
		this.loadEvents();
	}

	/**
	 * Requests this club's events from fromId. If the service is not bound yet, the load is marked
	 * pending and binding starts, so onServiceConnected sends it later.
	 */
	private void loadEvents() {
		Bundle params = new Bundle();
		params.putInt("cid", club.clubId);
		// For example, with clearOnAdd false and getFromId() returning 40, fromId 40 is sent. With
		// clearOnAdd true, 0 is sent.
		params.putInt("fromId", club.clearOnAdd ? 0 : club.getFromId());
		if (this.httpService != null)
			this.httpService.startRequest("event/indexInCApi", HttpMethod.POST, params, new LoadEventsCallback());
		else {
			this.pendingLoad = true;
			this.bindHttpService();
		}
	}

	/**
	 * The bar is hidden when there is no club record. A pageCount above zero shows the joined
	 * buttons in place of the join button.
	 */
	private void updateBottomBar() {
		if (club.getClub() == null) {
			bottomBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			Post2 clubItem = club.getClub();

			if (clubItem.getPageCount() > 0) {
				joinClubButton.setVisibility(View.GONE);
				joinedButtonsLayout.setVisibility(View.VISIBLE);
			} else {
				joinClubButton.setVisibility(View.VISIBLE);
				joinedButtonsLayout.setVisibility(View.GONE);
			}

			// At 0 the label is left as it is, whether that is the layout's own text or a count
			// set earlier.
			if (clubItem.getVote() > 0) {
				this.chatButtonText.setText("群聊(" + clubItem.getVote() + ")");
			}
		}
	}
	/**
	 * Draws the header from the club record. The forum count shows pinLevel, and the notice line
	 * appears only for a non-empty summary. The new-message count replaces the detail tip only
	 * when UserSession.isUser returns true for imageCount and score is above zero.
	 */
	private void updateHeader() {
		if (club.getClub() == null) {
			headerLayout.setVisibility(View.GONE);
		} else {
			headerLayout.setVisibility(View.VISIBLE);
			Post2 clubItem = club.getClub();
			if (clubItem != null && clubItem.getContent() != null && clubItem.getContent().length() > 0) {
				// The tag holds the URL requested for this view, and is empty while the
				// placeholder is shown.
				logoView.setTag(clubItem.getContent());
				imageLoader.displayImage(clubItem.getContent(), logoView, imageOptions, new ClubDetailImageLoadListener(ClubDetailActivity.this));
			} else {
				logoView.setTag("");
				logoView.setImageResource(R.drawable.default_pic100b_circle);
			}

			titleView.setText(clubItem.getTitle());
			forumCountView.setText("" + clubItem.getPinLevel());
			if (IdUtils.isNotEmpty(clubItem.getSummary())) {
				noticeView.setVisibility(View.VISIBLE);
				noticeView.setText("公告: " + clubItem.getSummary());
			} else {
				noticeView.setVisibility(View.GONE);
			}
			if (UserSession.getInstance().isUser(clubItem.getImageCount()) && clubItem.getScore() > 0) {
				detailTipView.setVisibility(View.GONE);
				newMessageCountView.setVisibility(View.VISIBLE);
				newMessageCountView.setText(""+clubItem.getScore());
			} else {
				detailTipView.setVisibility(View.VISIBLE);
				newMessageCountView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * With no items, the empty layout is shown. After a successful load it says the club has no
	 * events, or that the club does not exist when there is no club record. Otherwise it shows the
	 * network error tip.
	 */
	private void updateView() {
		updateHeader();
		updateBottomBar();

		if (club.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			if (club.loaded) {
				noDataTipView.setText(club.getClub() != null ? "该俱乐部暂无活动" : "俱乐部不存在");
			} else {
				noDataTipView.setText(this.getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after club is created, because the adapter wraps club.getItems() directly and later
	 * merges only need notifyDataSetChanged. Refresh, item-click and last-item-visible events go
	 * to separate listener classes that receive this activity.
	 */
	private void initViews() {
		((RelativeLayout)this.findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_club_color);
		((ImageButton)this.findViewById(R.id.nav_title_imagebtn_back)).setOnClickListener(this);
		((TextView)this.findViewById(R.id.nav_title_title_text)).setText("俱乐部主页");
		((Button)this.findViewById(R.id.nav_title_btn_right)).setVisibility(View.GONE);

		noDataLayout = (FrameLayout)findViewById(R.id.listview_no_data_framelayout);
		noDataTipView = (TextView)findViewById(R.id.listview_no_data_textview_tip);
		listView = (PullToRefreshListView)this.findViewById(R.id.club_detail_pulltorefresh_listview);
		listView.setOnRefreshListener(new ClubDetailRefreshListener(this));
		listView.setOnItemClickListener(new ClubDetailItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ClubDetailLoadMoreListener(this));
		ListView actListView = listView.getRefreshableView();
		this.registerForContextMenu(actListView);
		// The header is added before setAdapter, which older Android versions require.
		this.addListHeader(actListView);

		adapter = new EventAdapter(this, club.getItems());
		actListView.setAdapter(adapter);

		bottomBar = (RelativeLayout)findViewById(R.id.club_detail_relativelayout_bottom_bar);
		// The bar stays hidden until updateBottomBar finds a club record.
		bottomBar.setVisibility(View.GONE);
		joinClubButton = (TextView)findViewById(R.id.club_detail_bottom_bar_textview_join_club);
		joinClubButton.setOnClickListener(this);
		joinedButtonsLayout = (LinearLayout)findViewById(R.id.club_detail_bottom_bar_linearlayout_joinedbuttons);
		LinearLayout publishForum = (LinearLayout)this.findViewById(R.id.club_detail_bottom_bar_linearlayout_to_create_forum);
		LinearLayout publishEvent = (LinearLayout)this.findViewById(R.id.club_detail_bottom_bar_linearlayout_to_create_event);
		LinearLayout chat = (LinearLayout)this.findViewById(R.id.club_detail_bottom_bar_linearlayout_to_chat);
		chatButtonText = (TextView)findViewById(R.id.club_detail_bottom_bar_textview_to_chat);
		publishForum.setOnClickListener(this);
		publishEvent.setOnClickListener(this);
		chat.setOnClickListener(this);
	}

	/**
	 * Chat needs a vote above 1; for example, a vote of 1 only shows a toast. With fromType 1 the
	 * activity just finishes. Otherwise it connects first when AppConfig2 reports needConnect, and
	 * opens the chat only when no connection is needed.
	 */
	private void onChatClicked() {
		if (club.getClub().getVote() > 1) {
			if (fromType == 1) {
				finish();
			} else {
				if (AppConfig2.getInstance().needConnect)
					AppConfig2.getInstance().connect();
				else
					this.startGroupChat2();
			}
		} else {
			WCApplication.showToast("尚未有会员加入，不能发起群聊");
		}
	}

	/**
	 * Requires login. A views value above zero asks for a verification message, with the text
	 * field handed to ClubDetailVerifyListener. Otherwise applyForJoin is called with an empty
	 * message.
	 */
	private void onJoinClicked() {
		if (!UserSession.getInstance().isLoggedIn()) {
			AppHelper.showLoginRequiredDialog(this);
		} else {
			if (club.getClub().getViews() > 0) {
				final EditText editText = new EditText(this);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				editText.setHint("请填写验证信息");
				new AlertDialog.Builder(this).
						setTitle("加入该俱乐部需要通过审核，请填写验证信息").
						setView(editText).setPositiveButton("确定", new ClubDetailVerifyListener(this, editText)).
						setNegativeButton("取消", null).show();
			} else {
				applyForJoin("");
			}
		}
	}

	private void startGroupChat2() {
		// The group id comes from IdUtils.buildClassId on the club id. Nothing happens when
		// RongIM.getInstance returns null.
		RongIM myself = RongIM.getInstance();
		if (myself != null)
			myself.startGroupChat(this, IdUtils.buildClassId(club.getClub().getId()), club.getClub().getTitle());
	}

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	/**
	 * Only RESULT_OK is handled. Codes 1000 and 1002, the latter used for event creation, start a
	 * refresh. Code 1001 comes back from ClubBaseinfoActivity; when "quitordeleteclubsuccess" is
	 * true, it closes this page and deletes the cached club data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
				listView.setRefreshing();
				break;
			case 1001:
				if (data != null && data.hasExtra("quitordeleteclubsuccess") && data.getBooleanExtra("quitordeleteclubsuccess", false)) {
					this.finish();
					club.deleteCache();
				}
				break;
			case 1002:
				listView.setRefreshing();
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		this.finish();
	}
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before dispatch for every view handled here.
		if (FastClickUtils.isFastClick()) return;
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			this.finish();
			break;
		case R.id.club_detail_header_relativelayout_forum:
			Intent intent = new Intent();
			intent.setClass(ClubDetailActivity.this, ClubEventForumActivity.class);
			intent.putExtra("clubId", club.clubId);
			intent.putExtra("eventId", 0);
			this.startActivity(intent);
			break;
		case R.id.club_detail_header_relativelayout_club_baseinfo:
		case R.id.club_detail_header_textview_notice:
			intent = new Intent();
			intent.setClass(ClubDetailActivity.this, ClubBaseinfoActivity.class);
			intent.putExtra("clubId", club.clubId);
			this.startActivityForResult(intent, 1001);
			break;
		case R.id.club_detail_bottom_bar_textview_join_club:
			this.onJoinClicked();
			break;
		case R.id.club_detail_bottom_bar_linearlayout_to_create_forum:
			// Does nothing until club data has loaded.
			if (club == null || club.getClub() == null)
				break;

			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(this);
			} else {
				intent = new Intent();
				intent.setClass(ClubDetailActivity.this, ForumCreateActivity.class);
				intent.putExtra("initialCategoryIndex", 5);
				intent.putExtra("initialClubId", club.getClub().getId());
				intent.putExtra("initialEventId", 0);
				intent.putExtra("doType", 1);
				this.startActivity(intent);
			}
			break;
		case R.id.club_detail_bottom_bar_linearlayout_to_create_event:
			intent = new Intent();
			intent.setClass(ClubDetailActivity.this, EventCreateActivity.class);
			intent.putExtra("clubItem", club.getClub());
			this.startActivityForResult(intent, 1002);
			break;
		case R.id.club_detail_bottom_bar_linearlayout_to_chat:
			this.onChatClicked();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_club_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		// The club id stays 0 when no extras arrive.
		int initializeId = 0;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			initializeId = bundle.getInt("clubId");
			if (bundle.containsKey("fromType"))
				fromType = bundle.getInt("fromType");
		}
		club = new ClubEventCache(initializeId);

        // The circle placeholder is used for an empty URL, a failure and while loading. Images are
        // cached in memory and on disk and rounded by 15 dp.
        this.imageOptions = new DisplayImageOptions.Builder().
                showImageForEmptyUri(R.drawable.default_pic100b_circle).
                showImageOnFail(R.drawable.default_pic100b_circle).
                showImageOnLoading(R.drawable.default_pic100b_circle).
                delayBeforeLoading(0).
                cacheInMemory(true).cacheOnDisc(true).
                imageScaleType(ImageScaleType.EXACTLY).
                bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).
                displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(15))).
                build();

		this.initViews();
		// The service is bound in onResume rather than here.
		this.needsRebind = true;

		// The cached list is reused only if it was updated within the last six minutes
		if (club.getUpdatedAt() == null || club.getItems().size() == 0 || System.currentTimeMillis() - club.getUpdatedAt().getTime() >= 360000.0) {
			// Without fresh cached items, only the header is drawn and setRefreshing starts a
			// refresh.
			updateHeader();
			listView.setRefreshing();
		} else {
			// Fresh cached data is shown directly. For example, data updated 300000 ms ago is
			// under the 360000 ms limit.
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(club.getUpdatedAt()));
			listView.setMode(club.hasMore() ? Mode.BOTH : Mode.PULL_FROM_START);
			updateView();
		}
	}
	@Override
	protected void onDestroy() {
		// Unbinds only if a connection is still stored. After onServiceDisconnected clears it, no
		// unbind happens.
		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with trackPageStart in onResume under the same page name.
		AppHelper.trackPageEnd(this, "俱乐部活动列表");
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "俱乐部活动列表");
		// Binds only on the first resume after onCreate. Later binds come from loadEvents or
		// applyForJoin when the service is missing.
		if (this.needsRebind)
			this.bindHttpService();
		this.needsRebind = false;
	}
}
