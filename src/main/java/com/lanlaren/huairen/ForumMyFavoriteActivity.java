/*
 * Shows the signed-in user's favorite forum posts in a pull-to-refresh list, with the same title
 * bar and paging as the forum home list but no category popup and no broadcast receiver. All data
 * lives in the FavoriteForumCache built in onCreate, whose item list the adapter wraps. Requests
 * go through a bound HttpConnectionService; without one, requestFavorites only starts binding, and
 * onServiceConnected just stores the service and sends nothing. Each response is merged into the
 * cache, then the adapter, empty view and pull mode are updated.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.FavoriteForumCache;
import app.list.ForumSimpleAdapter;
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
public class ForumMyFavoriteActivity extends Fragment implements OnClickListener{
	
	private final String tag = "ForumMyFavoriteActivity";

	// views
	private FrameLayout noDataLayout;
	private TextView noDataTip;
	private PullToRefreshListView listView;
	private ForumSimpleAdapter adapter;

	// datas
	private boolean needsRebind = false;
	/**
	 * Package-visible for the listener classes; replaceOnLoad chooses the first page or the next,
	 * and dirty chooses the empty-view tip.
	 */
	FavoriteForumCache favoriteData;

	// service
	private HttpConnectionService connectionService;
	private FavoriteServiceBinder connection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(tag, "onCreate()");

		// Makes the first onResume bind the service; later resumes skip it.
		needsRebind = true;
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.write(tag, "onCreateView()");

		View view = inflater.inflate(R.layout.activity_forum_home, null, false);

		initViews(view);

		// Needs listView from initViews, so it must run after it.
		updateLastUpdatedLabel();
		return view;
	}

	@Override
	public void onDestroy() {
		Logger.write(tag, "onDestroy()");

		if (connection != null) {
			getActivity().unbindService(connection);
			connection = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppHelper.trackPageEnd("话吧我的收藏");
	}

	@Override
	public void onResume() {
		Logger.write(tag, "onResume()");
		super.onResume();
		AppHelper.trackPageStart("话吧我的收藏");
		
		if (needsRebind){
			bindService3();
		}
		needsRebind = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * The null check keeps repeated calls from binding twice; connection is cleared only in
	 * onDestroy or onServiceDisconnected.
	 */
	private void bindService3(){
		if (connection != null) {
			return;
		}
		Intent intent1 = new Intent(getActivity(), HttpConnectionService.class);
		connection = new FavoriteServiceBinder();
		getActivity().bindService(intent1, connection, Context.BIND_AUTO_CREATE);
	}

	private void initViews(View view) {
		RelativeLayout titleLayout = (RelativeLayout) view
				.findViewById(R.id.nav_title_rl);
		titleLayout.setBackgroundResource(R.color.theme_forum_color);

		ImageButton backBtn = (ImageButton) view
				.findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(new ForumMyFavoriteBackListener(this));

		TextView titleText = (TextView) view.findViewById(R.id.nav_title_title_text);
		titleText.setText("我收藏的话题");

		Button createForumBtn = (Button) view
				.findViewById(R.id.nav_title_btn_right);
		// The right title button is shown with whatever text the layout has; in onClick it leads
		// to listView.setRefreshing().
		createForumBtn.setVisibility(View.VISIBLE);
		createForumBtn.setOnClickListener(this);

		noDataLayout = (FrameLayout) view
				.findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) view
				.findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) view
				.findViewById(R.id.forum_home_pulltorefresh_listview);
		listView.setOnRefreshListener(new ForumMyFavoriteRefreshListener(this));
		listView.setOnItemClickListener(new ForumMyFavoriteItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ForumMyFavoriteLoadMoreListener(this));

		ListView alv = listView.getRefreshableView();
		registerForContextMenu(alv);

		// The adapter holds the cache's item list, so updateFromJson shows up after
		// notifyDataSetChanged.
		adapter = new ForumSimpleAdapter(getActivity(), favoriteData.getItems());
		alv.setAdapter(adapter);
	}
	
	/**
	 * replaceOnLoad true makes requestFavorites send fromId 0.
	 */
	final void refresh(){
		favoriteData.replaceOnLoad = true;
		requestFavorites();
	}
	
	/**
	 * Keeps replaceOnLoad false so fromId carries the cache's page and the response extends the
	 * list.
	 */
	final void loadMore(){
		favoriteData.replaceOnLoad = false;
		requestFavorites();
	}

	private void requestFavorites() {
		Bundle queries = new Bundle();
		// A refresh sends 0; a load more sends getPage(), e.g. 3 when the cache reports page 3.
		queries.putInt("fromId", favoriteData.replaceOnLoad ? 0 : favoriteData.getPage());
		if (connectionService != null) {
			connectionService.startRequest("forum/indexMyFavoriteApi", HttpMethod.POST, queries,
					new FavoriteListCallback());
		} else {
			// Only binds; this request is not sent later, so a new refresh or load more is needed
			// once bound.
			bindService3();
		}
	}

	class FavoriteListCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String resp) {
			// A null response clears dirty so the network error tip shows, and stops the spinner
			// without changing the pull mode.
			if (resp == null) {
				favoriteData.dirty = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}
			
			try {
				JSONObject json = JsonUtils.parseResponse(getActivity(), resp);
				// Success needs state present and equal to 0 and a non-null data object.
				if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
					favoriteData.dirty = true;
					favoriteData.updateFromJson(json.getJSONObject("data"));
				} else {
					favoriteData.dirty = false;
				}

				refreshList();
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatUpdateTime(favoriteData.getUpdateTime()));
			} catch (JSONException jsonex) {
				favoriteData.dirty = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				listView.setMode(favoriteData.hasPage() ? Mode.BOTH : Mode.PULL_FROM_START);
			}
		}
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	private void updateEmptyView() {
		try {
			if (favoriteData == null || favoriteData.getItems() == null || favoriteData.getItems().size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);

				// dirty is true only after a good response, so it picks the no-data tip; otherwise
				// the network error tip.
				if (favoriteData.dirty)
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
		// Logged-out users always get the cached label and mode and never reach listView.setRefreshing().
		if (!UserSession.getInstance().isLoggedIn()){
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(favoriteData.getUpdateTime()));
			listView.setMode(favoriteData.hasPage() ? Mode.BOTH
					: Mode.PULL_FROM_START);
		} else if (favoriteData.getUpdateTime() != null
				&& favoriteData.getItems().size() > 0
				&& (System.currentTimeMillis() - favoriteData.getUpdateTime()
						.getTime()) < 1.8E06) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(favoriteData.getUpdateTime()));
			listView.setMode(favoriteData.hasPage() ? Mode.BOTH
					: Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}
	
	private void initData() {
		// Created in onCreate, before onCreateView reads its items.
		favoriteData = new FavoriteForumCache();
	}
	
	@Override
	public void onClick(View view) {
		if (FastClickUtils.isFastClick())
			return;
		
		switch(view.getId()){
		case R.id.nav_title_imagebtn_back:
			getActivity().finish();
			break;
		case R.id.nav_title_btn_right:
			// Starts the pull-to-refresh, whose listener calls refresh().
			listView.setRefreshing();
			break;
		}
	}
	
	public class FavoriteServiceBinder implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocalBinder binder = (LocalBinder) service;
			// The service is only stored here; the next request made after this goes out through
			// it.
			connectionService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			connection = null;
		}
	}
}
