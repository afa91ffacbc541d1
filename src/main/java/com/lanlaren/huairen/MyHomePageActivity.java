/*
 * Shows one user's profile page, chosen by the userId extra, and lets the signed-in viewer follow,
 * unfollow, blacklist or chat with that user. onCreate wires the views and starts LoadUserTask,
 * which posts user/viewApi off the main thread, stores the parsed User2 in the user field and
 * calls refreshUi. refreshUi passes that one object to the bind methods that fill each section.
 * Follow and blacklist changes go through HttpConnectionService, which is bound on the first
 * onResume, and their callbacks update user in place. A login broadcast copies session profile
 * values into user and rebinds the page.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.model.AreaCache;
import app.model.CacheItem;
import app.model.Shop;
import app.model.User2;
import app.model.UserCache;
import app.model.UserParser;
import app.model.UserSession;
import app.util.AppConfig2;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.ScreenUtil;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so every view that initViews registers with this goes to
 * the single onClick switch keyed by view id.
 */
public class MyHomePageActivity extends Activity implements View.OnClickListener {
	
	public final String TAG = "MyHomePageActivity";
    
    /**
     * True only from onCreate until the first onResume, which binds the HTTP service once and then
     * clears it; later resumes leave the binding alone.
     */
    private boolean needReload = false;
	
	/**
	 * Holds the connection from the latest bindHttpService call. onServiceDisconnected nulls it,
	 * and onDestroy unbinds only while it is non-null.
	 */
	private HttpServiceConnection serviceConnection;
    
    /**
     * Null until onServiceConnected delivers the binder. follow, unfollow, addToBlacklist and
     * removeFromBlacklist send their request only when it is set; otherwise they start a new bind
     * and send nothing.
     */
    private HttpConnectionService connectionService;
	
	/**
	 * Registered in onCreate for the login broadcast and unregistered in onDestroy.
	 */
	private LoginUserReceiver loginUserReceiver;
	
	/**
	 * Id of the user whose page this is, taken from the userId extra; it stays 0 when the extra or
	 * the whole extras bundle is missing. isSelf, LoadUserTask, the chat click and the list pages
	 * opened from onClick use this value rather than user.getId().
	 */
	private int userId;
	/**
	 * Starts as the username extra and is replaced by the loaded username when that is non-empty.
	 * onCreate shows it as the title before loading, and the chat click uses it as the
	 * conversation title.
	 */
	private String username;
	/**
	 * Only the values 1 and 3 change behaviour here: with 1, openShop may finish instead of
	 * opening a shop, and with 3 the chat click finishes instead of starting a chat.
	 */
	private int fromType;
	/**
	 * Compared with a shop's id in openShop when fromType is 1; a match closes this page rather
	 * than opening that shop.
	 */
	private int fromObjectId;
	
	/**
	 * imageLoader, visitorImageLoader and shopImageLoader all hold the same
	 * ImageLoader.getInstance() singleton; only the DisplayImageOptions passed with each call
	 * differ.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate: the round avatar icon stands in while loading, for an empty URI and on
	 * failure, and the image is drawn with 40dp rounded corners.
	 */
	private DisplayImageOptions avatarOptions;
	
	/**
	 * Unlike the other two option sets, no loading, empty-URI or failure image is configured;
	 * corners are rounded at 20dp.
	 */
	private DisplayImageOptions visitorAvatarOptions;
	/**
	 * Shows default_pic70 while loading, for an empty URI and on failure, with 3dp rounded
	 * corners.
	 */
	private DisplayImageOptions shopPicOptions;
	
	private ProgressBar progressBar;
	private RelativeLayout noNetLayout;
	private LinearLayout visitorUsersLayout;
	private TextView visitorsNoneTipView;
	private TextView titleView;
	private Button rightButton;
	private ScrollView mainScrollView;
	private TextView viewCountView;
	/**
	 * A tap opens the avatar full screen. bindHeader sets its tag to the avatar URL being loaded,
	 * or to an empty string when the default icon is shown.
	 */
	ImageView avatarView;
	private ImageView sexView;
	private TextView levelView;
	private TextView locationView;
	private TextView tagsView;
	
	private LinearLayout commonTagsLayout;
	private TextView followButton;
	private TextView chatButton;
	private TextView commonTagsView;
	
	private LinearLayout visitorsLayout;
	/**
	 * The layout has eight visitor slots. Index i of these four arrays refers to the same slot;
	 * initViews fills the arrays and bindVisitor shows a slot.
	 */
	private RelativeLayout[] visitorItemLayouts = new RelativeLayout[8];
    private ImageView[] visitorAvatars = new ImageView[8];
    private ImageView[] visitorSexIcons = new ImageView[8];
    private TextView[] visitorNames = new TextView[8];
    private ImageLoader visitorImageLoader = ImageLoader.getInstance();
    
    private TextView followingCountView;
    private TextView followedCountView;
    private TextView forumCountView;
    private TextView clubCountView;
    private TextView eventCreateCountView;
    private TextView eventJoinCountView;
    
    private LinearLayout shopSectionLayout;
    private TextView shopSectionTitleView;
    private ImageLoader shopImageLoader = ImageLoader.getInstance();
    
    /**
     * Three shop slots. Index i across shopLayouts, shopPics, shopVipTags, shopTitles and
     * shopSubtitles is one slot, and openShop(i) opens the user's i-th shop.
     */
    private LinearLayout[] shopLayouts = new LinearLayout[3];
    ImageView[] shopPics = new ImageView[3];
    private TextView[] shopVipTags = new TextView[3];
    private TextView[] shopTitles = new TextView[3];
    private TextView[] shopSubtitles = new TextView[3];
    
    
    private TextView carpoolTitleView;
    private TextView carpoolSubtitleView;
    private TextView usedGoodsTitleView;
    private TextView usedGoodsSubtitleView;
    private TextView jobTitleView;
    private TextView jobSubtitleView;
    private TextView houseTitleView;
    private TextView houseSubtitleView;
    private TextView yellowPageTitleView;
    private TextView yellowPageSubtitleView;
    

	
    
    /**
     * Most recently started load. loadUser and finish cancel it, so an outstanding response does
     * not reach refreshUi.
     */
    private LoadUserTask loadUserTask;
    /**
     * Only one progress dialog is tracked at a time. Every request method dismisses the previous
     * dialog before creating its own, and the success callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Null until the first successful load. Each later successful load replaces it, and the
     * follow, blacklist and login-broadcast handlers change it in place. A failed reload keeps the
     * previous value. The bind methods check it for null before they use it.
     */
    User2 user;
	
	/**
	 * Each call creates a new HttpServiceConnection and overwrites serviceConnection.
	 * BIND_AUTO_CREATE starts the service if it is not already running.
	 */
	private void bindHttpService() {
        // 绑定 HTTP service
        Intent i = new Intent(this, HttpConnectionService.class);
        serviceConnection = new HttpServiceConnection();
        bindService(i, serviceConnection, BIND_AUTO_CREATE);
    }
    
