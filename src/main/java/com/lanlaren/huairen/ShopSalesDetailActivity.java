/*
 * Shows one promotion of a shop. The shop id comes from the launching intent, and the detail is
 * fetched through a bound HttpConnectionService. The parsed ShopItem then fills a photo pager,
 * title, date range and description, plus a shop summary block when the caller asks for it.
 * onCreate reads the extras and builds the views, the first onResume binds the service, and
 * requestSalesData either sends the GET request or marks it pending until onServiceConnected
 * fires. SalesDetailCallback stores the result in salesDetail and ends every outcome with
 * updateView, which switches between the no-network layout and the content. Leaving through finish
 * returns to MainActivity when the screen was opened from a notification.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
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
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Shop;
import app.model.ShopItem;
import app.model.ShopItemParser;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

public class ShopSalesDetailActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ShopSalesDetailActivity";
	
	private PhotoPagerAdapter photoAdapter;
	private SalesServiceConnection serviceConnection;
	private HttpConnectionService connectionService;
	
	/**
	 * Built once in onCreate and shared by the shop logo and every pager image.
	 */
	DisplayImageOptions imageOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Null until the first state 0 reply; only such a reply replaces it, so a later failed refresh
	 * leaves the previous detail on screen.
	 */
	ShopItem salesDetail;
	/**
	 * Read from the extras in onCreate; when it is missing it stays 0 and onResume closes the
	 * screen.
	 */
	private int shopId;
	private Date lastUpdatedDate;
	/**
	 * Zero-based pager position, shown to the user as position plus one and restored from the
	 * result of request code 1000.
	 */
	int curPageIndex = 0;
	
	RelativeLayout noNetLayout;
	private LinearLayout mainLayout;
	private RelativeLayout bottomBar;
	private TextView moduleTitleText;
	private TextView vipText;
	private TextView shopTitleText;
	private TextView shopSubTitleText;
	private RelativeLayout photoHeader;
	private ViewPager photoPager;
	private TextView photoIndexText;
	private TextView titleText;
	private TextView timeText;
	private TextView contentText;
	
	private boolean fromNotification = false;
	/**
	 * Set in onCreate and cleared at the end of every onResume, so onResume binds the service only
	 * on the first resume after creation.
	 */
	private boolean loadPending = false;
	/**
	 * When false, the shop module views are never looked up in initViews and stay null, so every
	 * use of them must be guarded by this flag.
	 */
	private boolean showShopButton = false;
	
	private final int serviceTimeout = 1000;
	
	ImageView moduleImage;
	
	@Override
	public void finish() {
		// When opened from a notification, MainActivity is started with CLEAR_TOP before this
		// screen finishes, so leaving lands on the main screen and any activities above an
		// existing MainActivity instance are removed.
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
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data); 
	    switch (resultCode) {  
	    case RESULT_OK:
	    	// Only RESULT_OK with request code 1000 is acted on: the returned curPageIndex
	    	// (default 0) moves the pager with animation and refreshes the page label.
	    	switch (requestCode) {
	    	case 1000:
	    		if (data != null) {
	    			curPageIndex = data.getIntExtra("curPageIndex", 0);
	    			photoPager.setCurrentItem(curPageIndex, true);
	    			
	    			updatePhotoIndex();
	    		}
	    		break;
			default:
				break;
	    	}
	    default:
	    	break;
	    }  
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finish so the notification case is handled the same way as the nav
		// back button.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps that FastClickUtils reports as too quick are dropped, so one burst of taps cannot
		// open two screens or dialogs.
		if (FastClickUtils.isFastClick())
			return;
		
		Intent intent;
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
		// The nav "shop" button and the shop module block both open ShopDetailActivity for the
		// same shopId.
		case R.id.welfare_detail_module_shop_linearlayout_main:
			AppHelper.trackEvent(this, "ItemToShop");
			
			intent = new Intent(this, ShopDetailActivity.class);
			intent.putExtra("shopId", shopId);
			this.startActivity(intent);
			break;
		case R.id.welfare_detail_module_shop_iv_tel:
		case R.id.shop_detail_bottom_ib_tel:
			// Contacts is a comma-separated string, e.g. "a,b" gives a two-item dialog, and the
			// same array is handed to the item listener; nothing happens when contacts are missing
			// or empty.
			if (salesDetail != null && 
					salesDetail.getShop() != null &&
					salesDetail.getShop().getContacts() != null &&
					salesDetail.getShop().getContacts().length() > 0) {
				String[] contentList = salesDetail.getShop().getContacts().split(",");
				
				new AlertDialog.Builder(this)  
				.setTitle("电话预约、咨询")  
				.setItems(contentList, new ShopSalesDetailDialNumberListener(this, contentList))  
				.show();  
			}
			break;
		case R.id.shop_detail_bottom_ib_share:
			AppHelper.shareContent(this, salesDetail.getShare());
			break;
		}
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_sales_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Bundle param = getIntent().getExtras();
		if (param != null) {
			fromNotification = param.getBoolean("fromNotificationClicked", false);	
			showShopButton = param.getBoolean("showNaviRightShop", false);
			shopId = param.getInt("shopId");
		}
		
		// Placeholder while loading or for an empty URI, memory and disk caching, exact scaling,
		// RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and a 100 ms fade-in.
		imageOptions = new DisplayImageOptions.Builder()
									.showImageOnLoading(R.drawable.default_pic600400)	//设置图片在下载期间显示的图片
									.showImageForEmptyUri(R.drawable.default_pic600400)	//设置图片Uri为空或是错误的时候显示的图片
									.delayBeforeLoading(0)					//设置图片加载前的延迟时间
									.cacheInMemory(true)						//设置下载的图片是否缓存在内存中
									.cacheOnDisk(true)						//设置下载的图片是否缓存在SD卡中
									.imageScaleType(ImageScaleType.EXACTLY)		//缩放类型
									.bitmapConfig(Bitmap.Config.RGB_565)		//配置类型
									.considerExifParams(true)
									.displayer(new FadeInBitmapDisplayer(100))
									.build();							//调用构造方法并构建显示选项对象
		
		initViews();
		
		// loadPending tells onResume to bind the service for this first load, while setRefreshing
		// puts the scroll view into its refreshing state.
		loadPending = true;
		scrollView.setRefreshing();
	}
	
	
	@Override
	protected void onDestroy() {
		Logger.write(TAG, "onDestroy()");
		// Releases the binding made by bindConnectionService before the activity goes away.
		if (serviceConnection != null) {
			this.unbindService(serviceConnection);
			serviceConnection = null;	
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		AppHelper.trackPageEnd(this, "促销详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AppHelper.trackPageStart(this, "促销详情");
		
		// A shopId of 0 or below closes the screen before any request is made.
		if (shopId <= 0) {
			finish();
		} else if (loadPending) {
			bindConnectionService();
		}
		loadPending = false;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		
	}

	private void updateView() {
		// With no detail yet, only the no-network layout is shown and the content, scroll view and
		// bottom bar are hidden.
		if (salesDetail == null) {
			noNetLayout.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			mainLayout.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		} else {
			noNetLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			
			updateSupplierModule();
			
			// The header is hidden when there are no images, but a new adapter is still set so
			// pages from an earlier load are replaced; getCount gives 0 for a null array.
			if (salesDetail.getImages() != null && salesDetail.getImages().length > 0) {
				photoHeader.setVisibility(View.VISIBLE);
			} else {
				photoHeader.setVisibility(View.GONE);
			}			
			photoAdapter = new PhotoPagerAdapter(salesDetail.getImages());
			photoPager.setAdapter(photoAdapter);
			updatePhotoIndex();
			
			if (salesDetail.getTitle() != null && salesDetail.getTitle().length() > 0) {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(salesDetail.getTitle());
			} else {
				titleText.setVisibility(View.GONE);
			}
			
			// The date range is written only when both ends exist; otherwise the view keeps its
			// previous text and stays visible.
			if (salesDetail.getStartTime() != null && salesDetail.getEndTime() != null) {
				timeText.setText(DateUtils.toDotDateFromDateTime(salesDetail.getStartTime()) +
						" 至 " + DateUtils.toDotDateFromDateTime(salesDetail.getEndTime()));	
			}
			
			// An empty or null description hides the text view instead of showing a blank block.
			if (salesDetail.getDesc() != null && salesDetail.getDesc().length() > 0) {
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(salesDetail.getDesc());
			} else {
				contentText.setVisibility(View.GONE);
			}
		}
	}

	private ImageView telIcon;
	private void updateSupplierModule() {
		// The module views exist only when showShopButton is set, so nothing is touched otherwise.
		if (showShopButton) {
			moduleTitleText.setText("促销活动提供方");
			
			Shop shopData = salesDetail.getShop();
			if (shopData != null) {
				// A vip level of 1 or higher shows the badge; 0 or below hides it.
				vipText.setVisibility((shopData.getVip() >= 1) ? (View.VISIBLE) : (View.GONE));
				shopTitleText.setText(shopData.getName());
				shopSubTitleText.setText(shopData.getBrief());
			}
			if (shopData != null && shopData.getLogo() != null && shopData.getLogo().length() > 0) {
				// The tag records which logo URL the view shows, or an empty string when the
				// default picture is used.
				moduleImage.setTag(shopData.getLogo());
				imageLoader.displayImage(shopData.getLogo(), moduleImage, imageOptions, new ShopSalesDetailImageLoadListener(this));
			} else {
				moduleImage.setTag("");
				moduleImage.setImageResource(R.drawable.default_pic70);
			}
		}
	}
	
	/**
	 * 后台服务的接口
	 */
	public class SalesServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			// The service reference is kept; a data request made before the bind is sent now.
			connectionService = binder.getService();
			if (requestPending) {
				requestPending = false;
				requestSalesData();
			}
			
			Logger.write(TAG,"on Service onServiceConnected ");
		}
     
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.write(TAG,"on Service Disconnected ");
			serviceConnection = null;
		}
    
	};
	
	/**
	 * Each call creates and binds a new connection object and replaces the one held in
	 * serviceConnection.
	 */
	private void bindConnectionService() {
		Intent it = new Intent(this, HttpConnectionService.class);
		serviceConnection = new SalesServiceConnection();
		bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private boolean requestPending = false;

	/**
	 * If the service is not connected yet, this call only starts binding; the request is sent
	 * once it connects.
	 */
	final void requestSalesData() {
		Bundle params = new Bundle();
		params.putInt("shopId", shopId);
		
		if (connectionService != null) {
			// GET item/viewSalesApi with shopId as the only parameter; SalesDetailCallback handles
			// the rest of the flow.
			connectionService.startRequest("item/viewSalesApi", HttpUtils.HttpMethod.GET, params, new SalesDetailCallback());	
		} else {
			requestPending = true;
			bindConnectionService();
		}
		
	}

	/**
	 * State 0 stores the parsed ShopItem and stamps the pull header's last-updated label. State
	 * 1001 means the shop has no promotion: it returns hasSales=false with RESULT_OK and closes.
	 * Any other state, or malformed JSON, shows a load error.
	 */
	class SalesDetailCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String content) {
			try {
				JSONObject root = JsonUtils.parseResponse(ShopSalesDetailActivity.this, content);
				
				if (root != null && root.getInt("state") == 0) {
					JSONObject data = root.getJSONObject("data");
					
					salesDetail = ShopItemParser.parse(data);
					
					lastUpdatedDate = new Date();
					scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(lastUpdatedDate));
				} else if (root != null && root.getInt("state") == 1001) {
					WCApplication.showToast("暂无促销");
					
					Intent intent = new Intent();  
			        Bundle bundle = new Bundle(); 
		            bundle.putBoolean("hasSales", false);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					
					finish();
	            } else {
					WCApplication.showToast("加载错误");
				}
			} catch (JSONException e) {
				WCApplication.showToast("加载错误");
			} finally{
				// Runs on every outcome so the refresh spinner stops and the layout matches
				// salesDetail, including the 1001 case after finish.
				scrollView.onRefreshComplete();
				updateView();
			}
		}

	}
	
	/**
	 * Pages over the image URL array; each page is its own inflated layout and serves as its own
	 * key, which isViewFromObject checks by identity.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		final ShopSalesDetailActivity activity = ShopSalesDetailActivity.this;

		private LayoutInflater inflater;
		private String[] images;

		PhotoPagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The click listener gets this adapter and the page position; the progress listener
			// gets this page's spinner.
			imageLayout.setOnClickListener(new ShopSalesDetailImageClickListener(this, position));
			
			imageLoader.displayImage(images[position], imageView, imageOptions, new ShopSalesDetailImageProgressListener(this, spinner));

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}


	PullToRefreshScrollView scrollView;
	/**
	 * Needs both setContentView and setFeatureInt to have run, since it finds views in the content
	 * and in the custom title layouts; the content and bottom bar start hidden until updateView
	 * shows them.
	 */
	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_map_color);

		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back.setOnClickListener(this);
		
		TextView navTitle = (TextView) findViewById(R.id.nav_title_title_text);
		navTitle.setText("促销详情");
		
		if (showShopButton) {
			Button btn = (Button) findViewById(R.id.nav_title_btn_right);
			btn.setVisibility(View.VISIBLE);
			btn.setText("店铺");
			btn.setOnClickListener(this);
		}
		
		LinearLayout moduleLayout = (LinearLayout) findViewById(R.id.welfare_detail_module_shop_linearlayout_main);
		if (showShopButton) {
			moduleLayout.setVisibility(View.VISIBLE);
			moduleLayout.setOnClickListener(this);
			
			moduleTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_module_title);
			moduleImage = (ImageView) findViewById(R.id.welfare_detail_module_shop_iv_pic);
			vipText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_vip);
			shopTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_title);
			shopSubTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_sub_title);
			telIcon = (ImageView) findViewById(R.id.welfare_detail_module_shop_iv_tel);
			telIcon.setOnClickListener(this);
		} else {
			moduleLayout.setVisibility(View.GONE);
		}
		
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		noNetLayout.setVisibility(View.GONE);
		noNetLayout.setOnClickListener(new ShopSalesDetailToggleListener(this));
		
		mainLayout = (LinearLayout) findViewById(R.id.shop_sales_detail_linearlayout_main);
		mainLayout.setVisibility(View.GONE);
		bottomBar = (RelativeLayout) findViewById(R.id.shop_sales_detail_relativelayout_bottom_bar);
		bottomBar.setVisibility(View.GONE);
		
		ImageButton favorite = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_favorite);
		ImageButton support = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_support);
		ImageButton tel = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_tel);
		ImageButton comment = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_comment);
		ImageButton share = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_share);
		
		// Favorite, support and comment are hidden on this screen; only phone and share respond.
		favorite.setVisibility(View.GONE);
		support.setVisibility(View.GONE);
		tel.setOnClickListener(this);
		comment.setVisibility(View.GONE);
		share.setOnClickListener(this);
		
		
		scrollView = (PullToRefreshScrollView)findViewById(R.id.shop_sales_detail_pulltorefresh_scrollview);
		scrollView.setOnRefreshListener(new ShopSalesDetailRefreshListener(this));

		photoHeader = (RelativeLayout) findViewById(R.id.shop_sales_detail_photo_header);
        // The header height comes from ScreenUtil.getPhotoHeight, so the photo area has a fixed
        // size before any image loads.
        ViewGroup.LayoutParams params = photoHeader.getLayoutParams();
        params.height = ScreenUtil.getPhotoHeight();
        photoHeader.setLayoutParams(params);
        
		photoPager = (ViewPager) findViewById(R.id.shop_sales_detail_viewpager_photo);
		photoPager.setOnPageChangeListener(new ShopSalesDetailPageChangeListener(this));
		photoIndexText = (TextView) findViewById(R.id.shop_sales_detail_tv_photo_index);
		
		titleText = (TextView) findViewById(R.id.shop_sales_detail_tv_title);
		timeText = (TextView) findViewById(R.id.shop_sales_detail_tv_time);
		contentText = (TextView) findViewById(R.id.shop_sales_detail_tv_content);
	}

	/**
	 * For example, curPageIndex 2 with 5 images shows "3/5"; the label is hidden when there is no
	 * detail or no image.
	 */
	final void updatePhotoIndex() {
		if (salesDetail != null && 
				salesDetail.getImages() != null && 
				salesDetail.getImages().length > 0) {
			photoIndexText.setVisibility(View.VISIBLE);
			photoIndexText.setText((curPageIndex + 1) + "/" + salesDetail.getImages().length);	
		} else {
			photoIndexText.setVisibility(View.GONE);
		}
	}

}
