/*
 * Lists clubs from "club/indexApi" in a pull-to-refresh list backed by a ClubCache2, using the
 * same deferred-request pattern: requestClubs sets requestPending and binds HttpConnectionService
 * when no service is held, and the connection callback replays the request. onCreate builds the
 * cache and views, then keeps fresh cached items or starts a refresh. ClubListCallback fills the
 * cache, notifies the adapter and sets the pull mode. The bottom add button opens the create
 * screen for a logged-in user with network access, and a RESULT_OK return refreshes the list.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

import app.cache.ClubCache2;
import app.list.ClubListAdapter;
import app.model.Post2;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

public class ClubListActivity extends Activity implements View.OnClickListener {
	private   PullToRefreshListView     clubListView;
	private   ClubListAdapter           clubAdapter;
	private FrameLayout              emptyLayout;
	private TextView                 emptyTextView;
	/**
	 * Holds the items the adapter shows, the update time, the locked flag and the paging state
	 * shared between requests.
	 */
	ClubCache2                       clubData;
	private RelativeLayout addButtonLayout;
	private HttpConnectionService    httpService;
	private ClubListServiceConnection    serviceConnection;
	/**
	 * Set in onCreate so the first onResume binds the service; unlike requestPending, it never
	 * sends a request by itself.
	 */
	private	boolean						 pendingRefresh = false;

	/* ----------------------------------------------------- */
	/* --------------        UI Function         ------------ */
	/* ----------------------------------------------------- */
	final void reloadFromFirstPage() {
		// clearOnUpdate true makes requestClubs send curPage 0.
		clubData.clearOnUpdate = true;
		this.requestClubs();
	}
	
	/**
	 * clearOnUpdate false sends the cache's current page, as reported by getCurPage.
	 */
	final void loadNextPage() {
		clubData.clearOnUpdate = false;
		this.requestClubs();
	}

	/**
	 * Marks a request made before the service connected; ClubListServiceConnection clears it and
	 * resends.
	 */
	private boolean requestPending = false;

	/**
	 * If the service is not bound yet, this call starts binding and the request is sent once it connects.
	 */
	private void requestClubs() {
		Bundle params = new Bundle();
		// For example, a pull-down always sends 0, while reaching the list end sends getCurPage().
		params.putInt("curPage", clubData.clearOnUpdate?0:clubData.getCurPage());
		if (this.httpService != null) {
			httpService.startRequest("club/indexApi", HttpUtils.HttpMethod.POST, params, new ClubListCallback());
		} else {
			this.requestPending = true;
			this.bindHttpService();
		}
	}

    private void createClubData() {
        clubData = new ClubCache2();
    }
    
    
    /**
     * Must run after createClubData, because the adapter is built on clubData's items and the
     * listeners read the cache.
     */
    private void initViews() {
		((RelativeLayout) findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_club_color);
		((ImageButton) findViewById(R.id.nav_title_imagebtn_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title_title_text)).setText("怀仁俱乐部");
		
		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyTextView = (TextView) findViewById(R.id.listview_no_data_textview_tip);
		//底部添加按钮
		addButtonLayout = (RelativeLayout) findViewById(R.id.club_list_bottom_addbutton_relativelayout);
		addButtonLayout.setOnClickListener(this);		
		
		this.clubListView = (PullToRefreshListView) findViewById(R.id.club_list_pulltorefresh_listview);
		// Set a listener to be invoked when the list should be refreshed.  
		clubListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {  
			@Override  
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {  
				String label = DateUtils.formatUpdateTime(clubData.getUpdatedAt());
				
				// Update the LastUpdatedLabel  
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
				
				// Do work to refresh the list here.  
				reloadFromFirstPage();
			}  
		});  
		this.clubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Subtracts the list's header count so the position indexes the cache items;
			// out-of-range results are ignored.
			int positionInData = position - ((ListView)clubListView.getRefreshableView()).getHeaderViewsCount();
			if (positionInData >= 0 && positionInData < clubData.getItems().size()) {
				Post2 club = (Post2) clubData.getItems().get(positionInData);
				Intent intent = new Intent();
				intent.setClass(ClubListActivity.this, ClubDetailActivity.class);
				intent.putExtra("clubId", club.getId());
				startActivity(intent);
			}
		}
		});  

        // Set a listener to be invoked when the list reaches the end  
        clubListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {  
        public void onLastItemVisible() {  
            // Fires each time the last row becomes visible, whatever the current pull mode.
            loadNextPage();
            }  
        });
        
        ListView listView = clubListView.getRefreshableView();
        this.registerForContextMenu(listView);
        // Results reach the list through notifyDataSetChanged in ClubListCallback, on the items
        // list passed here.
        this.clubAdapter = new ClubListAdapter(this, this.clubData.getItems(), false);
        listView.setAdapter(this.clubAdapter);
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	    // 1000 matches the startActivityForResult call in onClick. Only a RESULT_OK return from
	    // that screen calls setRefreshing() on the list, the same call onCreate makes for stale data.
	    switch (resultCode) {
            case RESULT_OK:                 //RESULT_OK 是系统自定义常量等于 -1
                switch (requestCode) {
                    case 1000:
                    	this.clubListView.setRefreshing();
                        break;
                    default:
                        break;
                }                                               //requestCode switch
                break;
            default:
                break;
        }                                                       //resultCode switch
    }
	
	@Override  
	public void onBackPressed(){
		finish();
	}

	@Override
	public void onClick(View v) {
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch(v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.club_list_bottom_addbutton_relativelayout:
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(this);
				return;
			}
			// Checked after login, so a logged-out user sees the login dialog even when offline.
			if (ScreenUtil.isNetworkUnavailable()) {
				WCApplication.showToast("请连接网络");
				break;
			}
			Intent intent = new Intent(this, ClubCreateActivity.class);
    		this.startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	/* ----------------------------------------------------- */
	/* --------------   Activity Life Cycle      ------------ */
	/* ----------------------------------------------------- */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // A window feature must be requested before setContentView, and the custom title layout is
	    // set right after it.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);//设置自定义标题
	    setContentView(R.layout.activity_club_list);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
	    
	    createClubData();
	    initViews(); 
	    
	    // Flags the first onResume to bind the service, even if no refresh is needed.
	    pendingRefresh = true;
	    if (clubData.getItems().size() > 0) {
	    	addButtonLayout.setVisibility(View.VISIBLE);
	    }
	    // Cached items newer than 6*60*1000 = 360000 ms (six minutes) are kept; otherwise
	    // setRefreshing triggers onRefresh and a reload from page 0.
	    if (clubData.getUpdatedAt() != null && 
	    		clubData.getItems().size() > 0 &&
			(System.currentTimeMillis() - clubData.getUpdatedAt().getTime()) < 6*60*1000) {
	    	this.clubListView.getLoadingLayoutProxy().setLastUpdatedLabel(
	    			DateUtils.formatUpdateTime(clubData.getUpdatedAt()));
	    	this.clubListView.setMode(clubData.hasMore()?PullToRefreshBase.Mode.BOTH:PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			this.clubListView.setRefreshing();
		}
	}
	
    @Override
    protected void onDestroy() {
        // Unbinds only when a connection is stored; onServiceDisconnected clears it, and this path
        // then skips unbinding.
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
            this.serviceConnection  = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "俱乐部列表");
        // Binding alone sends nothing unless requestPending was set by a refresh started in
        // onCreate.
        if (this.pendingRefresh) {
        	bindHttpService();        	
        }
        this.pendingRefresh = false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "俱乐部列表");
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
     * 绑定服务
     */
    private void bindHttpService() {
        // Each call stores a new connection object, and that object is what onDestroy unbinds.
        Intent service = new Intent(this, HttpConnectionService.class);
        this.serviceConnection = new ClubListServiceConnection();
        this.bindService(service, this.serviceConnection, BIND_AUTO_CREATE);
    }
    
    public class ClubListServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();
			// Clearing the flag first keeps the replayed requestClubs from deferring again, since
			// httpService is now set.
			if (requestPending) {
				requestPending = false;
				requestClubs();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			serviceConnection = null;
		}
	}
    
	
	/**
	 * club/indexApi 请求的回调类
	 */
	class ClubListCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String jsonResult) {
        	// A null body sets locked false, so an empty list shows the network error tip.
        	if (jsonResult == null) {
        		clubData.locked = false;
        		updateEmptyView();
            	clubListView.onRefreshComplete();
        		return;
        	}
        	try {
    			//解析data
    			JSONObject json = JsonUtils.parseResponse(ClubListActivity.this, jsonResult);
    			
    			// Success needs state 0 and a data object. A response that parses but fails this
    			// check leaves locked and the items unchanged.
    			if (json!=null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
    				clubData.locked = true;
    				clubData.fromJson(json.getJSONObject("data"));
    				clubAdapter.notifyDataSetChanged();
    				
    				clubListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(
    						clubData.getUpdatedAt()));
    			}
    		} catch (JSONException e) {
    			clubData.locked = false;
    		} finally {
        	    updateEmptyView();
    			clubListView.onRefreshComplete();
    			// Allows pulling from the end only while hasMore() is true, and runs after any
    			// outcome, including a JSONException.
    			clubListView.setMode(clubData.hasMore()?PullToRefreshBase.Mode.BOTH:PullToRefreshBase.Mode.PULL_FROM_START);
    		}
        }

    }
	
	/**
	 * The locked flag picks the empty text: no-data after a successful empty response, network
	 * error otherwise. Once items exist, the add button is shown, and this method never hides it
	 * again.
	 */
	private void updateEmptyView() {
	    if( clubData.getItems().size() == 0 ){
	        emptyLayout.setVisibility(View.VISIBLE);
            if(clubData.locked){
                emptyTextView.setText(getResources().getString(R.string.listview_no_data_tip_text));
            }else{
                emptyTextView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
            }
	    }else{
	        addButtonLayout.setVisibility(View.VISIBLE);
	        emptyLayout.setVisibility(View.GONE);
	    }
	}

}