    /**
     * Only the connected callback sets connectionService. A request made before that callback
     * fires takes its caller's rebind branch.
     */
    public class HttpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // 连接成功，进行service对象实例化
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) arg1;
            // The cast requires the binder to be the service's HttpConnectionService.LocalBinder,
            // as returned for an in-process bind.
            connectionService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // 断开，把service对象释放
            serviceConnection = null;
        }
    }
    
	
	/**
	 * Only one progress dialog is tracked: an earlier one is dismissed before this one is shown.
	 * The dialog cannot be cancelled and is dismissed in FollowCreateCallback. When the service is
	 * not bound yet, this call dismisses the dialog, only starts the bind and no request is sent.
	 */
	private void follow(int userId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "正在关注...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        //
        Bundle params = new Bundle();
        // The server receives the target user under the key id. All four follow and blacklist
        // requests use this same key.
        params.putInt("id", userId);
        //
        if (connectionService != null) {
            connectionService.startRequest("follow/createApi", HttpUtils.HttpMethod.POST, params, new FollowCreateCallback());
        } 
        else {
            progressDialog.dismiss();
            WCApplication.showToast("请重试");
            bindHttpService();
        }
    }
	
	/**
	 * Handles the follow/createApi reply. A state of 0 means success, and data carries the new
	 * followKind and followed values. These are written into user before the follow button is
	 * restyled. Any other state, a null parse result or a JSON error only shows a retry toast.
	 */
	private class FollowCreateCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String result) {
            // Dismissed first, so the dialog closes whether or not the response parses.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                // parseResponse gets the activity as its context and may return null, which the
                // next check treats as a failure.
                JSONObject jsonObject = JsonUtils.parseResponse(MyHomePageActivity.this, result);
                if (jsonObject != null && !jsonObject.isNull("state") && jsonObject.getInt("state") == 0) {
                    JSONObject obj = jsonObject.getJSONObject("data");
                    // Both values come from the server rather than being worked out locally, so
                    // followKind can come back as 2 (mutual) instead of 1.
                    user.setFollowKind(obj.getInt("followKind"));
                    user.setFollowed(obj.getInt("followed"));
                    
                    bindFollowState();
                } 
                else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
        }
    }
	
	
	
    /**
     * index must be 0 to 2 because each slot array has three entries; a null shop hides the slot.
     * The picture view's tag records the logo URL it was asked to load, or an empty string when
     * the default picture is set. HomePageImageLoadListener receives the slot index.
     */
    private void bindShopItem(int index, Shop shop) {
    	if (shop == null) {
            shopLayouts[index].setVisibility(View.GONE);
    	}
        else {
        	shopLayouts[index].setVisibility(View.VISIBLE);
        	// A vip value of 1 or more shows the VIP tag; 0 or a negative value hides it.
        	shopVipTags[index].setVisibility((shop.getVip() >= 1) ? View.VISIBLE : View.GONE);
        	shopTitles[index].setText(shop.getName());
        	shopSubtitles[index].setText(shop.getBrief());
        	
        	if (shop != null  &&  shop.getLogo() != null  && shop.getLogo().length() > 0) {
        		shopPics[index].setTag(shop.getLogo());
        		shopImageLoader.displayImage(shop.getLogo(), shopPics[index], shopPicOptions, new HomePageImageLoadListener(this, index));
        	}
        	else {
        		shopPics[index].setTag("");
        		shopPics[index].setImageResource(R.drawable.default_pic70);
        	}
        }
        
    }
    
    
    /**
     * Requires login. The menu always has exactly one item: 我的黑名单 on one's own page, otherwise
     * 移出黑名单 when isInMyBlacklist is above 0 and 拉入黑名单 when it is not.
     * MyHomePageActionDialogListener handles the tap.
     */
    private void showBlacklistMenu() {
    	if (!UserSession.getInstance().isLoggedIn()) {
            AppHelper.showLoginRequiredDialog(MyHomePageActivity.this);
        }
        else {
        	{
        		
        		String[] items = null;
        		
        		if (isSelf()) {
        			String[] _items = {"我的黑名单"};
        			items = _items;
        		}
        		else {
        			// The blacklist callbacks keep this value current (1 after adding, 0 after
        			// removing), so reopening the menu offers the opposite action.
        			if (user.getIsInMyBlacklist() > 0) {
        				String[] _items = {"移出黑名单"};
        				items = _items;
        			}
        			else {
        				String[] _items = {"拉入黑名单"};
        				items = _items;
        			}
        		}
        		
        		new AlertDialog.Builder(this)
                .setItems(items, new MyHomePageActionDialogListener(MyHomePageActivity.this))
                .setNegativeButton("取消", null)
                .show();
        	}
        }

    }

    /**
     * Follows the same steps as follow but posts follow/deleteApi. It is not private, so other
     * classes in this package can call it. When the service is unbound it only starts the bind and
     * sends nothing.
     */
    final void unfollow(int userId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "取消关注...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        //
        Bundle params = new Bundle();
        params.putInt("id", userId);
        //
        if (connectionService != null) {
            connectionService.startRequest("follow/deleteApi", HttpUtils.HttpMethod.POST, params, new FollowDeleteCallback());
        } 
        else {
            bindHttpService();
        }
    }
    
    /**
     * Handles the follow/deleteApi reply the same way as FollowCreateCallback. On state 0 the
     * server's followKind and followed replace the local values; a followKind of 0 falls into the
     * default case of bindFollowState and shows the plain follow button again.
     */
    private class FollowDeleteCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonObject = JsonUtils.parseResponse(MyHomePageActivity.this, result);
                if (jsonObject != null && !jsonObject.isNull("state") && jsonObject.getInt("state") == 0) {
                    JSONObject obj = jsonObject.getJSONObject("data");
                    user.setFollowKind(obj.getInt("followKind"));
                    user.setFollowed(obj.getInt("followed"));
                    
                    bindFollowState();
                    
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
        }
    }
    
    /**
     * Opens the viewer's own blacklist screen without extras.
     */
    final void openBlacklist() {
    	Intent i = new Intent();
		i.setClass(MyHomePageActivity.this, MyBlacklistActivity.class);
		startActivity(i);
    }
    
    /**
     * Posts blacklist/createApi for the given id behind a non-cancellable dialog. As in unfollow,
     * an unbound service only triggers a bind.
     */
    private void addToBlacklist(int userId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        //
        Bundle params = new Bundle();
        params.putInt("id", userId);
        //
        if (connectionService != null) {
            connectionService.startRequest("blacklist/createApi", HttpUtils.HttpMethod.POST, params, new BlacklistCreateCallback());
        } 
        else {
            bindHttpService();
        }
    }
    
    /**
     * On state 0 only the local flag is set to 1 and the page is not rebound; in this class only
     * showBlacklistMenu reads the flag.
     */
    private class BlacklistCreateCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonObject = JsonUtils.parseResponse(MyHomePageActivity.this, result);
                if (jsonObject != null && !jsonObject.isNull("state") && jsonObject.getInt("state") == 0) {
                	user.setIsInMyBlacklist(1);
                    
                    WCApplication.showToast("已拉黑");
                    
                } 
                else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
        }
    }
    
    /**
     * Compares the userId field, not the loaded user's id, with the signed-in session user, so it
     * gives an answer before the profile has loaded.
     */
    final boolean isSelf() {
    	if (UserSession.getInstance().isUser(userId)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Passes the page's userId field to removeFromBlacklist.
     */
    final void removeSelfFromBlacklist() {
    	removeFromBlacklist(userId);
    }
    
    /**
     * Posts blacklist/deleteApi behind a non-cancellable dialog that BlacklistDeleteCallback
     * dismisses.
     */
    private void removeFromBlacklist(int userId) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogUtils.createProgressDialogWithMessage(this, "移出中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        //
        Bundle params = new Bundle();
        params.putInt("id", userId);
        //
        if (connectionService != null) {
            connectionService.startRequest("blacklist/deleteApi", HttpUtils.HttpMethod.POST, params, new BlacklistDeleteCallback());
        } 
        else {
            bindHttpService();
        }
    }
    
    /**
     * On state 0 sets isInMyBlacklist to 0, so the menu next offers 拉入黑名单.
     */
    private class BlacklistDeleteCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            try {
                JSONObject jsonObject = JsonUtils.parseResponse(MyHomePageActivity.this, result);
                if (jsonObject != null && !jsonObject.isNull("state") && jsonObject.getInt("state") == 0) {
                	user.setIsInMyBlacklist(0);
                    
                    WCApplication.showToast("移出成功");
                    
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            	WCApplication.showToast("请重试");
            }
        }
    }
    
    /**
     * Passes the page's userId field to addToBlacklist.
     */
    final void addSelfToBlacklist() {
    	addToBlacklist(userId);
    }
    
    /**
     * cateId goes out as the dealKind extra: onClick passes 5 for carpool, 1 for used goods, 3 for
     * jobs and 2 for housing. The page's userId goes along as well.
     */
    private void openDealList(int cateId) {
    	Intent i = new Intent(MyHomePageActivity.this, DealMyListActivity.class);
    	i.putExtra("dealKind", cateId);
    	i.putExtra("userId", userId);
		startActivity(i);
    }
	
	/**
	 * Runs after onCreate has set both the content view and the custom title layout, because it
	 * looks up views from both. It hides the sections that refreshUi and the bind methods reveal
	 * once data arrives.
	 */
	private void initViews() {
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		rl.setBackgroundResource(R.color.theme_main_navi_color);
		
		ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.nav_title_title_text);
		
		rightButton = (Button) findViewById(R.id.nav_title_btn_right);
		rightButton.setText("更多");
		// Hidden until refreshUi decides whether the signed-in viewer may use the blacklist menu.
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(this);
		
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		// Hidden until a load finishes without any user to show.
		noNetLayout.setVisibility(View.GONE);
		noNetLayout.setOnClickListener(new HomePageClickListener(MyHomePageActivity.this));
		
		progressBar = (ProgressBar) findViewById(R.id.my_home_page_progressbar);
		mainScrollView = (ScrollView) findViewById(R.id.my_home_page_main_scrollview);
		// The content stays hidden until refreshUi has a user to bind, so no unbound views show
		// while loading.
		mainScrollView.setVisibility(View.GONE);
		
		viewCountView = (TextView) findViewById(R.id.my_home_page_section_header_textview_viewcount);
		avatarView = (ImageView) findViewById(R.id.my_home_page_section_header_iv_avatar);
		avatarView.setOnClickListener(this);
		
		sexView = (ImageView) findViewById(R.id.my_home_page_section_header_imageview_user_sex);
		levelView = (TextView) findViewById(R.id.user_level_view_textview_level);
		locationView = (TextView) findViewById(R.id.my_home_page_section_header_textview_location);
		tagsView = (TextView) findViewById(R.id.my_home_page_section_header_textview_tags);
		
        // common tags, chat, follow
		commonTagsLayout = (LinearLayout) findViewById(R.id.my_home_page_section_common_tags_linearlayout_main);
		// bindFollowState shows this only on someone else's page.
		commonTagsLayout.setVisibility(View.GONE);
		followButton = (TextView) findViewById(R.id.my_home_page_section_common_tags_textview_follow);
		followButton.setOnClickListener(this);
		chatButton = (TextView) findViewById(R.id.my_home_page_section_common_tags_textview_chat);
		chatButton.setOnClickListener(this);
		commonTagsView = (TextView) findViewById(R.id.my_home_page_section_common_tags_textview_commontags);
		
		
		visitorsLayout = (LinearLayout) findViewById(R.id.my_home_page_section_lately_visitors_linearlayout_main);
		// bindVisitors shows this only on one's own page.
		visitorsLayout.setVisibility(View.GONE);
		
		
		TextView editInfoButton = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_textview_edit_personal_info);
		editInfoButton.setOnClickListener(this);
		
		
		//visitor users layout
		visitorUsersLayout = (LinearLayout) findViewById(R.id.my_home_page_section_header_visitorusers_linearlayout_main);
		visitorUsersLayout.setOnClickListener(this);
		visitorsNoneTipView = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_textview_none_tip);
		
		//visitor layouts, views
		visitorItemLayouts[0] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_1_relativelayout);
		visitorItemLayouts[1] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_2_relativelayout);
		visitorItemLayouts[2] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_3_relativelayout);
		visitorItemLayouts[3] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_4_relativelayout);
		visitorItemLayouts[4] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_5_relativelayout);
		visitorItemLayouts[5] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_6_relativelayout);
		visitorItemLayouts[6] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_7_relativelayout);
		visitorItemLayouts[7] = (RelativeLayout) findViewById(R.id.my_home_page_section_header_visitorusers_user_8_relativelayout);
		
		// avatar
		visitorAvatars[0] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_1_imageview_avatar);
		visitorAvatars[1] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_2_imageview_avatar);
		visitorAvatars[2] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_3_imageview_avatar);
		visitorAvatars[3] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_4_imageview_avatar);
		visitorAvatars[4] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_5_imageview_avatar);
		visitorAvatars[5] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_6_imageview_avatar);
		visitorAvatars[6] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_7_imageview_avatar);
		visitorAvatars[7] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_8_imageview_avatar);
		
		// sex
		visitorSexIcons[0] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_1_imageview_user_sex);
		visitorSexIcons[1] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_2_imageview_user_sex);
		visitorSexIcons[2] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_3_imageview_user_sex);
		visitorSexIcons[3] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_4_imageview_user_sex);
		visitorSexIcons[4] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_5_imageview_user_sex);
		visitorSexIcons[5] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_6_imageview_user_sex);
		visitorSexIcons[6] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_7_imageview_user_sex);
		visitorSexIcons[7] = (ImageView) findViewById(R.id.my_home_page_section_header_visitorusers_user_8_imageview_user_sex);
		
		// names
		visitorNames[0] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_1_textview_username);
		visitorNames[1] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_2_textview_username);
		visitorNames[2] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_3_textview_username);
		visitorNames[3] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_4_textview_username);
		visitorNames[4] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_5_textview_username);
		visitorNames[5] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_6_textview_username);
		visitorNames[6] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_7_textview_username);
		visitorNames[7] = (TextView) findViewById(R.id.my_home_page_section_header_visitorusers_user_8_textview_username);
		
		
		
		// follow count, followed count
		LinearLayout llFollowing = (LinearLayout) findViewById(R.id.my_home_page_section_number_linearlayout_following_count);
		llFollowing.setOnClickListener(this);
		LinearLayout llFollowed = (LinearLayout) findViewById(R.id.my_home_page_section_number_linearlayout_followed_count);
		llFollowed.setOnClickListener(this);
		LinearLayout llForum = (LinearLayout) findViewById(R.id.my_home_page_section_number_linearlayout_forum_count);
		llForum.setOnClickListener(this);
		LinearLayout llClub = (LinearLayout) findViewById(R.id.my_home_page_section_number_linearlayout_club_count);
		llClub.setOnClickListener(this);
		LinearLayout llEventCreate = (LinearLayout) findViewById(R.id.my_home_page_section_number_linearlayout_event_create_count);
		llEventCreate.setOnClickListener(this);
		LinearLayout llEventJoin = (LinearLayout) findViewById(R.id.my_home_page_section_number_linearlayout_event_join_count);
		llEventJoin.setOnClickListener(this);
		
		followingCountView = (TextView) findViewById(R.id.my_home_page_section_number_textview_following_count);
		followedCountView = (TextView) findViewById(R.id.my_home_page_section_number_textview_followed_count);
		forumCountView = (TextView) findViewById(R.id.my_home_page_section_number_textview_forum_count);
		clubCountView = (TextView) findViewById(R.id.my_home_page_section_number_textview_club_count);
		eventCreateCountView = (TextView) findViewById(R.id.my_home_page_section_number_textview_event_create_count);
		eventJoinCountView = (TextView) findViewById(R.id.my_home_page_section_number_textview_event_join_count);
		
		//
		// shops
		//
		this.shopSectionLayout = (LinearLayout) findViewById(R.id.my_home_page_section_shop_main_linearlayout);
		this.shopSectionLayout.setVisibility(View.GONE);   // 默认不可见
		this.shopSectionTitleView = (TextView) findViewById(R.id.my_home_page_section_shop_main_textview_title);
		
		this.shopLayouts[0] = (LinearLayout) findViewById(R.id.my_home_page_section_shop_1_main_linearlayout);
		this.shopLayouts[1] = (LinearLayout) findViewById(R.id.my_home_page_section_shop_2_main_linearlayout);
		this.shopLayouts[2] = (LinearLayout) findViewById(R.id.my_home_page_section_shop_3_main_linearlayout);
		this.shopLayouts[0].setOnClickListener(this);
		this.shopLayouts[1].setOnClickListener(this);
		this.shopLayouts[2].setOnClickListener(this);
		
		this.shopPics[0] = (ImageView) findViewById(R.id.my_home_page_section_shop_1_iv_pic);
		this.shopPics[1] = (ImageView) findViewById(R.id.my_home_page_section_shop_2_iv_pic);
        this.shopPics[2] = (ImageView) findViewById(R.id.my_home_page_section_shop_3_iv_pic);
        
        this.shopVipTags[0] = (TextView) findViewById(R.id.my_home_page_section_shop_1_tv_vip);
        this.shopVipTags[1] = (TextView) findViewById(R.id.my_home_page_section_shop_2_tv_vip);
        this.shopVipTags[2] = (TextView) findViewById(R.id.my_home_page_section_shop_3_tv_vip);
        
        this.shopTitles[0] = (TextView) findViewById(R.id.my_home_page_section_shop_1_tv_title);
        this.shopTitles[1] = (TextView) findViewById(R.id.my_home_page_section_shop_2_tv_title);
        this.shopTitles[2] = (TextView) findViewById(R.id.my_home_page_section_shop_3_tv_title);
        
        this.shopSubtitles[0] = (TextView) findViewById(R.id.my_home_page_section_shop_1_tv_sub_title);
        this.shopSubtitles[1] = (TextView) findViewById(R.id.my_home_page_section_shop_2_tv_sub_title);
        this.shopSubtitles[2] = (TextView) findViewById(R.id.my_home_page_section_shop_3_tv_sub_title);
		
		
		//
		// modules
		//
    	//carpool
		LinearLayout carpoolLayout = (LinearLayout) findViewById(R.id.my_home_page_module_deal_carpool_linearlayout);
		carpoolLayout.setOnClickListener(this);
		//usedgoods
		LinearLayout usedGoodsLayout = (LinearLayout) findViewById(R.id.my_home_page_module_deal_usedgoods_linearlayout);
		usedGoodsLayout.setOnClickListener(this);
		//job
		LinearLayout jobLayout = (LinearLayout) findViewById(R.id.my_home_page_module_deal_job_linearlayout);
		jobLayout.setOnClickListener(this);
		//house
		LinearLayout houseLayout = (LinearLayout) findViewById(R.id.my_home_page_module_deal_house_linearlayout);
		houseLayout.setOnClickListener(this);
		//yellowpage
		LinearLayout yellowpageLayout = (LinearLayout) findViewById(R.id.my_home_page_module_yellowpage_linearlayout);
		yellowpageLayout.setOnClickListener(this);
		
		this.carpoolTitleView = (TextView) findViewById(R.id.my_home_page_module_deal_carpool_textview_title);
		this.carpoolSubtitleView = (TextView) findViewById(R.id.my_home_page_module_deal_carpool_textview_subtitle);
		
		this.usedGoodsTitleView = (TextView) findViewById(R.id.my_home_page_module_deal_usedgoods_textview_title);
		this.usedGoodsSubtitleView = (TextView) findViewById(R.id.my_home_page_module_deal_usedgoods_textview_subtitle);
		
		this.jobTitleView = (TextView) findViewById(R.id.my_home_page_module_deal_job_textview_title);
		this.jobSubtitleView = (TextView) findViewById(R.id.my_home_page_module_deal_job_textview_subtitle);
		
		this.houseTitleView = (TextView) findViewById(R.id.my_home_page_module_deal_house_textview_title);
		this.houseSubtitleView = (TextView) findViewById(R.id.my_home_page_module_deal_house_textview_subtitle);
		
		this.yellowPageTitleView = (TextView) findViewById(R.id.my_home_page_module_yellowpage_textview_title);
		this.yellowPageSubtitleView = (TextView) findViewById(R.id.my_home_page_module_yellowpage_textview_subtitle);
	}
	
	/**
	 * Returns without action when there is no user, no shop list, or an index past the end of the
	 * list; this covers a slot tapped before loading finishes. Example: with two shops,
	 * openShop(2) does nothing.
	 */
	private void openShop(int index) {
    	if (this.user == null  ||  this.user.getShops() == null) {
    		return;
    	}
    	if (index < 0  ||  index >= this.user.getShops().size()) {
    		return;
    	}
    	
    	int shopId = this.user.getShops().get(index).getId();
    	
    	// When the page was opened with fromType 1 and fromObjectId equals this shop's id,
    	// finishing goes back to the screen that started this page instead of opening the same
    	// shop again.
    	if (fromType == 1  &&  shopId == fromObjectId) {
    		finish();
    		return;
    	}
    	
    	Intent i = new Intent(this, ShopDetailActivity.class);
		
	    i.putExtra("shopId", shopId);
	    // Passes this page's userId on to ShopDetailActivity.
	    i.putExtra("fromUserHomePage_UserId", userId);
		startActivity(i);
    }
	
	/**
	 * cancel(false) lets a running post finish but keeps its onPostExecute from running, so only
	 * the newest task updates user and the screen.
	 */
	final void loadUser() {
        if (loadUserTask != null) {
            loadUserTask.cancel(false);
        }
        loadUserTask = new LoadUserTask();
        loadUserTask.execute(0);
    }
	
	/**
	 * Called from finish, so a load still in flight does not rebind the views of a closing
	 * activity.
	 */
	private void cancelLoadUser() {
		if (loadUserTask != null) {
            loadUserTask.cancel(false);
        }
	}
	
	/**
	 * The Object argument from execute(0) is ignored; the request reads the userId field.
	 */
	private class LoadUserTask extends AsyncTask<Object, String, String> {

        @Override
        protected String doInBackground(Object... urls) {
        	// Stays empty when the post throws IOException or TimeoutException, and onPostExecute
        	// treats an empty response as a failed load.
        	String response = "";
        	
        	try {
	        	Bundle params = new Bundle();
	            params.putInt("id", userId);
	            
	            response = HttpUtils.doPost("user/viewApi", params);
        	}
        	catch (IOException e) {
	        } catch (TimeoutException e) {
	        }
        	
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            // Runs on the main thread. Every outcome ends in refreshUi. After an empty response, a
            // non-zero state, missing data or a JSON error, user keeps its previous value; on the
            // first load that value is null, so the no-network layout appears.
            try {
            	if (response != null  &&  response.length() > 0) {
                    JSONObject jsonObject = new JSONObject(response);
                    
                    if (jsonObject != null  &&  jsonObject.getInt("state") == 0  &&  !jsonObject.isNull("data")) {
                    	JSONObject jsonData = jsonObject.getJSONObject("data");
                    	user = UserParser.parseUser(jsonData);
                    	
                    	if (user != null  &&  user.getUsername() != null  &&  user.getUsername().length() > 0) {
                    		// Replaces the extra's name, so the title and the chat use the
                    		// server's current username.
                    		username = user.getUsername();
                    	}
                    	
                    	// user cache
                    	CacheItem cacheUser = new CacheItem();
                    	cacheUser.setCode(IdUtils.buildUserId(user.getId()));
                    	cacheUser.setLabel(user.getUsername());
                    	cacheUser.setValue(user.getAvatar());
                    	UserCache.getInstance().putUser(IdUtils.buildUserId(user.getId()), cacheUser);
                    	
                    	
                    	// own page: copy the fresh profile into the session user
                    	if (isSelf()) {
                    		// Only rct, tags, customLocation and visitors are copied; other
                    		// session fields keep their values. refresh runs once, after all four
                    		// have been set.
                    		UserSession.getInstance().getUser().setRct(user.getRct());
                    		UserSession.getInstance().getUser().setTags(user.getTags());
                    		UserSession.getInstance().getUser().setCustomLocation(user.getCustomLocation());
                    		UserSession.getInstance().getUser().setVisitors(user.getVisitors());
                    		UserSession.getInstance().refresh();
                    	}
                    	
                    }
                }
            } catch (JSONException e) {
            }
            
            refreshUi();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        }
    }
	
	/**
	 * The one place that turns user into screen state. The progress bar always hides. A null user
	 * shows the no-network layout; otherwise the content is shown and all six sections are rebound
	 * from user. The right button appears only when the viewer is logged in and blacklistDisable
	 * is 0 or less.
	 */
	private void refreshUi() {
    	progressBar.setVisibility(View.GONE);
    	if (user == null) {
    		noNetLayout.setVisibility(View.VISIBLE);
    		mainScrollView.setVisibility(View.GONE);
    	}
    	else {
    		
    		noNetLayout.setVisibility(View.GONE);
    		mainScrollView.setVisibility(View.VISIBLE);
    		
    		titleView.setText(user.getUsername());
    		
    		if (UserSession.getInstance().isLoggedIn()  &&  user.getBlacklistDisable() <= 0) {
    			rightButton.setVisibility(View.VISIBLE);
    		}
    		else {
    			rightButton.setVisibility(View.GONE);
    		}
    		
    		
    		
    		bindHeader();
            bindFollowState();
    		bindVisitors();
    		
    		bindCounts();
    		
    		bindShops();
    		
    		bindModules();
    	}
    }
	
	/**
	 * Titles begin with 我 on one's own page and TA otherwise, decided by the userId field. Each
	 * subtitle is the count followed by 条; for example, a carpool count of 4 shows 4条.
	 */
	private void bindModules() {
		if (user != null) {
			String posseMode = "";
			
			if (UserSession.getInstance().isUser(userId)) {
				posseMode = "我";
			}
			else {
				posseMode = "TA";
			}
			
			this.carpoolTitleView.setText(posseMode + "发布的拼车");
			this.usedGoodsTitleView.setText(posseMode + "发布的二手闲置");
			this.jobTitleView.setText(posseMode + "发布的工作招聘");
			this.houseTitleView.setText(posseMode + "发布的房屋租售");
			this.yellowPageTitleView.setText(posseMode + "发布的常用电话");
			
			this.carpoolSubtitleView.setText(user.getDealCarpoolCount() + "条");
			this.usedGoodsSubtitleView.setText(user.getDealUsedGoodsCount() + "条");
			this.jobSubtitleView.setText(user.getDealJobCount() + "条");
			this.houseSubtitleView.setText(user.getDealHouseCount() + "条");
			this.yellowPageSubtitleView.setText(user.getYellowPageCount() + "条");
		}
	}
	
	/**
	 * Shows the section only when the user has at least one shop, then binds all three slots and
	 * hides those without a shop. Example: two shops put 2 in the title and hide slot 2; five
	 * shops cap the title count at 3 and show only the first three.
	 */
	private void bindShops() {
		if (user != null) {
			if (user.getShops() != null  &&  user.getShops().size() > 0) {
				this.shopSectionLayout.setVisibility(View.VISIBLE);
				
				int count = Math.min(3, user.getShops().size());
				this.shopSectionTitleView.setText("我的店铺（" + count + "）");
				
				for (int i = 0; i < 3; i++) {
					if (i < user.getShops().size()) {
						bindShopItem(i, user.getShops().get(i));
					}
					else {
						bindShopItem(i, null);
					}
				}
			}
			else {
				this.shopSectionLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Called from refreshUi and again by the follow callbacks after followKind changes; it is
	 * hidden on one's own page. For a logged-in viewer, followKind 1 and 2 pick the followed and
	 * mutual styles and any other value picks the plain follow style. A chatEnable above 0 colours
	 * the chat button, otherwise it is greyed. A logged-out viewer always sees the plain follow
	 * style and a coloured chat button.
	 */
	private void bindFollowState() {
		if (user != null) {
			if (UserSession.getInstance().isUser(user.getId())) {
	    		commonTagsLayout.setVisibility(View.GONE);
	    	}
	    	else {
	    		commonTagsLayout.setVisibility(View.VISIBLE);

	    		if (UserSession.getInstance().isLoggedIn()) {
	    			switch (user.getFollowKind()) {
	    			case 1:
	    				followButton.setText("已关注");
	                    followButton.setBackgroundResource(R.drawable.border_corner2_status_yellowcolor);
	                    followButton.setTextColor(getResources().getColor(R.color.status_yellow_color));
	    				break;
	    			case 2:
	    				followButton.setText("相互关注");
	                    followButton.setBackgroundResource(R.drawable.border_corner2_graycolor);
	                    followButton.setTextColor(getResources().getColor(R.color.wc_light_gray_text_color));
	    				break;
	    			default:
	    				followButton.setText("关注");
	                    followButton.setBackgroundResource(R.drawable.border_corner2_flat_green);
	                    followButton.setTextColor(getResources().getColor(R.color.status_green_color));
	    				break;
	    			}

	    			if (user.getChatEnable() > 0) {
	                    chatButton.setBackgroundResource(R.drawable.border_corner2_chat_forumcolor);
	                    chatButton.setTextColor(getResources().getColor(R.color.theme_forum_color));
	                }
	                else {
	                    chatButton.setBackgroundResource(R.drawable.border_corner2_graycolor);
	                    chatButton.setTextColor(getResources().getColor(R.color.wc_light_gray_text_color));
	                }
	            }
	    		else {
	    			followButton.setText("关注");
                    followButton.setBackgroundResource(R.drawable.border_corner2_flat_green);
                    followButton.setTextColor(getResources().getColor(R.color.status_green_color));
                    
                    chatButton.setBackgroundResource(R.drawable.border_corner2_chat_forumcolor);
                    chatButton.setTextColor(getResources().getColor(R.color.theme_forum_color));
	    		}

	            // A null or empty array hides the line rather than showing only the prefix.
	            if (user.getCommonTags() != null  &&  user.getCommonTags().length > 0) {
	            	commonTagsView.setVisibility(View.VISIBLE);
	            	commonTagsView.setText("（共同爱好）" + IdUtils.joinStrings(user.getCommonTags(), ", "));
	            }
	            else {
	            	commonTagsView.setVisibility(View.GONE);
	            }
	    	}
		}
	}
	
	/**
	 * The club figure adds joined, managed and created clubs: 2 joined, 1 managed and 1 created
	 * shows 4.
	 */
	private void bindCounts() {
		if (user != null) {
			this.followingCountView.setText(user.getFollowing() + "");
			this.followedCountView.setText(user.getFollowed() + "");
			this.forumCountView.setText(user.getForumCount() + "");
			this.clubCountView.setText((user.getJoinedClubCount() + user.getManageClubCount() + user.getCreateClubCount()) + "");
			this.eventCreateCountView.setText(user.getCreateEventCount() + "");
			this.eventJoinCountView.setText(user.getJoinedEventCount() + "");
		}

	}
	
	/**
	 * The avatar view's tag holds the URL being loaded, or an empty string when the default round
	 * icon is set. The location line prefers customLocation. Otherwise it needs both area ids
	 * above 0 to look up the full area name in AreaCache, and it is hidden when neither case
	 * applies.
	 */
	private void bindHeader() {
		if (user != null) {
			// avatar
    		if (user.getAvatar() != null  &&  user.getAvatar().length() > 0) {
	    		avatarView.setTag(user.getAvatar());
	    		imageLoader.displayImage(user.getAvatar(), avatarView, avatarOptions, new HomePageAvatarLoadListener(this));
    		}
    		else {
    			avatarView.setTag("");
    			avatarView.setImageResource(R.drawable.icon_user_avatar40b_cir);
    		}
    		
    		
    		viewCountView.setText(user.getViewCount() + "");
    		// A sex above 0 picks icon_sex_1; 0 or a negative value picks icon_sex_0. bindVisitor
    		// uses the same rule for each visitor.
    		sexView.setImageResource((user.getSex() > 0) ? R.drawable.icon_sex_1 : R.drawable.icon_sex_0);
    		
    		// AppHelper derives both the level text and its background colour from the same score.
    		levelView.setText("Lv." + AppHelper.getLevelForScore(user.getScore()));
    		levelView.setBackgroundResource(AppHelper.getLevelColorRes(user.getScore()));
            
    		if (IdUtils.isNotEmpty(user.getCustomLocation())) {
    			locationView.setVisibility(View.VISIBLE);
    			locationView.setText("地区: " + IdUtils.nullToEmpty(user.getCustomLocation()));
    		}
            else if (user.getAreaParentId() > 0  &&  user.getAreaId() > 0) {
            	locationView.setVisibility(View.VISIBLE);
            	locationView.setText("地区: " + AreaCache.getInstance().getFullNameById(user.getAreaParentId(), user.getAreaId()));
            }
            else {
            	locationView.setVisibility(View.GONE);
            }
    		
    		// tags
    		if (user.getTags() != null  &&  user.getTags().length > 0) {
    			tagsView.setVisibility(View.VISIBLE);
	            tagsView.setText("【爱好】" + IdUtils.joinStrings(user.getTags(), ", "));
    		}
    		else {
    			tagsView.setVisibility(View.GONE);
    		}
		}
	}
	
	/**
	 * Applies only on one's own page. Depending on whether any visitors came back, either the
	 * visitor strip or the none-tip is shown. All eight slots are hidden first, so slots left from
	 * an earlier bind with more visitors do not stay visible.
	 */
	private void bindVisitors() {
		if (user != null) {
    		if (UserSession.getInstance().isUser(user.getId())) {
    			visitorsLayout.setVisibility(View.VISIBLE);
    			if (user.getVisitors() != null  &&  user.getVisitors().size() > 0) {
                	visitorsNoneTipView.setVisibility(View.GONE);
    		        visitorUsersLayout.setVisibility(View.VISIBLE);
    		        
    		        commonTagsView.setVisibility(View.VISIBLE);
    		        commonTagsView.setText("（共同爱好）" + IdUtils.joinStrings(user.getCommonTags(), ", "));
            	}
            	else {
            		visitorsNoneTipView.setVisibility(View.VISIBLE);
            		visitorUsersLayout.setVisibility(View.GONE);
            		
            		commonTagsView.setVisibility(View.GONE);
            	}

		        for (int i = 0; i < 8; i++) {
		        	visitorItemLayouts[i].setVisibility(View.GONE);
		        }

		        //
		        // visitors: as many 50dp columns as fit the screen width minus 30dp, at most 8
		        //
		        double viewAreaWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(30.0F)) * 1.0 / ScreenUtil.dpToPx(50.0F);
		        int maxUserCount = Math.min((int)Math.floor(viewAreaWidth), 8);
		        // A null list counts as zero, so the loop binds nothing.
		        int visitorCount = (user.getVisitors() != null) ? user.getVisitors().size() : 0;
		        for (int i = 0; i < Math.min(visitorCount, maxUserCount); i++) {
		        	bindVisitor(i);
		        }
    			
    			
    		} 
    		else {
    			visitorsLayout.setVisibility(View.GONE);
    		}
    	}
	}
	
	/**
	 * index must be below both 8 and the size of the visitor list; the loop in bindVisitors
	 * guarantees both.
	 */
	private void bindVisitor(int index) {
		visitorItemLayouts[index].setVisibility(View.VISIBLE);
		
		User2 u = user.getVisitors().get(index);
		visitorImageLoader.displayImage(u.getAvatar(), visitorAvatars[index], visitorAvatarOptions, null);
		visitorSexIcons[index].setImageResource((u.getSex() > 0) ? R.drawable.icon_sex_1 : R.drawable.icon_sex_0);
		visitorNames[index].setText(u.getUsername());
	}
	
	/**
	 * On the login broadcast, on the own page only, the shown user's avatar, sex, area, location,
	 * profile and tags are replaced by the session user's values. The whole page is then rebound; if nothing has loaded
	 * yet, this shows the no-network layout.
	 */
	private class LoginUserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("kBroadcast_Login_New_User")) {
				if (user != null  &&  isSelf()) {
					user.setAvatar(UserSession.getInstance().getUser().getAvatar());
					user.setSex(UserSession.getInstance().getUser().getSex());
					user.setAreaId(UserSession.getInstance().getUser().getAreaId());
					user.setAreaParentId(UserSession.getInstance().getUser().getAreaParentId());
					user.setCustomLocation(UserSession.getInstance().getUser().getCustomLocation());
					user.setProfile(UserSession.getInstance().getUser().getProfile());
					user.setTags(UserSession.getInstance().getUser().getTags());
				}
				
				// Runs on someone else's page too, so the follow and chat buttons pick up the new
				// login state.
				refreshUi();
			}
		}
	}
	
	/**
	 * Only forwards to the superclass; no request codes are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
    
    /**
     * Goes through finish, which this class overrides to cancel the profile load first.
     */
    @Override
	public void onBackPressed() {
    	finish();
    }
    
    @Override
    public void onClick(View v) {

		// A click is ignored while FastClickUtils.isFastClick returns true; otherwise the view id
		// selects the action.
		if (!FastClickUtils.isFastClick()) {

			Intent i;

			switch (v.getId()) {

				case R.id.nav_title_imagebtn_back: {
					finish();
					break;
				}

				case R.id.nav_title_btn_right: {
					showBlacklistMenu();
					break;
				}
				
				case R.id.my_home_page_section_common_tags_textview_follow: {
					if (!UserSession.getInstance().isLoggedIn()) {
						AppHelper.showLoginRequiredDialog(MyHomePageActivity.this);
					}
					else {
						if (user != null) {
							// A followKind of 0 follows straight away. Any other value first asks
							// for confirmation, and MyHomePageBlockDialogListener handles the
							// confirm button.
							if (user.getFollowKind() == 0) {
								follow(user.getId());
							}
							else {
								new AlertDialog.Builder(this)
		                    	.setTitle("真的要取消关注吗？")
		                        .setMessage(null)
		                        .setPositiveButton("确定", new MyHomePageBlockDialogListener(MyHomePageActivity.this))
		                        .setNegativeButton("取消", null)
		                        .show();
							}
						}
					}
					break;
				}
				
				case R.id.my_home_page_section_common_tags_textview_chat: {
					if (!UserSession.getInstance().isLoggedIn()) {
						AppHelper.showLoginRequiredDialog(MyHomePageActivity.this);
					}
					else {
						// The chat targets the userId field. Chatting with oneself, or with a user
						// whose chatEnable is 0 or less, stops with a toast.
						int currentUserId = userId;
						if (UserSession.getInstance().isUser(currentUserId)) {
							WCApplication.showToast("别闹了");
							break;
						}

						if (user.getChatEnable() <= 0) {
							WCApplication.showToast("不允许你勾搭");
							break;
						}

						// The conversation title prefers the username field, then the loaded
						// username, then an empty string.
						String selfName = IdUtils.nullToEmpty(username);

						if (!IdUtils.isNotEmpty(username)) {
							if (user != null  &&  IdUtils.isNotEmpty(user.getUsername())) {
								selfName = IdUtils.nullToEmpty(user.getUsername());
							}
							else {
								selfName = "";
							}
						}

						// When the page was opened with fromType 3, the click only finishes, going
						// back to the screen that opened this page, instead of starting a new
						// chat.
						if (fromType == 3) {
							finish();
							break;
						}

						// start a private chat with this user, titled with the user's name
						if (AppConfig2.getInstance().needConnect) {
							// While a connection is still needed, the click only calls connect and
							// starts no chat.
							AppConfig2.getInstance().connect();
						}
						else {
							if (RongIM.getInstance() != null) {
								ConversationActivity.activeCount = 1;
								RongIM.getInstance().startPrivateChat(MyHomePageActivity.this, IdUtils.buildUserId(currentUserId), selfName);
							}
						}

					}
					break;
				}
				
				
				
				case R.id.my_home_page_module_deal_carpool_linearlayout: {
					openDealList(5);
					break;
				}
				
				case R.id.my_home_page_module_deal_usedgoods_linearlayout: {
					openDealList(1);
					break;
				}
				
				case R.id.my_home_page_module_deal_job_linearlayout: {
					openDealList(3);
					break;
				}
				
				case R.id.my_home_page_module_deal_house_linearlayout: {
					openDealList(2);
					break;
				}
				
				case R.id.my_home_page_module_yellowpage_linearlayout: {
					i = new Intent(this, YellowPageMyListActivity.class);
	    	    	i.putExtra("userId", userId);
	    			startActivity(i);
					break;
				}
				
				case R.id.my_home_page_section_header_iv_avatar: {
					// Opens the single avatar URL in ImagePagerActivity at position 0 with
					// Show_Bottom false; without an avatar the tap does nothing.
					if (user != null  &&  user.getAvatar() != null  &&  user.getAvatar().length() > 0) {
						i = new Intent(this, ImagePagerActivity.class);
						i.putExtra("com.lanlaren.huairen.Images", new String[]{user.getAvatar()});
						i.putExtra("com.lanlaren.huairen.Image_Position", 0);
						i.putExtra("com.lanlaren.huairen.Show_Bottom", false);
						startActivity(i);
					}
					break;
				}
				
				case R.id.my_home_page_section_header_visitorusers_linearlayout_main: {
					// This case and the next open the visitor and profile-edit screens without
					// passing userId.
					startActivity(new Intent(this, MyVisitorsActivity.class));
					break;
				}
				
				case R.id.my_home_page_section_header_visitorusers_textview_edit_personal_info: {
					startActivity(new Intent(this, WCPersonalUpdateActivity.class));
					break;
				}
				
				case R.id.my_home_page_section_number_linearlayout_following_count: {
					i = new Intent(this, UserFollowsActivity.class);
					// type 0 goes with the following count and type 1 with the followed count in
					// the next case; both pass the page's userId.
					i.putExtra("type", 0);
					i.putExtra("userId", userId);
					startActivity(i);
					break;
				}
				
				case R.id.my_home_page_section_number_linearlayout_followed_count: {
					i = new Intent(this, UserFollowsActivity.class);
					i.putExtra("type", 1);
					i.putExtra("userId", userId);
					startActivity(i);
					break;
				}
				
				case R.id.my_home_page_section_number_linearlayout_forum_count: {
					i = new Intent(this, ForumMyListActivity.class);
					i.putExtra("userId", userId);
					startActivity(i);
					break;
				}
				
				case R.id.my_home_page_section_number_linearlayout_club_count: {
					i = new Intent(this, ClubMyListActivity.class);
					i.putExtra("userId", userId);
					startActivity(i);
					break;
				}
				
				case R.id.my_home_page_section_number_linearlayout_event_create_count: {
					i = new Intent(this, EventMyListActivity.class);
					i.putExtra("userId", userId);
					// createOrJoinType 1 goes with the created-events count here, and 2 with the
					// joined-events count in the next case.
					i.putExtra("createOrJoinType", 1);
					startActivity(i);
					break;
				}
				
				case R.id.my_home_page_section_number_linearlayout_event_join_count: {
					i = new Intent(this, EventMyListActivity.class);
					i.putExtra("userId", userId);
					i.putExtra("createOrJoinType", 2);
					startActivity(i);
					break;
				}
				
				
				case R.id.my_home_page_section_shop_1_main_linearlayout: {
					// Each shop slot passes its own index; openShop ignores a slot beyond the
					// loaded list.
					openShop(0);
					break;
				}
				
				case R.id.my_home_page_section_shop_2_main_linearlayout: {
					openShop(1);
					break;
				}
				
				case R.id.my_home_page_section_shop_3_main_linearlayout: {
					openShop(2);
					break;
				}
				

				default:
					break;

			}

		}
	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to come before setContentView and setFeatureInt after it, as
        // Android requires for a custom title; initViews then needs both layouts in place.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_home_page);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null){
        	// Without extras, userId, fromType and fromObjectId stay 0 and username stays null.
        	userId = extras.getInt("userId", 0);
        	if (extras.containsKey("username")) {
        		username = extras.getString("username");
        	}
        	
        	if (extras.containsKey("fromType")) {
        		fromType = extras.getInt("fromType", 0);
        	}
        	if (extras.containsKey("fromObjectId")) {
        		fromObjectId = extras.getInt("fromObjectId", 0);
        	}
        }
        
        // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory at the
        // cost of alpha; EXACTLY scales the image down to the target view size.
        avatarOptions = new DisplayImageOptions.Builder()
	        .showImageOnLoading(R.drawable.icon_user_avatar40b_cir)
	        .showImageForEmptyUri(R.drawable.icon_user_avatar40b_cir)
	        .showImageOnFail(R.drawable.icon_user_avatar40b_cir)
	        .delayBeforeLoading(0)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .considerExifParams(true)
	        .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(40.0F)))
	        .build();
        
        visitorAvatarOptions = new DisplayImageOptions.Builder()
	        .delayBeforeLoading(0)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .considerExifParams(true)
	        .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(20.0F)))
	        .build();
        
        shopPicOptions = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.default_pic70)
        	.showImageForEmptyUri(R.drawable.default_pic70)
        	.showImageOnFail(R.drawable.default_pic70)
	        .delayBeforeLoading(0)
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .considerExifParams(true)
	        .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(3.0F)))
	        .build();
        
        initViews();
        
        // Makes the first onResume bind the HTTP service.
        needReload = true;
        
        // Shows the passed name at once, so the title is not empty while the profile loads.
        if (IdUtils.isNotEmpty(username)) {
        	titleView.setText(username);
        }
        
        // The task result and a login broadcast both end in refreshUi on the main thread, so they
        // never bind views at the same time.
        loadUser();
        
        
        //
        IntentFilter filter = new IntentFilter();
        filter.addAction("kBroadcast_Login_New_User");
        loginUserReceiver = new LoginUserReceiver();
        registerReceiver(loginUserReceiver, filter);
        //
        
    }
	
	@Override
    protected void onDestroy() {

        // Unbinds only the connection currently held; unregisterReceiver pairs with the
        // registration in onCreate.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        //
        unregisterReceiver(loginUserReceiver);
        //
        
        super.onDestroy();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only delegates to the superclass; no key is handled here.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    protected void onPause() {
        // Only delegates to the superclass; the service stays bound and the receiver stays
        // registered while paused.
        super.onPause();
        
    }
	
	@Override
    public void finish() {
		
		// Cancels the load before finishing, so its result is not applied to a closing activity.
		// The back key, the back button, openShop and the chat click all leave through here.
		cancelLoadUser();
		
        super.finish();
    }
	
	@Override
    protected void onResume() {
        super.onResume();

        // The bind happens here rather than in onCreate, and only once per activity because
        // needReload is cleared afterwards. Requests made before the connection arrives start
        // another bind.
        if (needReload) {
            bindHttpService();
        }
        needReload = false;
    }
	
	@Override
    protected void onStop() {
        // Only delegates to the superclass; nothing is released on stop.
        super.onStop();
        
    }
	
	@Override
	public void startActivity(Intent intent) {
		

        // Only delegates to the superclass; every startActivity call in this class passes through
        // here.
        super.startActivity(intent);
    }
	
	@Override
    public void startActivityForResult(Intent intent, int requestCode) {
        
		// Only delegates to the superclass; this class starts no activity for a result.
		super.startActivityForResult(intent, requestCode);
    }
	
	
}
