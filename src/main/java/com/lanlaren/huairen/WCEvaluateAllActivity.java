/*
 * Shows a pull-to-refresh list of evaluations for a shop, or for one item of it when an itemId
 * above zero is passed. The list is held in an EvaluateCache and drawn by EvaluateAdapter.
 * onCreate reads the ids, builds the cache and the views, and then either puts the list into its
 * refreshing state or shows the cached entries if they are recent. onResume binds
 * HttpConnectionService once. refresh and loadMore set the cache's clearOnLoad flag and call
 * requestEvaluates; if no service is bound yet, the request is marked pending and
 * EvaluateServiceConnection sends it on connect. EvaluateLoadCallback writes the response into the
 * cache and then updates the adapter, the empty view and the pull mode.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.cache.EvaluateCache;
import app.model.Comment2;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

public class WCEvaluateAllActivity extends Activity implements View.OnClickListener {
	
    /**
     * Set in onCreate and cleared by the first onResume, so the service is bound on the first
     * resume only and not on later ones.
     */
    private boolean needBind = false;
    
    private FrameLayout emptyLayout;
    private TextView emptyTipView;
    
    private PullToRefreshListView listView;
    private EvaluateAdapter adapter;
    
    /**
     * Shared state: the adapter is built on this cache's item list, the callback fills it, and
     * requestEvaluates reads its clearOnLoad flag and last id.
     */
    EvaluateCache evaluateCache;
    
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;
    
    private HttpConnectionService connectionService;
    private EvaluateServiceConnection serviceConnection;
    /**
     * Set when requestEvaluates runs before the service is bound; onServiceConnected clears it and
     * sends the request, so that request is not lost.
     */
    private boolean pendingRequest = false;
    
    @Override
    public void finish() {
    	super.finish();
        
    }
    
    @Override
    public void onBackPressed() {    
    	finish();
    }
    
    @Override
    public void startActivity(Intent intent) {
    	super.startActivity(intent);
    
    }
    
    @Override
    public void onClick(View v) {
    	// Clicks are ignored while isFastClick returns true, so a quick double tap on back calls
    	// finish only once.
    	if (!FastClickUtils.isFastClick()) {
			int id = v.getId();
			switch (id) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			default:
				break;
			}
    	}
    }
    
    /**
     * Stores the bound HttpConnectionService. A request made before the binding completes is sent
     * here once connected.
     */
    public class EvaluateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            connectionService = binder.getService(); 
            // The flag is cleared before calling requestEvaluates, because connectionService is
            // now set and the call will send the request rather than set the flag again.
            if(pendingRequest) {
            	pendingRequest = false;
            	requestEvaluates();
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
        	// connectionService is left as it was; only the connection reference is dropped, and
        	// onDestroy checks that reference before unbinding.
        	serviceConnection = null; 
        }
    }
    
    /**
     * Handles the list response. Every path ends the refresh indicator, so the pull-to-refresh
     * view never stays spinning after a reply arrives.
     */
    class EvaluateLoadCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String jsonStrResult) {
            // A null result counts as a failed load. With an empty cache, the empty view then
            // shows the network-error tip. The pull mode is left unchanged on this path.
            if(null == jsonStrResult){
                evaluateCache.loaded = false;               
                updateEmptyView();
                listView.onRefreshComplete();
            }else{
                try {
                    JSONObject jsonData = JsonUtils.parseResponse(WCEvaluateAllActivity.this, jsonStrResult);
                    // Only state 0 with a non-null data object updates the cache. Any other state
                    // leaves loaded at its previous value, and the finally block still runs.
                    if(jsonData != null && !jsonData.isNull("state") && jsonData.getInt("state") == 0) {             
                        if(!jsonData.isNull("data")) {
                        	evaluateCache.loaded = true;
                        	evaluateCache.updateFromJson(jsonData.getJSONObject("data"));
                            adapter.notifyDataSetChanged();
                            listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(evaluateCache.getUpdateTime()));
                        }
                    }  
                }catch (JSONException e) {
                	// A parse failure marks the cache as not loaded, so an empty list shows the
                	// network-error tip rather than the no-data tip.
                	evaluateCache.loaded = false;
                }finally {
                	updateEmptyView();
                    listView.onRefreshComplete();
                    // Pulling from the end (load more) is allowed only while the cache reports a
                    // last id. Without one, only pull-to-refresh from the top remains.
                    listView.setMode(evaluateCache.hasLastFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }
    }
    
    /**
     * The empty layout shows only when the cache holds no items. Its text depends on loaded: a
     * successful load with zero rows gives the no-data tip, and a failed one gives the
     * network-error tip.
     */
    private void updateEmptyView() {
		if(evaluateCache.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if(evaluateCache.loaded) {
				emptyTipView.setText(getResources().getString(R.string.listview_no_data_tip_text));
			}else {
				emptyTipView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		}else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
    
    /**
     * A new connection object is created on each call and replaces the field, and onDestroy
     * unbinds only the one stored last.
     */
    private void bindConnectionService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new EvaluateServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
     
    /**
     * With clearOnLoad true, requestEvaluates sends fromId 0, which asks for the list from its
     * start.
     */
    final void refresh() {      
    	evaluateCache.clearOnLoad = true;
        requestEvaluates();
    }
    
    /**
     * With clearOnLoad false, requestEvaluates sends the cache's last id as fromId, asking for the
     * page that follows the rows already held.
     */
    final void loadMore() {       
    	evaluateCache.clearOnLoad = false;
        requestEvaluates();
    }
    
    private void requestEvaluates() {
        Bundle param = new Bundle();
        param.putInt("shopId", shopId);
        param.putInt("itemId", itemId);
        // Worked example: refresh sends fromId 0, while loadMore with a last id of 57 sends fromId
        // 57. shopId and itemId are sent in both cases, and itemId is 0 in shop mode.
        param.putInt("fromId", evaluateCache.clearOnLoad ? 0 : evaluateCache.getLastFromId());        
        // With no bound service, this call starts binding. The request is sent once connected.
        if(connectionService != null) {
        	connectionService.startRequest("shop/indexEvaluateApi", HttpUtils.HttpMethod.POST, param, new EvaluateLoadCallback());
        }else {
        	pendingRequest = true;
        	bindConnectionService();
        }
    }

	private void createCache() {
		// The cache is keyed by both ids, so the shop list and each item list are kept apart.
		evaluateCache = new EvaluateCache(shopId, itemId);
	}
    
    private int shopId;
    private int itemId;
    
    /**
     * itemId defaults to 0 when the extra is absent, which selects shop mode.
     */
    private boolean isItemMode() {
    	return itemId > 0;
    }
    
    private void initViews() {      
        RelativeLayout titleRl = (RelativeLayout)findViewById(R.id.nav_title_rl);
        titleRl.setBackgroundResource(R.color.theme_map_color);             
        ImageButton backBtn = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);     
        TextView titleTv = (TextView)findViewById(R.id.nav_title_title_text);
        if(isItemMode()) {
        	titleTv.setText("商品的全部评价");
        }else {
        	titleTv.setText("店面的全部评价");
        }
        
        emptyLayout = (FrameLayout)findViewById(R.id.listview_no_data_framelayout);
        emptyTipView = (TextView)findViewById(R.id.listview_no_data_textview_tip);
        
        listView = (PullToRefreshListView)findViewById(R.id.evaluate_all_pulltorefresh_listview);
        listView.setOnRefreshListener(new EvaluateAllRefreshListener(WCEvaluateAllActivity.this));
        listView.setOnItemClickListener(new EvaluateAllItemClickListener(this));
        listView.setOnLastItemVisibleListener(new EvaluateAllLoadMoreListener(this));
	    
		ListView actualListView = (ListView)listView.getRefreshableView();
		registerForContextMenu(actualListView);
		// The adapter is built on the list that getItems returns, which is why onCreate must call
		// createCache before initViews.
		adapter = new EvaluateAdapter(WCEvaluateAllActivity.this, evaluateCache.getItems());
		actualListView.setAdapter(adapter); 	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);       
        setContentView(R.layout.activity_evaluate_all);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        Bundle bundle = getIntent().getExtras();
    	// With no extras at all, both ids stay 0, and onResume then finishes the activity because
    	// shopId is not above 0.
    	if(bundle != null) {
    		shopId = bundle.getInt("shopId");
    		itemId = bundle.getInt("itemId", 0);
    	}
        
        // Avatars are cached in memory and on disk, decoded as RGB_565 to halve memory per pixel,
        // and drawn with rounded corners of a 17dp radius.
        displayOptions = new DisplayImageOptions.Builder()
		        .showImageOnLoading(0)
		        .cacheInMemory(true)
		        .cacheOnDisk(true)
		        .imageScaleType(ImageScaleType.EXACTLY)
		        .bitmapConfig(Bitmap.Config.RGB_565)
		        .considerExifParams(true)
		        .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(17.0F)))
		        .build();
        
        createCache();
		initViews();
        
        // Set after initViews so that the first onResume binds the service even if no request has
        // been made yet.
        needBind = true;   		  	
        // Reload unless the cached list is non-empty and younger than 30 minutes
  	    if(evaluateCache.getUpdateTime() == null || evaluateCache.getItems().size() == 0 
  	    		|| System.currentTimeMillis() - evaluateCache.getUpdateTime().getTime() >= 1800000) {
	        listView.setRefreshing();
	    }else {
	    	listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(evaluateCache.getUpdateTime()));
	    	listView.setMode(evaluateCache.hasLastFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
	    }
    }
    
    @Override
    protected void onDestroy() {
    	// Unbinding only when a connection is held avoids calling unbindService for a service that
    	// was never bound.
    	if(serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    	super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, isItemMode() ? "商品评价列表" : "店铺评价列表");
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	AppHelper.trackPageStart(this, isItemMode() ? "商品评价列表" : "店铺评价列表");
    	// A missing or non-positive shopId closes the screen before any binding happens.
    	if(shopId <= 0) {
        	finish();
        }else {
        	if(needBind) {
        		bindConnectionService();
        	}
        }
		needBind = false;
    }
    
    public class EvaluateAdapter extends ArrayAdapter<Comment2> {     
        private LayoutInflater inflater; 
        
        public EvaluateAdapter(Activity context, List<Comment2> items) {
            super(context, 0, items);
            inflater = context.getLayoutInflater();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when convertView is null, and the
            // ViewHolder stored in its tag avoids repeated findViewById calls.
            if (convertView == null) {
                // Inflate a new view
                convertView = inflater.inflate(R.layout.activity_evaluate_all_item, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView)convertView.findViewById(R.id.evaluate_all_item_iv_user_avatar);
                holder.userName = (TextView)convertView.findViewById(R.id.evaluate_all_item_tv_user_name);
                holder.ratingBar = (RatingBar)convertView.findViewById(R.id.evaluate_all_item_ratingbar);
                holder.content = (TextView)convertView.findViewById(R.id.evaluate_all_item_tv_content);
                holder.replyIcon = (ImageView)convertView.findViewById(R.id.evaluate_all_item_imageview_replycount);
                holder.replyCount = (TextView)convertView.findViewById(R.id.evaluate_all_item_textview_reply_count);
                holder.time = (TextView)convertView.findViewById(R.id.evaluate_all_item_tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final Comment2 item = getItem(position);
            imageLoader.displayImage(item.getUser().getAvatar(), holder.avatar, displayOptions, null);
            holder.userName.setText(item.getUser().getUsername());
            holder.ratingBar.setRating(item.getLevel());
            holder.content.setText(item.getContent());
            holder.time.setText(DateUtils.toDotDateTime(item.getAddTime()));
            // Both branches set the count text, so a recycled row never keeps the reply count of
            // the row it showed before.
            if(item.getReplyCount() > 0) {
            	holder.replyIcon.setVisibility(View.VISIBLE);
            	holder.replyCount.setText("" + item.getReplyCount());
            }else {
            	holder.replyIcon.setVisibility(View.GONE);
            	holder.replyCount.setText("");
            }
            
            return convertView;
        }
        
        /**
         * Holds the child views of one inflated row, kept in that row's tag by getView.
         */
        class ViewHolder {   
            ImageView avatar;
            TextView userName;
            RatingBar ratingBar;
            TextView content;    
            ImageView replyIcon;
            TextView replyCount;
            TextView time;
        }
    }
}
