/*
 * Shows the forum's post list in a pull-to-refresh list, with a title popup that switches between
 * eleven categories and a right title button that opens a board chooser for posting. All list data
 * lives in the ForumPageCache built in onCreate, whose item list the adapter wraps, so onCreate
 * must run before onCreateView. Requests go through a bound HttpConnectionService: if it is not
 * bound yet, requestPending is set and onServiceConnected replays the request. Each response is
 * merged into the cache, then the adapter, empty view and pull mode are updated. A receiver
 * registered in onCreate and removed in onDestroy reloads or trims the list after a post is
 * created or deleted.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ForumPageCache;
import app.list.ForumHomeAdapter;
import app.model.ForumPost;
import app.model.HomeConfig;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ForumHomeActivity extends Fragment implements OnClickListener{
	
	private final String tag = "ForumHomeActivity";

	// views
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private PullToRefreshListView listView;
	private ForumHomeAdapter adapter;
	private TextView titleText;
	
	// title items
	private String[] categoryNames;
	/**
	 * Index into categoryNames, from 0 to 10, taken from a popup item's tag minus 100 in onClick.
	 */
	private int categoryIndex;
	/**
	 * Choices for the posting dialog: categoryNames without its first two entries, so board index
	 * 0 is categoryNames[2].
	 */
	private String[] boardNames;

	// datas
	private boolean needsRebind = false;
	/**
	 * Set when a request is wanted before the service is bound; onServiceConnected clears it and
	 * sends the request.
	 */
	private boolean requestPending = false;
	/**
	 * Package-visible so the listener classes built with this fragment can reach it; its item list
	 * is the same list the adapter shows.
	 */
	ForumPageCache forumData;

	// service
	private HttpConnectionService connectionService;
	private HomeServiceBinder connection;
	private ForumChangeReceiver receiver;

	// other
	PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(tag, "onCreate()");

		// Makes the first onResume bind the service; onResume then clears the flag, so later
		// resumes do not bind again.
		needsRebind = true;
		initCategories();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kBroadcast_CreateForumSuccess");
		intentFilter.addAction("kBroadcast_DeleteForumSuccess");
		receiver = new ForumChangeReceiver();
		// Registered on the host activity, so onDestroy must unregister it there or the activity
		// keeps a receiver pointing at this fragment.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.write(tag, "onCreateView()");

		View view = inflater.inflate(R.layout.activity_forum_home, null, false);

		initViews(view);
		initPopupMenu();

		// Needs listView from initViews, so it must run after it; it either reuses cached data or
		// starts a refresh.
		updateLastUpdatedLabel();
		return view;
	}

	@Override
	public void onDestroy() {
		Logger.write(tag, "onDestroy()");

		getActivity().unregisterReceiver(receiver);
		// connection is null if the service never bound or has disconnected, and unbinding is
		// skipped then.
		if (connection != null) {
			getActivity().unbindService(connection);
			connection = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppHelper.trackPageEnd("话吧主页");
	}

	@Override
	public void onResume() {
		Logger.write(tag, "onResume()");
		super.onResume();
		AppHelper.trackPageStart("话吧主页");
		
		if (needsRebind){
			bindService2();
		}
		needsRebind = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Each call makes a new HomeServiceBinder and stores it in connection, which is what onDestroy
	 * unbinds.
	 */
	private void bindService2(){
		Intent intent1 = new Intent(getActivity(), HttpConnectionService.class);
		connection = new HomeServiceBinder();
		getActivity().bindService(intent1, connection, Context.BIND_AUTO_CREATE);
	}

	private void initViews(View view) {
		RelativeLayout titleLayout = (RelativeLayout) view
				.findViewById(R.id.nav_title_rl);
		titleLayout.setBackgroundResource(R.color.theme_forum_color);

		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(new ForumHomeBackListener(this));

		titleText = (TextView) view.findViewById(R.id.nav_title_title_text);
		// categoryNames and categoryIndex come from initCategories, called in onCreate.
		titleText.setText(categoryNames[categoryIndex]);

		ImageView titleArrow = (ImageView) view
				.findViewById(R.id.nav_title_iv_down_arrow);
		titleArrow.setVisibility(View.VISIBLE);

		Button createForumBtn = (Button) view
				.findViewById(R.id.nav_title_btn_right);
		createForumBtn.setText("我要发话");
		createForumBtn.setVisibility(View.VISIBLE);
		// Routed to onClick, which checks login before showing the board chooser.
		createForumBtn.setOnClickListener(this);

		Button categoryBtn = (Button) view
				.findViewById(R.id.nav_title_btn_behind_titletext);
		categoryBtn.setVisibility(View.VISIBLE);
		categoryBtn.setOnClickListener(new ForumHomePopupListener(this));

		noDataLayout = (FrameLayout) view
				.findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) view
				.findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.forum_home_pulltorefresh_listview);
		listView.setOnRefreshListener(new ForumHomeRefreshListener(this));
		listView.setOnItemClickListener(new ForumHomeItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ForumHomeLoadMoreListener(this));

		ListView alv = listView.getRefreshableView();
		registerForContextMenu(alv);

		// The adapter holds the cache's item list itself, so updateFromJson and removeItem show up
		// after notifyDataSetChanged.
		adapter = new ForumHomeAdapter(getActivity(), forumData.getItems(), true);
		alv.setAdapter(adapter);
	}
	
	/**
	 * needsRefresh makes requestForumList ask for page 0.
	 */
	final void refresh(){
		forumData.needsRefresh = true;
		requestForumList();
	}
	
	/**
	 * Keeps needsRefresh false so the cache's current page is requested and the response is added
	 * to the list.
	 */
	final void loadMore(){
		forumData.needsRefresh = false;
		requestForumList();
	}

	/**
	 * Without a bound service this starts binding; the request is sent once the service connects.
	 */
	private void requestForumList() {
		Bundle queries = new Bundle();
		queries.putInt("type", forumData.categoryId);
		queries.putInt("categoryId", forumData.orderType);
		queries.putInt("forumMainId", forumData.filterType);
		queries.putInt("forumReplyToId", forumData.viewType);
		// A refresh always asks for page 0; a load more sends getCurPage(), so a cache on page 2
		// sends 2.
		queries.putInt("curPage", forumData.needsRefresh ? 0 : forumData.getCurPage());
		if (connectionService != null) {
			connectionService.startRequest("forum/indexApi", HttpMethod.POST, queries,
					new HomeForumListCallback());
		} else {
			// The request is not lost: the flag makes onServiceConnected call this method again
			// once bound.
			requestPending = true;
			bindService2();
		}
	}

	/**
	 * Handles a list response: updates the cache, the chat mark, the label and the pull mode.
	 */
	class HomeForumListCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String resp) {
			// A null response counts as a failed load, so the empty view shows the network error
			// tip; the spinner stops and the pull mode is left as it was.
			if (resp == null) {
				forumData.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}
			
			try {
				JSONObject json = JsonUtils.parseResponse(getActivity(), resp);
				// Success needs state present and equal to 0 and a non-null data object; anything
				// else marks the cache as not loaded.
				if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
					forumData.loaded = true;
					forumData.updateFromJson(json.getJSONObject("data"));
					
					// The first post's flid is stored as the chat mark in HomeConfig, but only
					// when the list has at least one item.
					if (forumData.getItems() != null && forumData.getItems().size() > 0){
						ForumPost firstForum = (ForumPost) forumData.getItems().get(0);
						HomeConfig.getInstance().setChatMark(firstForum.getFlid());
					}
				} else {
					forumData.loaded = false;
				}

				refreshList();
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatUpdateTime(forumData.getUpdateTime()));
			} catch (JSONException jsonex) {
				forumData.loaded = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				listView.setMode(forumData.hasPage() ? Mode.BOTH : Mode.PULL_FROM_START);
			}
		}
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private void updateEmptyView() {
		try {
			if (forumData == null || forumData.getItems() == null || forumData.getItems().size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);

				// loaded picks the tip: no data after a good response, network error after a
				// failed one.
				if (forumData.loaded)
					noDataTip.setText(getResources().getString(
							R.string.listview_no_data_tip_text));
				else
					noDataTip.setText(getResources().getString(
							R.string.network_error_no_data_tip_text));
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
		}
	}

	private void updateLastUpdatedLabel() {
		// Cached data younger than 60000 ms (one minute) is reused with its label and mode. Stale,
		// empty or never-loaded data goes to listView.setRefreshing() instead.
		if (forumData.getUpdateTime() != null
				&& forumData.getItems().size() > 0
				&& (System.currentTimeMillis() - forumData.getUpdateTime()
						.getTime()) < 60000L) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(forumData.getUpdateTime()));
			listView.setMode(forumData.hasPage() ? Mode.BOTH
					: Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}
	
	/**
	 * The eleven names line up with popup items 0 to 10; the cache starts with all four filter
	 * values at 0.
	 */
	private void initCategories() {
		categoryNames = new String[] { "全部", "怀仁新闻", "百姓杂谈", "法律咨询", "你问我答", "孕育心经", "青葱校园", "协会联盟",
				"养生之道", "农村风貌", "招商加盟" };
		boardNames = new String[] { "百姓杂谈", "法律咨询", "你问我答", "孕育心经", "青葱校园",
				"协会联盟", "养生之道", "农村风貌", "招商加盟" };
		categoryIndex = 0;
		forumData = new ForumPageCache(0, 0, 0, 0);
	}

	private void initPopupMenu() {
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_menu_forum, null, true);
		TextView text0 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_0);
		TextView text1 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_1);
		text1.setText("怀仁新闻");
		TextView text2 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_2);
		TextView text3 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_3);
		TextView text4 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_4);
		TextView text5 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_5);
		TextView text6 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_6);
		TextView text7 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_7);
		TextView text8 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_8);
		TextView text9 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_9);
		TextView text10 = (TextView) contentView.findViewById(R.id.popup_menu_forum_cate_textview_10);

		text0.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		text4.setOnClickListener(this);
		text5.setOnClickListener(this);
		text6.setOnClickListener(this);
		text7.setOnClickListener(this);
		text8.setOnClickListener(this);
		text9.setOnClickListener(this);
		text10.setOnClickListener(this);

		// The last argument makes the popup focusable, so it takes touches while shown.
		popupWindow = new PopupWindow(contentView, 
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		
		// With a background set and outside touch on, a tap outside the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		
		// A tap on the menu's own background, outside any item, also closes the popup.
		contentView.setOnClickListener(new ForumHomeDismissListener(this));
	}
	
	@Override
	public void onClick(View view) {
		// Drops clicks that come too soon after the last one, for both popup items and title
		// buttons.
		if (FastClickUtils.isFastClick())
			return;
		
		// popup menu items map to 100..110, the offset from 100 is the category index
		int tag = -1;
		switch(view.getId()){
		case R.id.popup_menu_forum_cate_textview_0:
			tag = 100;
			break;
		case R.id.popup_menu_forum_cate_textview_1:
			tag = 101;
			break;
		case R.id.popup_menu_forum_cate_textview_2:
			tag = 102;
			break;
		case R.id.popup_menu_forum_cate_textview_3:
			tag = 103;
			break;
		case R.id.popup_menu_forum_cate_textview_4:
			tag = 104;
			break;
		case R.id.popup_menu_forum_cate_textview_5:
			tag = 105;
			break;
		case R.id.popup_menu_forum_cate_textview_6:
			tag = 106;
			break;
		case R.id.popup_menu_forum_cate_textview_7:
			tag = 107;
			break;
		case R.id.popup_menu_forum_cate_textview_8:
			tag = 108;
			break;
		case R.id.popup_menu_forum_cate_textview_9:
			tag = 109;
			break;
		case R.id.popup_menu_forum_cate_textview_10:
			tag = 110;
			break;
		}
		
		// Any popup item gives a tag of 100 or more; e.g. item 3 gives 103, then 3, so the title
		// becomes categoryNames[3].
		if (tag > 0){
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			
			tag -= 100;
			
			// Picking the category already shown only closes the popup.
			if (tag != categoryIndex){
				categoryIndex = tag;
				titleText.setText(categoryNames[tag]);
				// The category index is passed to setOrderType. No request is made here;
				// updateLastUpdatedLabel decides whether the cache is reused or listView.setRefreshing() runs.
				forumData.setOrderType(tag);
				
				refreshList();
				updateLastUpdatedLabel();
			}
		} else {
			// Only title buttons reach here; a view that matches no case is ignored.
			switch(view.getId()){
			case R.id.nav_title_imagebtn_back:
				getActivity().finish();
				break;
			case R.id.nav_title_btn_right:
				// Logged-out users get the login dialog; otherwise the board chooser opens with
				// nothing preselected (-1).
				if (!UserSession.getInstance().isLoggedIn()){
					AppHelper.showLoginRequiredDialog(getActivity());
				} else {
					new AlertDialog.Builder(getActivity())
					.setTitle("选择板块")
					.setSingleChoiceItems(boardNames, -1, new ForumHomeCreateDialogListener(this)) 
					.show(); 
				}
				break;
			}
		}
	}

	/**
	 * Reacts to the two actions registered in onCreate.
	 */
	private class ForumChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_CreateForumSuccess")) {
				boolean isSuccess = intent.getBooleanExtra("IsCreateForumSuccess", false);
				if (isSuccess) {
					new AlertDialog.Builder(getActivity())
					.setTitle("进入一个话题，点击右下角“分享”按钮")
					.setMessage("邀请好友一起聊起来吧(^_^)")
					.setNegativeButton("确定", null)
					.show();

					// Starts the pull-to-refresh, whose listener reloads the list so the new post
					// shows.
					listView.setRefreshing();
				}
			} else if (intent.getAction().equals("kBroadcast_DeleteForumSuccess")) {
				// With no extra the id is 0, which is passed to removeItem as is.
				int forumId = intent.getIntExtra("toDeleteMainForumItemIdd", 0);
				forumData.removeItem(forumId);
				refreshList();
			}
		}
	}
	
	
	/**
	 * Stores the bound service and sends any request that was waiting for it.
	 */
	public class HomeServiceBinder implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			connectionService = binder.getService();
			if (requestPending) {
				requestPending = false;
				requestForumList();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only connection is cleared, so onDestroy does not unbind after a disconnect.
			connection = null;
		}
	}
}
