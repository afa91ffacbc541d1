/*
 * Shows one yellow-page listing passed in through the launching intent and lets the user favorite
 * it, delete it, call, comment, share, report it or open its map. onCreate reads the listing and
 * the two origin flags, builds the views in initViews and fills them with refreshViews. Binding to
 * HttpConnectionService is deferred to onResume. Requests go through the bound service and reply
 * to callbacks that update the shared yellowPage and redraw the views. If the service is not bound
 * yet, loadDetail defers itself until onServiceConnected, while favorite and delete ask the user
 * to retry.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.activity.base.WCMapShowActivity;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.UserSession;
import app.model.YellowPage;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Bottom-bar favorite icon, switched by refreshFavoriteButtons between the favorited and plain
	 * drawables according to whether getFavorited() is positive.
	 */
	private ImageButton favoriteButton;
	/**
	 * Title-bar right button, shown as a delete button only when the current user owns the listing
	 * and the screen was opened from the user's own publications.
	 */
	private Button rightButton;
	private PullToRefreshScrollView scrollView;
	private TextView titleView;
	private TextView typeView;
	private TextView areaView;
	private ImageView addressTipView;
	private TextView addressView;
	private TextView descView;
	
	
	private TextView commentTipView;
	
	/**
	 * Null until onServiceConnected stores the binder's service; every request method tests it
	 * before sending.
	 */
	private HttpConnectionService httpService;
	/**
	 * Non-null from bindHttpService until onDestroy unbinds it or onServiceDisconnected clears it,
	 * so onDestroy unbinds only a connection still held.
	 */
	private HttpServiceConnection serviceConnection;

	/**
	 * Listing shown on this screen, taken from the "yellowPageItem" extra; the callbacks and
	 * onActivityResult update this same object in place rather than replacing it.
	 */
	YellowPage yellowPage;

	/**
	 * Time of the last successful detail load, formatted into the pull-to-refresh "last updated"
	 * label.
	 */
	private Date lastUpdateTime;

	ImageView addressPicView;
	private final String TAG = "YellowPageDetailActivity";
	
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate before initViews and refreshViews run, because refreshViews passes it to
     * displayImage.
     */
    DisplayImageOptions displayOptions;

	/**
	 * At most one dialog is held here, because showProgress dismisses the old one before creating
	 * another.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate so that the first onResume binds the service; onResume clears it so later
	 * resumes do not bind again.
	 */
	private boolean pendingBind = false;
	/**
	 * Records that a detail load was requested before the service was bound; onServiceConnected
	 * consumes it and retries the load.
	 */
	private boolean pendingLoad = false;
	/**
	 * When true, onCreate skips the automatic refresh.
	 */
	private boolean fromFavorite = false;
	/**
	 * Combined with ownership, decides whether the delete and update buttons appear.
	 */
	private boolean fromMyPublish = false;

	/**
	 * Each call creates a fresh connection object and keeps it in serviceConnection for onDestroy
	 * to unbind; BIND_AUTO_CREATE starts the service if it is not running.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Always closes any current dialog first, so calling with false only hides it. A true call
	 * shows a new non-cancelable dialog, which stays until a later call closes it.
	 */
	private void showProgress(boolean progressShown, String message) {
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (progressShown) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(
					YellowPageDetailActivity.this, message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Posts the listing id to the detail endpoint. With no service yet it sets pendingLoad and
	 * binds, and onServiceConnected calls this method again once httpService is set.
	 */
	final void loadDetail() {
		Bundle params = new Bundle();
		params.putInt("yellowPageId", this.yellowPage.getId());
		if (httpService != null) {
			httpService.startRequest("yellowPage/viewApi",
					HttpMethod.POST, params, new DetailLoadCallback());
		} else {
			pendingLoad = true;
			bindHttpService();
		}
	}

	/**
	 * Blocks the screen with a progress dialog, records an analytics event for the chosen
	 * direction and posts the change; FavoriteCallback closes the dialog when the reply arrives.
	 */
	final void toggleFavorite() {

		this.showProgress(true, "请稍等");

		// The direction follows the current state. For example, favorited 0 gives favorite true
		// and doType 1 (add), while favorited 1 gives false and doType 2 (remove).
		boolean favorite = (this.yellowPage.getFavorited() <= 0);
		
		if (favorite) {
			AppHelper.trackEvent(YellowPageDetailActivity.this, "YPDoFav");
		} else {
			AppHelper.trackEvent(YellowPageDetailActivity.this, "YPCancelFav");
		}
		
		Bundle params = new Bundle();
		params.putInt("yellowPageId", this.yellowPage.getId());
		params.putInt("doType", favorite ? 1 : 2);

		// As in loadDetail, an unbound service only starts binding. The progress dialog shown
		// above stays up until a callback dismisses it, or is closed here when nothing is sent.
		if (httpService != null) {
			httpService.startRequest("yellowPage/favoriteApi",
					HttpMethod.POST, params, new FavoriteCallback());
		} else {
			this.showProgress(false, null);
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}
	
	/**
	 * Follows the same pattern as toggleFavorite. DeleteCallback closes the dialog, and on success
	 * it broadcasts the removal and finishes the activity.
	 */
	final void deleteYellowPage(){
		
		this.showProgress(true, "正在删除...");

		Bundle params = new Bundle();
		params.putInt("yellowPageId", this.yellowPage.getId());
		
		if (httpService != null) {
			httpService.startRequest("yellowPage/deleteApi",
					HttpMethod.POST, params, new DeleteCallback());
		} else {
			this.showProgress(false, null);
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}


	/**
	 * Recomputes the delete button's visibility and the favorite icon from the current listing. It
	 * sets only the text, because the delete click listener is attached once in initViews.
	 */
	private void refreshFavoriteButtons() {

		if (this.yellowPage == null) {
			rightButton.setVisibility(View.GONE);
			return;
		}

		// delete button
		if (this.isOwner()) {
			if(fromMyPublish){
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setText("删除");
			}else{
				rightButton.setVisibility(View.GONE);
			}
			
		} else {
			rightButton.setVisibility(View.GONE);
		}

		if (this.yellowPage.getFavorited() > 0) {
			favoriteButton.setImageDrawable(this.getResources().getDrawable(
					R.drawable.icon_favorited_yp));
		} else {
			favoriteButton.setImageDrawable(this.getResources().getDrawable(
					R.drawable.icon_favorite));
		}
	}
	
	/**
	 * Copies every displayed field from yellowPage into the views. It returns early when no
	 * listing was passed, leaving the layout defaults in place.
	 */
	private void refreshViews(){
		if(yellowPage == null){
			return;
		}

		this.refreshFavoriteButtons();
		
		commentTipView.setText("人气留言（"+this.yellowPage.getCommentCount()+"）");
		
		titleView.setText(this.yellowPage.getName());
		typeView.setText(AppHelper.getInstance().getYellowPageCategoryName(this.yellowPage.getCategoryId()));
		areaView.setText(AppHelper.getInstance().getAreaName(this.yellowPage.getAreaId()));

		// A null or empty address is shown as "无".
		addressView.setText((this.yellowPage.getAddress() != null && this.yellowPage.getAddress().length() > 0) ? this.yellowPage.getAddress() : "无");
		descView.setText(this.yellowPage.getDesc());
		
		// A latitude within 0.001 of zero counts as "no location". For example, 0.0005 hides the
		// map picture and unselects the tip icon, while 37.5 shows a static map built from the
		// latitude and longitude.
		if (Math.abs(this.yellowPage.getLatitude()) > 0.001) {
			addressTipView.setSelected(true);
			addressPicView.setVisibility(View.VISIBLE);
			
			String url = AppHelper.buildStaticMapUrl(this.yellowPage.getLatitude(), this.yellowPage.getLongitude());
			// The URL is kept in the view's tag next to the load so the image listener can tell
			// which request the view belongs to.
			addressPicView.setTag(url);
			imageLoader.displayImage(url, addressPicView, displayOptions, new DetailImageLoadingListener(YellowPageDetailActivity.this));
		} else {
			addressTipView.setSelected(false);
			addressPicView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Looks up and wires every view. It must run after yellowPage and fromMyPublish are set,
	 * because isOwner and that flag decide which owner-only controls are shown.
	 */
	private void initViews() {

		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.nav_title_rl);
		layout.setBackgroundResource(R.color.theme_yellowpage_color);
		
		
		ImageButton backImageButton = (ImageButton) this
				.findViewById(R.id.nav_title_imagebtn_back);
		backImageButton.setOnClickListener(this);

		TextView titleText = (TextView) this
				.findViewById(R.id.nav_title_title_text);
		titleText.setText("电话详情");

		

		this.rightButton = (Button) this.findViewById(R.id.nav_title_btn_right);
		
		if (this.isOwner()) {
			if(this.fromMyPublish){
				this.rightButton.setVisibility(View.VISIBLE);
				this.rightButton.setText("删除");
				this.rightButton.setOnClickListener(new DetailDeleteClickListener(this));
			} else {
				this.rightButton.setVisibility(View.GONE);
			}
		} else {
			this.rightButton.setVisibility(View.GONE);
		}
		
		// pulltorefresh
		this.scrollView = (PullToRefreshScrollView) this
				.findViewById(R.id.yellowpage_detail_pulltorefresh_scrollview);
		this.scrollView.setOnRefreshListener(new DetailRefreshListener(this));
		
		//底部分割线
		this.findViewById(R.id.common_detail_bottom_view_1px_line).setBackgroundResource(R.color.theme_yellowpage_color);
		
		favoriteButton = (ImageButton) this
				.findViewById(R.id.common_detail_bottom_ib_favorite);
		
		ImageButton commentButton = (ImageButton) this.findViewById(R.id.common_detail_bottom_ib_comment);
		ImageButton callButton = (ImageButton) this.findViewById(R.id.common_detail_bottom_ib_tel);
		ImageButton shareButton = (ImageButton) this.findViewById(R.id.common_detail_bottom_ib_share);
		shareButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_share_yp));
		
		favoriteButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		this.addressPicView = (ImageView) this.findViewById(R.id.yellowpage_detail_imageview_address_pic);
		this.addressPicView.setOnClickListener(this);
		
		this.addressPicView.setVisibility(View.VISIBLE);
		
		ViewGroup.LayoutParams params = this.addressPicView.getLayoutParams();
		// Keeps the map picture at a 4:3 ratio of the width left after a 40dp margin. If 40dp
		// converts to 120px on a 1080px-wide screen, the height is (1080 − 120) × 3 / 4 = 720px.
		params.height = (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(40.0F)) * 3 / 4;
		this.addressPicView.setLayoutParams(params);
		
		titleView = (TextView) this.findViewById(R.id.yellowpage_detail_textview_title);
		typeView = (TextView) this.findViewById(R.id.yellowpage_detail_textview_type);
		areaView = (TextView) this.findViewById(R.id.yellowpage_detail_textview_area);
		addressTipView = (ImageView) this.findViewById(R.id.yellowpage_detail_imageview_address_tip);
		addressView = (TextView) this.findViewById(R.id.yellowpage_detail_textview_address);
		descView = (TextView) this.findViewById(R.id.yellowpage_detail_textview_desc);
		
		
		//人气留言
		this.commentTipView = (TextView) this.findViewById(R.id.common_detail_comment_tip_view_textview_title);
		int theme_color = AppHelper.getThemeColor(3);
		this.commentTipView.setTextColor(theme_color);
		LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.common_detail_comment_tip_view_linearlayout);
		linearLayout.setOnClickListener(this);
		
		// Owners get the operation row with set-to-top; its update button is shown only when the
		// screen was opened from the user's own publications.
		LinearLayout operationLayout = (LinearLayout) this.findViewById(R.id.yellowpage_detail_linearlayout_operation);
		if(this.isOwner()){
			operationLayout.setVisibility(View.VISIBLE);
			
			Button setToTopButton = (Button) this.findViewById(R.id.yellowpage_detail_btn_set_to_top);
			setToTopButton.setOnClickListener(this);
			
			Button updateButton = (Button) this.findViewById(R.id.yellowpage_detail_btn_update);
			if(this.fromMyPublish){
				updateButton.setVisibility(View.VISIBLE);
				updateButton.setOnClickListener(this);
			} else {
				updateButton.setVisibility(View.GONE);
			}
			
		} else {
			operationLayout.setVisibility(View.GONE);
		}

		// The report link is offered only to users who do not own the listing.
		LinearLayout report_linearlayout = (LinearLayout) this.findViewById(R.id.common_detail_report_linearlayout);
		if(this.isOwner()){
			report_linearlayout.setVisibility(View.GONE);
		} else {
			report_linearlayout.setVisibility(View.VISIBLE);
			TextView tv = (TextView) this.findViewById(R.id.common_detail_report_textview_report);
			tv.setOnClickListener(this);
			tv.setTextColor(this.getResources().getColor(R.color.theme_yellowpage_color));
			tv.setBackgroundResource(R.drawable.cell_type_bg_yellowpage_corner3);
		}
	}
	
	/**
	 * Returns false when no listing was passed; otherwise compares the listing's author id with
	 * the session user's id.
	 */
	private boolean isOwner(){
		if(this.yellowPage != null && this.yellowPage.getUserId() == UserSession.getInstance().getUserId()){
			return true;
		} else {
			return false;
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Only request code 1000, used by the update button, is handled. On RESULT_OK the edited
	 * listing returned by YellowPageCreateActivity is merged into the current object through
	 * copyFrom and the views are redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 1000:
				this.yellowPage.copyFrom((YellowPage)data.getSerializableExtra("updatedYellowPage"));
				this.refreshViews();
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

		// Taps that FastClickUtils reports as too quick are dropped, so a double tap cannot, for
		// example, send two favorite requests.
		if(FastClickUtils.isFastClick()){
			return;
		}
		
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back: {
			this.finish();
			break;
		}

		case R.id.yellowpage_detail_imageview_address_pic: {
			AppHelper.trackEvent(this, "YPClickMap");
			Intent intent = new Intent();
			intent.setClass(this, WCMapShowActivity.class);
			intent.putExtra("currentThemeColor", this.getResources().getColor(R.color.theme_yellowpage_color));
			intent.putExtra("pinName", "地点");
			intent.putExtra("latitude", this.yellowPage.getLatitude());
			intent.putExtra("longitude", this.yellowPage.getLongitude());
			this.startActivity(intent);
			break;
		}
			
		case R.id.yellowpage_detail_btn_set_to_top:{
			Intent intent = new Intent(this, ContactUsActivity.class);
			intent.putExtra("isSetToTop", true);
			this.startActivity(intent);
			break;
		}

		case R.id.yellowpage_detail_btn_update:{
			Intent intent = new Intent();
			intent.setClass(this, YellowPageCreateActivity.class);
			intent.putExtra("yellowPageItem", yellowPage);
			startActivityForResult(intent, 1000); 
			break;
		}
		
		// Favoriting needs a logged-in session. Adding happens immediately, while removing first
		// asks for confirmation, with the positive button handled by DetailRetryClickListener.
		case R.id.common_detail_bottom_ib_favorite: {
			UserSession userSession = UserSession.getInstance();
			if(!userSession.isLoggedIn()){
				AppHelper.showLoginRequiredDialog(this);
				break;
			}
			if(this.yellowPage.getFavorited() > 0){
				new AlertDialog.Builder(this)
				.setTitle("确定取消收藏吗？")
				.setPositiveButton("确定",
						new DetailRetryClickListener(this))
				.setNegativeButton("取消", null).show();
			} else {
				this.toggleFavorite();
			}
			break;
		}
			
		// Both the bottom comment button and the comment-count row open the same comment list for
		// this listing.
		case R.id.common_detail_bottom_ib_comment:
		case R.id.common_detail_comment_tip_view_linearlayout:{
			Intent intent = new Intent(this, WCCommentListActivity.class);
			intent.putExtra("moduleId", 3);
			intent.putExtra("objectId", this.yellowPage.getId());
			intent.putExtra("authorUserId", this.yellowPage.getUserId());
			this.startActivity(intent);
			break;
		}
		
		case R.id.common_detail_bottom_ib_share:{
			AppHelper.shareContent(this, this.yellowPage.getShare());
			break;

		}
		
		// Reporting also needs a logged-in session and passes the listing's author id and listing
		// id.
		case R.id.common_detail_report_textview_report: {
			UserSession userSession = UserSession.getInstance();
			if(!userSession.isLoggedIn()){
				AppHelper.showLoginRequiredDialog(this);
				break;
			}
			
			Intent intent = new Intent(this, WCReportActivity.class);
			intent.putExtra("userId2", this.yellowPage.getUserId());
			intent.putExtra("objectId", this.yellowPage.getId());
			intent.putExtra("kind", 5);
			this.startActivity(intent);
			break;
		}
			
		// Offers the listing's phone number as the only dialog item; DetailPhoneClickListener
		// handles a tap on it.
		case R.id.common_detail_bottom_ib_tel:
			AppHelper.trackEvent(this, "YPCall");
			new AlertDialog.Builder(this)
			.setTitle("【在怀仁】怀仁人都在玩的手机软件")
			.setItems(new String[] { this.yellowPage.getPhone()},
					new DetailPhoneClickListener(this))
					.show();
			break;
			

		default:
			break;
		}
	}

	/**
	 * requestWindowFeature must come before setContentView, as Android requires, and the custom
	 * title layout is then installed with setFeatureInt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_yellowpage_detail);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);
		
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, yellowPage stays null and both flags stay false.
		if (bundle != null) {
			yellowPage = (YellowPage) bundle
					.getSerializable("yellowPageItem");
			fromFavorite = bundle.getBoolean("fromFavorite", false);
			fromMyPublish = bundle.getBoolean("fromMyPublish", false);
		}

		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_pic600400)
			.showImageForEmptyUri(R.drawable.default_pic600400)
			.showImageOnFail(R.drawable.default_pic600400)
			.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.build();
		
		this.initViews();
		
		// Binding waits for onResume rather than happening here.
		this.pendingBind = true;
		
		this.refreshViews();
		
		// The automatic refresh is skipped when the screen was opened from favorites or the user
		// owns the listing.
		if(!fromFavorite && !isOwner())
			this.scrollView.setRefreshing();
	}

	/**
	 * Unbinds only when a connection is still held, then clears it so it is not unbound twice.
	 */
	@Override
	protected void onDestroy() {
		Logger.write(TAG, "onDestroy()");
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "电话详情");
	}

	/**
	 * Binds only on the resume that follows onCreate; pendingBind is cleared on every resume.
	 */
	@Override
	protected void onResume() {
		Logger.write(TAG, "onResume()");
		super.onResume();
		AppHelper.trackPageStart(this, "电话详情");
		if(pendingBind)
			this.bindHttpService();
		pendingBind = false;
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
	 * Reads only the favorited field from a reply whose state is 0; the other fields keep the
	 * values from the intent. Every branch, including a JSON error, ends the refresh animation so
	 * the spinner cannot stay stuck.
	 */
	class DetailLoadCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseInfo) {
			try {
				JSONObject jsonObject = JsonUtils.parseResponse(
						YellowPageDetailActivity.this, responseInfo);
				if (jsonObject != null
						&& jsonObject.getInt("state") == 0) {
					JSONObject valueObject = jsonObject
							.getJSONObject("data");
					int favorited = valueObject.getInt("favorited");
					YellowPageDetailActivity.this.yellowPage.setFavorited(favorited);
					
					YellowPageDetailActivity.this.refreshViews();
					
					YellowPageDetailActivity.this.lastUpdateTime = new Date();
					YellowPageDetailActivity.this.scrollView
							.getLoadingLayoutProxy().setLastUpdatedLabel(
									DateUtils.formatUpdateTime(YellowPageDetailActivity.this.lastUpdateTime));
					YellowPageDetailActivity.this.scrollView.onRefreshComplete();
				} else {
					WCApplication.showToast("请重试");
					YellowPageDetailActivity.this.scrollView.onRefreshComplete();
				}
			} catch (JSONException e) {
				YellowPageDetailActivity.this.scrollView.onRefreshComplete();
			}
		}
	}

	/**
	 * Closes the progress dialog first, whatever the reply. After applying the server's favorited
	 * value, it either reports the new favorite or broadcasts the removed listing's id under the
	 * cancel-favorite action, then redraws the icon.
	 */
	class FavoriteCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseInfo) {
			YellowPageDetailActivity.this.showProgress(false, null);
			try {
				JSONObject jsonObject = JsonUtils.parseResponse(
						YellowPageDetailActivity.this, responseInfo);
				if (jsonObject != null
						&& jsonObject.getInt("state") == 0) {
					JSONObject valueObject = jsonObject
							.getJSONObject("data");
					
					YellowPageDetailActivity.this.yellowPage
							.setFavorited(valueObject
									.getInt("favorited"));
					if(YellowPageDetailActivity.this.yellowPage.getFavorited() > 0){
						WCApplication.showToast("已收藏");
						AppHelper.isLoggedIn = true;
					} else {
						WCApplication.showToast("取消收藏");
						
						Intent intent = new Intent();
						intent.setAction("kBroadcast_CancelFavoriteYellowPage");
						intent.putExtra("toCancelFavoriteYellowPageItemIdd", YellowPageDetailActivity.this.yellowPage.getId());
						YellowPageDetailActivity.this.sendBroadcast(intent);
					}
					
					YellowPageDetailActivity.this.refreshFavoriteButtons();
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
			}
		}
	}
	
	/**
	 * Closes the dialog first. On state 0 it broadcasts the deleted id under the delete-success
	 * action and finishes the activity; otherwise it shows a failure toast and keeps the screen
	 * open.
	 */
	class DeleteCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseInfo) {
			YellowPageDetailActivity.this.showProgress(false, null);
			
			try {
				JSONObject jsonObject = JsonUtils.parseResponse(YellowPageDetailActivity.this, responseInfo);
				if (jsonObject != null && jsonObject.getInt("state") == 0) {
					WCApplication.showToast("删除成功");
					Intent intent = new Intent();
					intent.setAction("kBroadcast_DeleteYellowPageSuccess");
					intent.putExtra("toDeleteYellowPageItemIdd", YellowPageDetailActivity.this.yellowPage.getId());
					YellowPageDetailActivity.this.sendBroadcast(intent);
					YellowPageDetailActivity.this.finish();
				} else {
					WCApplication.showToast("删除失败");
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Receives the bound service's binder and resumes a detail load deferred by loadDetail.
	 */
	public class HttpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast relies on the service returning its LocalBinder, which only works when the
			// service runs in the same process.
			LocalBinder localBinder = (LocalBinder) binder;
			httpService = localBinder.getService();
			Logger.write(TAG, "on Service onServiceConnected ");
			if (pendingLoad) {
				pendingLoad = false;
				loadDetail();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.write(TAG, "on Service Disconnected ");
			// Clearing the reference makes onDestroy skip unbindService; httpService keeps its
			// last value.
			serviceConnection = null;
		}

	}

}
