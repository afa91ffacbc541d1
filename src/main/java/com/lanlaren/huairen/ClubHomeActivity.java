/*
 * Shows a pull-to-refresh list of events beneath a header grid of up to eight hot items, and loads
 * each page from "event/indexApi" through a bound HttpConnectionService. onCreate builds the image
 * options and the HomeEventCache and registers a receiver. onCreateView wires the list and header,
 * then restoreRefreshState either keeps the cached data or starts a refresh. A request made before
 * the service connects sets pendingRequest and starts binding, and onServiceConnected replays it.
 * ClubIndexCallback writes each response into clubData, which the adapter, the header slots, the
 * empty view and the list's pull mode all read.
 */
package com.lanlaren.huairen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.cache.HomeEventCache;
import app.list.EventAdapter;
import app.model.ClubActivity;
import app.model.HomeConfig;
import app.model.Post2;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.Logger;
import app.util.ScreenUtil;

@SuppressLint("ValidFragment")
public class ClubHomeActivity extends Fragment implements View.OnClickListener {
	private final String             TAG = "ClubHomeActivity";
	private PullToRefreshListView    clubListView;
	private FrameLayout              emptyLayout;
	private TextView                 emptyTextView;
	/**
	 * Eight fixed slots, filled by addHeaderModules; updateModules loops over
	 * moduleLayouts.length, so this size sets how many header items can appear.
	 */
	private RelativeLayout[]         moduleLayouts = new RelativeLayout[8];
	private ImageView[]              moduleImages = new ImageView[8];
	private TextView[]               moduleTitles = new TextView[8];
	private HttpConnectionService    httpService;
	private HttpServiceConnection    serviceConnection;
	private DisplayImageOptions      displayOptions;
	private ImageLoader              imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by the adapter, the refresh listener, the click handlers and the response callback;
	 * replaceOnLoad, dirty and the page value carry state from one request to the next.
	 */
	HomeEventCache              clubData;
	private EventAdapter        clubAdapter;
	/**
	 * Set in onCreate so that the first onResume binds the service, then cleared so later resumes
	 * do not bind again.
	 */
	private boolean                  needBind = false;
	/**
	 * Marks one request that requestIndex could not send because httpService was still null;
	 * onServiceConnected clears the flag and resends.
	 */
	private boolean                  pendingRequest = false;
	
