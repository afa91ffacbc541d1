/*
 * Fragment version of the own-topics forum list: it shows the signed-in user's posted topics in a
 * pull-to-refresh list and fetches pages through a bound HttpConnectionService. onCreate builds
 * the cache from the session user id (0 when signed out), registers broadcast handling on the host
 * activity and arms binding for the first onResume. onCreateView inflates the layout, wires the
 * listeners and decides between showing the cache and starting a refresh. Requests are deferred
 * through requestPending until the service connects, and ForumMyPublishResponseHandler merges each
 * JSON page into forumData. onResume and onPause bracket page-visit tracking.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.MyPublishForumCache;
import app.list.ForumHomeAdapter;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 论坛发表的说说
 */
@SuppressLint("ValidFragment")
public class ForumMyPublishActivity extends Fragment implements View.OnClickListener {
	private final String tag = "ForumMyPublishActivity";
	
	/**
	 * Stays null until onServiceConnected; requestForumList sends directly only when it is set.
	 */
	private HttpConnectionService httpService;
	private HttpServiceConnection serviceConnection;
	private PullToRefreshListView listView;
	private ForumHomeAdapter adapter;
	private FrameLayout noDataLayout;
	private TextView noDataText;
	MyPublishForumCache forumData;	
	private ForumActionReceiver actionReceiver;
	
	/**
	 * Set in onCreate so the first onResume binds, then cleared so later resumes do not bind
	 * again.
	 */
	private boolean bindOnResume = false;
	/**
	 * Marks a request made before the service connected; onServiceConnected clears it and sends
	 * the request once.
	 */
	private boolean requestPending = false;
	
	// 绑定服务
	private void bindHttpService() {
	    // Any exception, such as getActivity() returning null on a detached fragment, is caught
	    // and ignored, so httpService stays null and requestPending stays set.
	    try {
            Intent intent = new Intent(getActivity(), HttpConnectionService.class);
            serviceConnection = new HttpServiceConnection();
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	    } catch (Exception e) {
            
        }
	}	
	
	private void initViews(View v) {
		RelativeLayout navLayout = (RelativeLayout) v.findViewById(R.id.nav_title_rl);
		ImageButton backBtn = (ImageButton) v.findViewById(R.id.nav_title_imagebtn_back);
		TextView titleText = (TextView) v.findViewById(R.id.nav_title_title_text);	
		Button rightBtn = (Button) v.findViewById(R.id.nav_title_btn_right);		
		
		navLayout.setBackgroundResource(R.color.theme_forum_color);
		// The back button gets the home icon and ForumMyPublishBackListener, so this fragment's
		// onClick does not receive its clicks.
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(new ForumMyPublishBackListener(this));
		titleText.setText("我发表的话题");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		// 无数据显示画面
		noDataLayout = (FrameLayout) v.findViewById(R.id.listview_no_data_framelayout);
		noDataText = (TextView) v.findViewById(R.id.listview_no_data_textview_tip);
		
		// 说吧列表初始化
		listView = (PullToRefreshListView) v.findViewById(R.id.forum_home_pulltorefresh_listview);
		// 设置刷新监听器
		listView.setOnRefreshListener(new ForumMyPublishRefreshListener(this));
		// 设置Item点击监听器
		listView.setOnItemClickListener(new ForumMyPublishItemClickListener(this));
		// 设置加载更多数据监听事件
		listView.setOnLastItemVisibleListener(new ForumMyPublishLoadMoreListener(this));

		ListView internalList = listView.getRefreshableView();
		registerForContextMenu(internalList);
		// The adapter wraps forumData.getItems(), so initModel must have run in onCreate before
		// onCreateView reaches this line.
		adapter = new ForumHomeAdapter(getActivity(), forumData.getItems(), false);
		internalList.setAdapter(adapter);
	}
	
	/**
	 * 从头开始加载数据
	 */
	final void refreshFromStart() {
		forumData.replaceOnLoad = true;
		requestForumList();	
	}
	
	/** 
	 * 加载更多数据
	 */
	final void loadMore() {
		forumData.replaceOnLoad = false;
		requestForumList();
	}
	
	private void requestForumList() {
		Bundle params = new Bundle();
		// fromId is 0 on refresh and forumData.getPage() on load-more, so replaceOnLoad must be
		// set first.
		params.putInt("fromId", forumData.replaceOnLoad ?  0 : forumData.getPage());
		// userId and id are both read from UserSession's current user each time, not from
		// forumData.
		params.putInt("userId", UserSession.getInstance().getUser().getId());
		params.putInt("type", 1);
		params.putInt("id", UserSession.getInstance().getUser().getId());
		//Activity与Service 通过IBinder连接
		if (httpService != null) {
			httpService.startRequest("forum/indexMyApi",
					HttpUtils.HttpMethod.POST, params, new ForumMyPublishResponseHandler());
		} else {
			requestPending = true;
			bindHttpService();
		}
	} 
	
	private void refreshListViews() {
		adapter.notifyDataSetChanged();
		updateNoDataTip();
	}	
	
