/*
 * Shows the shop home screen: a custom title bar with home and search buttons, a grid of side
 * menus, and a banner pager whose pages come from the side banners in HomeConfig. onCreate builds
 * the title bar, grid and an empty banner pager, registers a receiver for banner-click broadcasts
 * and schedules the auto-scroll task once. onResume refreshes the grid and rebuilds the banner
 * pages. A click broadcast carries a banner index that openBannerItem maps back to the same
 * side-banner list to choose a detail screen. When opened from a notification, finishing the
 * screen reopens MainActivity.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.BannerPagerAdapter;
import app.list.MenuGridAdapter;
import app.model.HomeConfig;
import app.model.MenuItem;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import com.lanlaren.huairen.view.PageControl;
import com.lanlaren.huairen.view.WCAppHomeGridView;

import java.util.ArrayList;

public class ShopHomeActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout bannerHeaderLayout;
	ViewPager bannerViewPager;
	PageControl pageControl;
	ArrayList<View> bannerViews;
	private BannerPagerAdapter bannerAdapter;
	
	private WCAppHomeGridView menuGridView;
	
	private BannerClickReceiver clickReceiver;
	
	public final String TAG = "ShopHomeActivity";
	private boolean fromNotification = false;
	
	MenuGridAdapter menuAdapter = null;
	
	/**
	 * Delay in milliseconds (5000 ms = 5 s) before autoScrollTask first runs; onCreate posts it on
	 * handler.
	 */
	int autoScrollDelay = 5000;
	Handler handler = new Handler();
	private Runnable autoScrollTask = new ShopHomeAutoScrollTask(this);
	
	private void initBanner(){
		bannerHeaderLayout = (RelativeLayout)findViewById(R.id.shop_home_banner_header_relativelayout);
		int screenWidth = ScreenUtil.getScreenWidth();
		ViewGroup.LayoutParams headerLayoutParam = bannerHeaderLayout.getLayoutParams();
		headerLayoutParam.width = screenWidth;
		// The banner header is sized to 47% of the screen width; multiplying before dividing keeps
		// integer precision, e.g. width 1080 gives 1080*47/100 = 507.
		headerLayoutParam.height = screenWidth * 47/100;
		
		bannerHeaderLayout.setLayoutParams(headerLayoutParam);
		
		pageControl = (PageControl)findViewById(R.id.main_banner_pagecontrol); 
		bannerViewPager = (ViewPager)findViewById(R.id.main_banner_view_pager);
		
		bannerViews = new ArrayList<View>();
		// The adapter is built over the same bannerViews list that rebuildBannerPages fills later.
		// The action string must equal the one in onCreate's IntentFilter and the check in
		// BannerClickReceiver, or clicks are never handled.
		bannerAdapter = new BannerPagerAdapter(bannerViews, "kBroadcast_BannerShopHomeClicked");
		bannerAdapter.setPageViews(bannerViews);
		bannerViewPager.setAdapter(bannerAdapter);
		bannerViewPager.setOnPageChangeListener(new ShopHomePageChangeListener(this));
	}
	
	private void openBannerItem(int position){
		// Indexes the same side-banner list that sized the pages, so a page position maps to its
		// banner. The receiver passes -1 when the extra is missing, and this check drops it along
		// with any stale index after the list shrinks.
		if(position >= 0 && position < HomeConfig.getInstance().getSideBanners().size()){
			MenuItem menuItem = HomeConfig.getInstance().getSideBanners().get(position);
			int type = menuItem.getTypeId();
			int subId = menuItem.getKind();
			
			AppHelper.trackEvent(ShopHomeActivity.this, "HomeBanner");
			
			// The banner's type id picks the target screen and its kind is passed as that screen's
			// id. Types 2, 3, 4, 6, 8 and 9 open only when the id is positive; type 1 and type 7
			// ignore it; any other type does nothing.
			switch (type) {
			case 3:
				if(subId > 0){
					Intent intent = new Intent(ShopHomeActivity.this, ShopItemDetailActivity.class);
					intent.putExtra("showNaviRightShop", true);
					intent.putExtra("isOwner", false);
					intent.putExtra("shopUserId", 0);
					intent.putExtra("shopId", 0);
					intent.putExtra("itemId", subId);
					startActivity(intent);
				}
				break;
			case 4:
				if(subId > 0){
					Intent intent = new Intent(ShopHomeActivity.this, ShopSalesDetailActivity.class);
					intent.putExtra("showNaviRightShop", true);
					intent.putExtra("shopId", subId);
					startActivity(intent);
				}
				break;
	        case 8:
	            if(subId > 0){
	                Intent intent = new Intent(this, WelfareDetailActivity.class);
	                // Types 8 and 9 open the same welfare screen and differ only in welfareKind, 1
	                // or 2.
	                intent.putExtra("welfareKind", 1);
	                intent.putExtra("welfareId", subId);
	                intent.putExtra("showNaviRightShop", true);
	                startActivity(intent);
	            }
	            break;
	        case 9:
	            if(subId > 0){
	                Intent intent = new Intent(this, WelfareDetailActivity.class);
	                intent.putExtra("welfareKind", 2);
	                intent.putExtra("welfareId", subId);
	                intent.putExtra("showNaviRightShop", true);
	                startActivity(intent);
	            }
	            break;
				
			case 2:
				if(subId > 0){
					Intent intent = new Intent(ShopHomeActivity.this, ShopDetailActivity.class);
					intent.putExtra("shopId", subId);
					startActivity(intent);
				}
				break;
				
			case 1:
				Intent intent = new Intent(ShopHomeActivity.this, ContactUsActivity.class);
				intent.putExtra("isSetToTop", false);
				startActivity(intent);
				break;
				
			case 6:
				if(subId > 0){
					Intent pwIntent = new Intent(ShopHomeActivity.this, PictureWordDetailActivity.class);
					pwIntent.putExtra("pictureWordId", subId);
					startActivity(pwIntent);
				}
				break;
				
			case 7:
				Intent webUrlIntent = new Intent(ShopHomeActivity.this, WCWebViewActivity.class);
				webUrlIntent.putExtra("webUrlString", menuItem.getWebUrl());
				// Uses the banner title when it is non-null and non-empty, else a fixed default
				// title.
				String webTitle = (menuItem.getTitle() != null && menuItem.getTitle().length() > 0) ? menuItem.getTitle() : "在怀仁";
				webUrlIntent.putExtra("webTitle", webTitle);
				startActivity(webUrlIntent);
				break;
				
			default:
				break;
			}
		}
	}
	
	
	//初始化导航栏
	private void initNavigation(Bundle bundle){
		RelativeLayout naviBk = (RelativeLayout)findViewById(R.id.nav_title_rl);
		naviBk.setBackgroundResource(R.color.theme_shop_home_color);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setImageResource(R.drawable.navi_btn_home);
		backBtn.setOnClickListener(new ShopHomeBackListener(this));
		
		TextView naviTitleView = (TextView)findViewById(R.id.nav_title_title_text);
		naviTitleView.setText("逛逛街");
		
		Button rightBtn = (Button)findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("搜索");
		rightBtn.setOnClickListener(this);
		
		//构造菜单
		menuGridView = (WCAppHomeGridView)findViewById(R.id.shop_home_gridview_menu);
		// The grid adapter holds the side-menu list from HomeConfig; updateBannerVisibility
		// notifies it on each resume.
		menuAdapter = new MenuGridAdapter(this, HomeConfig.getInstance().getSideMenus());
		menuGridView.setAdapter(menuAdapter);
		menuGridView.setOnItemClickListener(new ShopHomeCategoryClickListener(this));
		// A color of 0x0000 has alpha 0, so pressed grid items show no highlight.
		menuGridView.setSelector(new ColorDrawable(0x0000)); //not color 
	}
	
	/**
	 * Runs from onResume, after onCreate has created menuAdapter and bannerHeaderLayout. With no
	 * side banners the header is hidden and the pages are left as they are.
	 */
	private void updateBannerVisibility(){
		menuAdapter.notifyDataSetChanged();
		
		//banner
		if(HomeConfig.getInstance().hasSideBanners()){
			bannerHeaderLayout.setVisibility(View.VISIBLE);
			rebuildBannerPages();
		}
		else{
			bannerHeaderLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces every banner page with one freshly inflated banner_item per side banner, so the
	 * page count always matches the list size openBannerItem indexes into.
	 */
	private void rebuildBannerPages(){      
		LayoutInflater inflater = LayoutInflater.from(this);
		
		if(HomeConfig.getInstance().hasSideBanners())
        {
			int lstSize = HomeConfig.getInstance().getSideBanners().size();
			
			boolean isUpdate = false;
            // A non-empty list means pages were built on an earlier resume; only the first build
            // jumps to page 0.
            if(bannerViews.size() > 0)
                isUpdate = true;
			
			//delete all pages
			bannerViews.clear();

			//add pages
			for (int i = 0; i < lstSize; i++) {
				View bannerItem = inflater.inflate(R.layout.banner_item, null);
				
				bannerViews.add(bannerItem);
			}
			
			// The page indicator is reset to the first dot on every rebuild, even when the pager
			// keeps its current item.
			pageControl.setPageCount(lstSize);
			pageControl.setCurrentPage(0);
			
			//仅在初始化时，选择第一页
			if(!isUpdate){
				bannerAdapter.notifyDataSetChanged();
				bannerViewPager.setCurrentItem(0);
			}
        }
        // Runs even when there are no banners, so the adapter always sees the current list.
        bannerAdapter.notifyDataSetChanged();
    }
	
	@Override
	public void finish() {
		// When launched from a notification there may be no main screen beneath; MainActivity is
		// started with CLEAR_TOP before finishing so the user lands there.
		if(fromNotification){
			Logger.write(TAG, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(ShopHomeActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back goes through finish so the notification redirect also applies.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored.
		if (FastClickUtils.isFastClick())
			return;
		
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
		{
			finish();
		}
		break;
		case R.id.nav_title_btn_right:
		{
			// Search needs a signed-in user; otherwise only the login prompt is shown.
			if(!UserSession.getInstance().isLoggedIn()){
				AppHelper.showLoginRequiredDialog(this);
				return;
			}
			EditText editText = new EditText(this);
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setHint("不用出门，玩转怀仁");
			// The search listener receives the EditText so it can act on the entered text when the
			// positive button is pressed.
			new AlertDialog.Builder(ShopHomeActivity.this)
			.setTitle("请输入店铺名称").setView(editText).setPositiveButton("搜索", new ShopHomeSearchListener(this,editText))
			.setNegativeButton("取消", null).show();
			
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// Missing extras leave fromNotification false, so finish behaves normally.
				fromNotification = bundle.getBoolean("fromNotificationClicked", false);
			}
			
		}
		
		initNavigation(savedInstanceState);
		
		// initNavigation must run first to create menuAdapter, and both must finish before
		// onResume calls updateBannerVisibility.
		initBanner();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_BannerShopHomeClicked");
		clickReceiver = new BannerClickReceiver();
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(clickReceiver, filter);
		
		// Posted once here; autoScrollTask starts running after autoScrollDelay.
		handler.postDelayed(autoScrollTask, autoScrollDelay);
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(clickReceiver);
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "店铺主页");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AppHelper.trackPageStart(this, "店铺主页");
		
		// Rebuilding on every resume picks up banner and menu changes made while the screen was in
		// the background.
		updateBannerVisibility();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	/**
	 * Turns the adapter's click broadcast into a call to openBannerItem with the clicked page
	 * index.
	 */
	private class BannerClickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals("kBroadcast_BannerShopHomeClicked")){
				// -1 is rejected by openBannerItem's bounds check.
				int position = intent.getIntExtra("bannerIndex", -1);
				openBannerItem(position);
			}
		}
	}
	
}