	// Broadcast
	private class ForumBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_CreateForumSuccess")) {
			} else if (intent.getAction().equals("kBroadcast_DeleteForumSuccess")) {
			}
		}
	}
	/**
	 * Registered in onCreate for the two actions compared in onReceive and unregistered in
	 * onDestroy.
	 */
	private ForumBroadcastReceiver forumReceiver;
	
	/**
	 * Takes the binder from HttpConnectionService; the cast to LocalBinder holds only when the
	 * service runs in this process and returns that binder type.
	 */
	public class HttpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            httpService = binder.getService();
            // Clearing the flag before calling requestIndex means the replayed request is not
            // deferred a second time, because httpService is now set.
            if (pendingRequest) {
            	pendingRequest = false;
            	requestIndex();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
        	// With serviceConnection null, onDestroy skips unbindService; httpService keeps its
        	// last value.
        	serviceConnection = null;
        }
    }
	
	/**
	 * Each call stores a new HttpServiceConnection in serviceConnection, and that is the one
	 * onDestroy unbinds.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(getActivity(), HttpConnectionService.class);
        this.serviceConnection = new HttpServiceConnection();
        getActivity().bindService(intent,  serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * The index refers to the hot-post list. Missing data or an index out of range does nothing,
	 * for example slot 5 when only three hot posts arrived.
	 */
	private void openClubDetail(int index){
		if (clubData != null && 
		    clubData.getHotPosts() != null && 
		    index >= 0 && 
		    index < clubData.getHotPosts().size()) {
			Post2 club = (Post2) clubData.getHotPosts().get(index);
			Intent intent = new Intent();
			intent.setClass(getActivity(), ClubDetailActivity.class);
			intent.putExtra("clubId", club.getId());
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * A null post hides the slot. Otherwise the post's content field is used as the logo image
	 * URI, and its title fills the slot's label.
	 */
	private void bindModule(int index, Post2 data) {
		if (data == null) {
			moduleLayouts[index].setVisibility(View.GONE);
			return;
		}
		moduleLayouts[index].setVisibility(View.VISIBLE);
		this.imageLoader.displayImage(IdUtils.nullToEmpty(data.getContent()), this.moduleImages[index], this.displayOptions, null);
		moduleTitles[index].setText(data.getTitle());
	}
	
	/**
	 * Wires more than the nav bar: the empty placeholder, the list listeners, the header slots and
	 * the adapter. It must run after createClubData, because the adapter and the listeners read
	 * clubData.
	 */
	private void initNavBar(View view){
		((RelativeLayout) view.findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_club_color);
		ImageButton imageBtnBack = (ImageButton) view.findViewById(R.id.nav_title_imagebtn_back);
		imageBtnBack.setImageResource(R.drawable.navi_btn_home);
		imageBtnBack.setOnClickListener(this);
		((TextView) view.findViewById(R.id.nav_title_title_text)).setText("户外娱乐");
		Button btn = (Button) view.findViewById(R.id.nav_title_btn_right);
		btn.setText("发活动");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		
		this.emptyLayout = (FrameLayout) view.findViewById(R.id.listview_no_data_framelayout);
		this.emptyTextView = (TextView) view.findViewById(R.id.listview_no_data_textview_tip);
		this.clubListView = (PullToRefreshListView) view.findViewById(R.id.club_home_pulltorefresh_listview);
		// Set a listener to be invoked when the list should be refreshed.  
		this.clubListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label is set to the previous update time before the reload starts, so the
				// pull header shows when data last arrived.
				String label = DateUtils.formatUpdateTime(clubData.getUpdateTime());
				// Update the LastUpdatedLabel  
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
				ClubHomeActivity.this.reloadFromFirstPage();
			}
		});
		this.clubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count the header view, so the header count is subtracted; with
				// one header, position 1 becomes posts index 0, and the header itself gives -1,
				// which the range check ignores.
				int positionInData = position - ((ListView)clubListView.getRefreshableView()).getHeaderViewsCount();
				if (positionInData >= 0 && positionInData < clubData.getPosts().size()) {
					ClubActivity club = (ClubActivity) clubData.getPosts().get(positionInData);
					Intent intent = new Intent();
					intent.setClass(getActivity(), EventDetailActivity.class);
					intent.putExtra("eventId", club.getId());
					getActivity().startActivity(intent);
				}
			}
		});
        
        // Set a listener to be invoked when the list reaches the end  
        clubListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Fires each time the end of the list becomes visible, and requests the page value
				// the cache holds.
				ClubHomeActivity.this.loadNextPage();
			}
        });
        
        ListView listView = this.clubListView.getRefreshableView();
        registerForContextMenu(listView);
        addHeaderModules(listView);
        // The adapter is built on clubData's posts list; new results reach the screen through
        // notifyDataSetChanged in refreshUi.
        clubAdapter = new EventAdapter(getActivity(), this.clubData.getPosts());
        listView.setAdapter(clubAdapter);
	}
	
	/**
	 * Inflates with the list as parent but not attached, so the header gets list layout params
	 * before being sized. The header has eight clickable layouts, eight logos and eight titles.
	 */
	private void addHeaderModules(ListView listview) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.activity_club_home_header, listview, false);
		((RelativeLayout) headerView.findViewById(R.id.club_home_header_relativelayout_more_club)).setOnClickListener(this);
		((RelativeLayout) headerView.findViewById(R.id.club_home_header_relativelayout_create_event)).setOnClickListener(this);
		this.moduleLayouts[0] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club1);
		this.moduleLayouts[1] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club2);
		this.moduleLayouts[2] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club3);
		this.moduleLayouts[3] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club4);
		this.moduleLayouts[4] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club5);
		this.moduleLayouts[5] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club6);
		this.moduleLayouts[6] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club7);
		this.moduleLayouts[7] = (RelativeLayout) headerView.findViewById(R.id.club_home_header_module_clubs_relativelayout_club8);
		
		this.moduleLayouts[0].setOnClickListener(this);
		this.moduleLayouts[1].setOnClickListener(this);
		this.moduleLayouts[2].setOnClickListener(this);
		this.moduleLayouts[3].setOnClickListener(this);
		this.moduleLayouts[4].setOnClickListener(this);
		this.moduleLayouts[5].setOnClickListener(this);
		this.moduleLayouts[6].setOnClickListener(this);
		this.moduleLayouts[7].setOnClickListener(this);
		
		this.moduleImages[0] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_1_imageview_logo);
		this.moduleImages[1] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_2_imageview_logo);
		this.moduleImages[2] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_3_imageview_logo);
		this.moduleImages[3] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_4_imageview_logo);
		this.moduleImages[4] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_5_imageview_logo);
		this.moduleImages[5] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_6_imageview_logo);
		this.moduleImages[6] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_7_imageview_logo);
		this.moduleImages[7] = (ImageView) headerView.findViewById(R.id.club_home_header_module_clubs_8_imageview_logo);
		
		this.moduleImages[0].setOnClickListener(this);
		this.moduleImages[1].setOnClickListener(this);
		this.moduleImages[2].setOnClickListener(this);
		this.moduleImages[3].setOnClickListener(this);
		this.moduleImages[4].setOnClickListener(this);
		this.moduleImages[5].setOnClickListener(this);
		this.moduleImages[6].setOnClickListener(this);
		this.moduleImages[7].setOnClickListener(this);
		
		this.moduleTitles[0] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_1_textview_title);
		this.moduleTitles[1] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_2_textview_title);
		this.moduleTitles[2] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_3_textview_title);
		this.moduleTitles[3] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_4_textview_title);
		this.moduleTitles[4] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_5_textview_title);
		this.moduleTitles[5] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_6_textview_title);
		this.moduleTitles[6] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_7_textview_title);
		this.moduleTitles[7] = (TextView) headerView.findViewById(R.id.club_home_header_module_clubs_8_textview_title);
		
		// Sizes each slot for four per row after a 60dp total margin. If dpToPx(60) gives 180 on a
		// 1080px screen, the width is (1080-180)/4 = 225px, and the height is 225 plus dpToPx(20).
		for (RelativeLayout relativeLayout : this.moduleLayouts) {
			relativeLayout.setOnClickListener(this);
			int lWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(60.0F)) / 4;
			ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
			layoutParams.width = lWidth;
			layoutParams.height = lWidth + ScreenUtil.dpToPx(20.0F);
			relativeLayout.setLayoutParams(layoutParams);			
		}
		
		// Logos take the same width and height as their slots, so each fills its slot's computed
		// box.
		for (ImageView imageView : this.moduleImages) {
			imageView.setOnClickListener(this);
			int lWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(60.0F)) / 4;
			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = lWidth;
			layoutParams.height = lWidth + ScreenUtil.dpToPx(20.0F);
			imageView.setLayoutParams(layoutParams);			
		}		
		// Added as non-selectable with no data object. It precedes all post rows, which is why the
		// item click handler subtracts the header count.
		listview.addHeaderView(headerView, null, false);
	}
	
	/**
	 * With replaceOnLoad true, requestIndex sends curPage 0, and the flag stays on the cache for
	 * the response handling.
	 */
	final void reloadFromFirstPage() {
		clubData.replaceOnLoad = true;
		this.requestIndex();
	}
	
	/**
	 * With replaceOnLoad false, the request carries clubData.getPage(), so the page value the
	 * cache holds after the last response decides what comes next.
	 */
	final void loadNextPage() {
		clubData.replaceOnLoad = false;
		this.requestIndex();
	}

	/**
	 * If the service is not bound yet, this call starts binding and the request is sent once the
	 * connection arrives.
	 */
	private void requestIndex() {
		Bundle params = new Bundle();
		// For example, a pull-down always sends 0, while reaching the end sends whatever getPage
		// returns at that moment.
		params.putInt("curPage", clubData.replaceOnLoad?0:clubData.getPage());
		if (this.httpService != null) {
			httpService.startRequest("event/indexApi", HttpUtils.HttpMethod.POST, params, new ClubIndexCallback());
		} else {
			// Only a flag is kept, so several calls made before the connection arrives produce one
			// replayed request, though each call binds again.
			pendingRequest = true;
			bindHttpService();
		}
	}
	
	/**
	 * Handles every event index response. It runs the cache update, the header update and all UI
	 * updates, and it always finishes the refresh spinner.
	 */
	class ClubIndexCallback extends SimpleRequestCallback {
		@Override
	    public void onSuccess(String jsonResult) {
			// A null body counts as a failure; dirty false makes an empty list show the network
			// error tip instead of the no-data tip.
			if (jsonResult == null) {
				clubData.dirty = false;
				updateEmptyView();
				clubListView.onRefreshComplete();
				return;
			}
			try {
				// 解析data
				JSONObject json = JsonUtils.parseResponse(getActivity(), jsonResult);
				// Success needs a parsed object, a non-null state equal to 0, and a non-null data
				// object; any other response sets dirty false and leaves the cache as it was.
				if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
					clubData.dirty = true;
					clubData.updateFromJson(json.getJSONObject("data"));
					if (clubData.getPosts() != null && clubData.getPosts().size() > 0) {
						// The first post's flid is stored in HomeConfig as the outdoor mark,
						// whenever the updated list is non-empty.
						ClubActivity activity = (ClubActivity) clubData.getPosts().get(0);
						HomeConfig.getInstance().setOutdoorMark(activity.getFlid());
					}
					// The header slots are rebuilt only when the cache reports page 1 or -1 after
					// the update; other pages leave them unchanged.
					if (clubData.getPage() == 1 || clubData.getPage() == -1) {
						updateModules();
					}
				} else {
					clubData.dirty = false;
				}
				// 刷新UI
				refreshUi();
				// Reads the update time after updateFromJson, so the label reflects the response
				// just applied.
				clubListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(clubData.getUpdateTime()));

			} catch (JSONException e) {
				// On a parse error the cache keeps its old contents, and the finally block still
				// completes the refresh.
				clubData.dirty = false;
			} finally {
				// Runs after success, failure or JSONException. The pull mode allows pulling from
				// the end only while hasPage() is true; otherwise only pull-down refresh remains.
				updateEmptyView();
				clubListView.onRefreshComplete();
				clubListView.setMode(clubData.hasPage()?PullToRefreshBase.Mode.BOTH:PullToRefreshBase.Mode.PULL_FROM_START);
			}			
		}

	}
	
	private void refreshUi() {
		clubAdapter.notifyDataSetChanged();
		updateEmptyView();
	}
	
	/**
	 * The dirty flag decides the empty text: true after a successful but empty response gives the
	 * no-data tip, and false after a failure gives the network error tip.
	 */
	private void updateEmptyView() {
		try {
			if (this.clubData == null || this.clubData.getPosts() == null || this.clubData.getPosts().size()==0) {
				// 更新empty listview
				this.emptyLayout.setVisibility(View.VISIBLE);
				if (this.clubData.dirty) {
					this.emptyTextView.setText(getResources().getString(R.string.listview_no_data_tip_text));
				} else {
					this.emptyTextView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
				}
			} else {
				this.emptyLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// 忽略异常
		}		
	}
	
	/**
	 * Cached posts updated less than 60000 ms (one minute) ago are kept, with their label and pull
	 * mode restored. Otherwise setRefreshing starts the library's refresh, which calls the
	 * onRefresh listener and reloads from page 0.
	 */
	private void restoreRefreshState() {
		updateModules();
		if (this.clubData.getUpdateTime() != null && 
				this.clubData.getPosts().size() > 0 &&
				(System.currentTimeMillis() - this.clubData.getUpdateTime().getTime()) < 60000) {
			this.clubListView.getLoadingLayoutProxy().setLastUpdatedLabel(
					DateUtils.formatUpdateTime(this.clubData.getUpdateTime()));
			this.clubListView.setMode(this.clubData.hasPage()?PullToRefreshBase.Mode.BOTH:PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			this.clubListView.setRefreshing();
		}
	}
	
	private void createClubData() {
		this.clubData = new HomeEventCache();
	}
	
	/**
	 * Walks all eight slots: slot i shows hot post i, and slots past the end of the hot list are
	 * hidden, such as slots 3 to 7 when three hot posts exist.
	 */
	private void updateModules() {
		for (int i = 0; i < this.moduleLayouts.length; i++) {
			if (this.clubData == null || this.clubData.getHotPosts() == null || i >= this.clubData.getHotPosts().size()) {
				bindModule(i, null);
				continue;
			}
			bindModule(i, (Post2) this.clubData.getHotPosts().get(i));
		}
	}
	
	/**
	 * Fast repeat clicks are dropped first. Each slot's layout and its logo map to the same
	 * hot-post index, and both create buttons share the login check.
	 */
	@Override
	public void onClick(View v) {
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			getActivity().finish();
			break;
		case R.id.club_home_header_relativelayout_more_club:
			Intent intent = new Intent();
			intent.setClass(getActivity(), ClubListActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club1:
		case R.id.club_home_header_module_clubs_1_imageview_logo:
			openClubDetail(0);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club2:
		case R.id.club_home_header_module_clubs_2_imageview_logo:
			openClubDetail(1);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club3:
		case R.id.club_home_header_module_clubs_3_imageview_logo:
			openClubDetail(2);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club4:
		case R.id.club_home_header_module_clubs_4_imageview_logo:
			openClubDetail(3);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club5:
		case R.id.club_home_header_module_clubs_5_imageview_logo:
			openClubDetail(4);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club6:
		case R.id.club_home_header_module_clubs_6_imageview_logo:
			openClubDetail(5);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club7:
		case R.id.club_home_header_module_clubs_7_imageview_logo:
			openClubDetail(6);
			break;
		case R.id.club_home_header_module_clubs_relativelayout_club8:
		case R.id.club_home_header_module_clubs_8_imageview_logo:
			openClubDetail(7);
			break;
		case R.id.nav_title_btn_right:
		case R.id.club_home_header_relativelayout_create_event:
			// Without a login, a dialog is shown and the create screen is not opened.
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(getActivity());
				return;
			}
			Intent intentCreate = new Intent();
			intentCreate.setClass(getActivity(), EventCreateActivity.class);
			getActivity().startActivity(intentCreate);			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.write(TAG, "onCreate()");
		// Same slot width formula as addHeaderModules; half of it becomes the corner radius for
		// the rounded logo displayer.
		int lWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(60.0F)) / 4;
		this.displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_pic100b_circle)
		.showImageForEmptyUri(R.drawable.default_pic100b_circle)
		.showImageOnFail(R.drawable.default_pic100b_circle)
		.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(lWidth/2))
		.build();
		// Defers binding to onResume; createClubData must run here, before onCreateView hands
		// clubData's list to the adapter.
		this.needBind = true;
		this.createClubData();
		// register broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kBroadcast_CreateForumSuccess");
        intentFilter.addAction("kBroadcast_DeleteForumSuccess");
        this.forumReceiver = new ForumBroadcastReceiver();
        // Registered on the host activity, so onDestroy unregisters it from the same activity.
        getActivity().registerReceiver(this.forumReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.write(TAG, "onCreateView()");
		// Inflated without a parent; initNavBar then does all view lookups on this view.
		View view = inflater.inflate(R.layout.activity_club_home, null, false);
		initNavBar(view);
		// Needs the list, the header slots and the adapter that initNavBar has just created, since
		// it calls updateModules and may start a refresh.
		this.restoreRefreshState();
		return view;
	}

	@Override
	public void onDestroy() {
		Logger.write(TAG, "onDestroy()");
		getActivity().unregisterReceiver(this.forumReceiver);
		// 解绑定service
		if (this.serviceConnection != null) {
			// Unbinds only if a connection was stored and not cleared by onServiceDisconnected.
			getActivity().unbindService(this.serviceConnection);
			this.serviceConnection  = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
    	// Pairs with trackPageStart in onResume under the same page name.
    	AppHelper.trackPageEnd("话吧主页");
	}

	@Override
	public void onResume() {
		Logger.write(TAG, "onResume()");
		super.onResume();
    	AppHelper.trackPageStart("话吧主页");
    	// onCreateView runs before this, so a refresh started there may already have begun binding
    	// through requestIndex.
    	if (this.needBind) {
    		bindHttpService();
    	} 
    	this.needBind = false;
	}

	@Override
	public void onStart() {
		super.onStart();	
	}

}