	/*
	 * 判断是否为无数据页面
	 */
	private void updateNoDataTip() {
	    // Exceptions here, such as getResources() on a fragment no longer attached, are swallowed,
	    // and the tip keeps its previous state.
	    try {
			if (forumData == null || forumData.getItems() == null || forumData.getItems().size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
				// dirty true (last response had state 0 and data) gives the plain no-data tip;
				// false gives the network-error tip.
				if (forumData.dirty) {
					noDataText.setText(getResources().getString(R.string.listview_no_data_tip_text));
				} else {
					noDataText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
				}
			} else {
				noDataLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
                
        }
	}
	
	private void restoreRefreshState() {
		// Signed-out users get the cached label and mode without listView.setRefreshing(). Signed-in users get
		// the same 30-minute rule as the list activity: 1,800,000 ms.
		if (!UserSession.getInstance().isLoggedIn()) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(forumData.getUpdateTime()));
			listView.setMode(forumData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		} else {			
			if (forumData.getUpdateTime() != null && forumData.getItems().size() > 0
					&& System.currentTimeMillis() - forumData.getUpdateTime().getTime() < 30 * 60 * 1000) {
				listView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.formatUpdateTime(forumData.getUpdateTime()));
				listView.setMode(forumData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				listView.setRefreshing();
			}
		}
	}
	
	private void initModel() {
		// A signed-out session builds the cache for id 0.
		forumData = new MyPublishForumCache(UserSession.getInstance().isLoggedIn() 
				? UserSession.getInstance().getUser().getId() : 0);
	}	
	
	@Override
	public void onClick(View v) {
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			getActivity().finish();
			break;
		case R.id.nav_title_btn_right:
			listView.setRefreshing();
			break;
		default:
			break;
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(tag, "onCreate()");

		// 绑定服务
		bindOnResume = true;
		
		// 初始化数据模型
		initModel();
		
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kBroadcast_CreateForumSuccess");
		intentFilter.addAction("kBroadcast_DeleteForumSuccess");
		actionReceiver = new ForumActionReceiver();
		// The receiver is registered on the host activity, and onDestroy unregisters it through
		// getActivity().
		getActivity().registerReceiver(actionReceiver, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.write(tag, "onCreateView()");
		
		// Inflated with a null root, so the layout is not attached here; initViews and
		// restoreRefreshState need the inflated view.
		View view = inflater.inflate(R.layout.activity_forum_home, null, false);
		
		// 初始化页面
		initViews(view);
		
		// 刷新页面显示
		restoreRefreshState();
		
		return view;
	}	

	@Override
	public void onDestroy() {
		Logger.write(tag, "onDestroy()");
		// 取消广播
		getActivity().unregisterReceiver(actionReceiver);
		
		//解除绑定
		if (serviceConnection != null) {
			getActivity().unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Ends the visit that onResume started with AppHelper.trackPageStart under the same page
		// label.
		super.onPause();
		
		// 统计页面访问结束
		AppHelper.trackPageEnd("\u8bdd\u5427\u6211\u7684\u53d1\u5e03");
	}

	@Override
	public void onResume() {
		Logger.write(tag, "onResume()");
		super.onResume();

		// 统计页面访问开始
		AppHelper.trackPageStart("\u8bdd\u5427\u6211\u7684\u53d1\u5e03");
		
		// Only the first resume after onCreate binds; a deferred request is sent from
		// onServiceConnected.
		if (bindOnResume) {
			bindHttpService();
		}
		bindOnResume = false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	class ForumMyPublishResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {
			// A null result keeps dirty false so the network-error tip shows, and stops the
			// spinner without changing the list mode.
			if (result == null) {
				forumData.dirty = false;
				updateNoDataTip();
				listView.onRefreshComplete();
			} else {
				try {
					JSONObject data = JsonUtils.parseResponse(getActivity(), result);
					// The page is accepted only when state exists and equals 0 and data is not
					// null; any other state marks the load as failed.
					if (data == null || data.isNull("state") || data.getInt("state") != 0 || data.isNull("data")) {
						forumData.dirty = false;
					} else {
						forumData.dirty = true;
						forumData.updateFromJson(data.getJSONObject("data"));
					}
					// The adapter and tip are redrawn before the last-updated label is taken from
					// the cache's update time.
					refreshListViews();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatUpdateTime(forumData.getUpdateTime()));
				} catch (JSONException e) {
					forumData.dirty = false;
				} finally {
					// The finally block runs after JSON errors too, so listView.onRefreshComplete() and the mode
					// reset follow every non-null response.
					updateNoDataTip();
					listView.onRefreshComplete();
					listView.setMode(forumData.hasPage() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		}
	};
	
	private class ForumActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_CreateForumSuccess")) {
				// The list refreshes only when the IsCreateForumSuccess extra is true; it defaults
				// to false.
				boolean isCreateForumSuccess = intent.getBooleanExtra("IsCreateForumSuccess", false);
				if (isCreateForumSuccess) {
					listView.setRefreshing();
				}
			} else if (intent.getAction().equals("kBroadcast_DeleteForumSuccess")) {
				// The item id defaults to 0 when the extra is missing, and that value still goes
				// to removeItem before the redraw.
				int deleteItemIdd = intent.getIntExtra("toDeleteMainForumItemIdd", 0);
				forumData.removeItem(deleteItemIdd);
				refreshListViews();
			}
		}
		
	}	
	
	public class HttpServiceConnection implements ServiceConnection {

		public void onServiceConnected(ComponentName className, IBinder service) {
			// 已经连接到服务器Service,获取连接的对象
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// 从binder获取具体的Service
			httpService = binder.getService();
			// Replays a request that requestForumList deferred while httpService was still null.
			if (requestPending) {
				requestPending = false;
				requestForumList();
			}
		}

		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the field makes onDestroy skip unbindService; httpService keeps its last
			// value.
			serviceConnection = null;
		}

	}	
}
