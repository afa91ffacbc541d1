/*
 * Shows the detail screen for one posted deal, which arrives as a serialized extra together with
 * an int kind, where kinds 1, 2, 3 and 5 each get their own layout, theme colour and fields.
 * onCreate sets the layout, finds the views in initViews and fills them in bindDeal; bindDeal runs
 * again whenever the server returns a fresh favorited flag. Network work goes through
 * HttpConnectionService, which is bound on the first onResume; until onServiceConnected stores it,
 * each request method sends nothing and only starts another bind. Request callbacks close the
 * progress dialog, read a JSON "state" field, and then redraw the screen or broadcast the change
 * and finish.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import app.model.CarDealItem;
import app.model.Deal;
import app.model.DealCategory;
import app.model.HouseDealItem;
import app.model.JobInfo;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import com.lanlaren.huairen.activity.base.WCMapShowActivity;
import com.lanlaren.huairen.activity.base.WCMapShowCarpoolStartAndEndPlaceActivity;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.SingleWheelPickerPopup;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method handles every click that initViews routes to this activity, dispatching on
 * the view id.
 */
public class DealDetailActivity extends Activity implements View.OnClickListener {

	private final String TAG = "DealDetailActivity";

	/**
	 * onActivityResult reads "curPageIndex" only from results that carry this request code.
	 */
	private final int photoRequestCode = 8000;
	
	/**
	 * Stays null when the intent has no extras. Several methods cast it to the subclass matching
	 * dealKind (DealCategory for 1, HouseDealItem for 2, JobInfo for 3, CarDealItem for 5), so the
	 * object and the kind extra must agree or a ClassCastException follows.
	 */
	Deal deal = null;
	/**
	 * Stays 0 when the extra is absent; onCreate then sets no content view for 0 or any kind other
	 * than 1, 2, 3 or 5.
	 */
	private int dealKind = 0;
	
	/**
	 * Set in onCreate for kinds 1, 2, 3 and 5 only; otherwise it stays 0. It is passed to the map
	 * screen and used as the report button's text colour.
	 */
	private int themeColor;
	
	/**
	 * Replaced with a new instance on each bindConnectionService call; onDestroy unbinds whichever
	 * instance is held then.
	 */
	private DealServiceConnection serviceConnection;
	/**
	 * Null until onServiceConnected runs, and every request method checks it before sending.
	 */
	private HttpConnectionService connectionService;
	
	/**
	 * At most one dialog is held, because showProgress dismisses the previous one before it
	 * creates another.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Set in onCreate and cleared in onResume, so the service is bound on the first resume and not
	 * on later ones.
	 */
	private boolean pendingBind = false;
	/**
	 * When true, onCreate skips the initial refresh.
	 */
	private boolean fromFavorite = false;
	
	private Button rightButton;
	private ImageView avatarView;
	private TextView nameView;
	private PullToRefreshScrollView scrollView;
	/**
	 * Time of the last successful view refresh, shown as the pull-to-refresh "last updated" label.
	 */
	private Date lastUpdated;
	
	private RelativeLayout photoHeader;
	private TextView photoIndexView;
	private ViewPager photoPager;
	private PhotoPagerAdapter photoAdapter;
	
	private TextView titleView;
	private TextView typeView;
	private TextView addTimeView;
	private TextView descHeaderView;
	private TextView descView;
	private LinearLayout addressLayout;
	private TextView addressHeaderView;
	private TextView addressView;
	ImageView addressImageView;
	
	private LinearLayout usedGoodsLayout;
	private TextView usedGoodsPrice;
	private TextView usedGoodsPriceType;
	private TextView usedGoodsKind;
	private TextView usedGoodsNewOldPercent;
	
	private LinearLayout houseLayout;
	private TextView housePriceHeader;
	private TextView housePrice;
	private TextView houseArea;
	
	private LinearLayout jobLayout;
	private TextView jobCompany;
	private TextView jobSalary;
	private TextView jobTotalNumber;
	private TextView jobAddress;
	private TextView jobEducation;
	private TextView jobExperience;
	
	private LinearLayout carpoolLayout;
	private TextView carpoolCarModel;
	private TextView carpoolSupplyPrice;
	private TextView carpoolSupplyPriceHeader;
	private TextView carpoolRemainingSeatNum;
	private TextView carpoolDemandSeatNum;
	private TextView carpoolStartTime;
	private TextView carpoolStartPlace;
	private TextView carpoolEndPlace;
	
	private TextView commentTitleView;
	
	private ImageButton favoriteButton;
	
	/**
	 * Zero-based page of the photo pager; updatePhotoIndex shows it plus one.
	 */
	int currentPhotoIndex = 0;
	
	private SingleWheelPickerPopup seatPicker;
	
	/**
	 * Seat count most recently sent by updateRemainingSeats, read back by UpdateDealCallback for
	 * its broadcast.
	 */
	private int remainingSeatNum = 0;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions photoOptions;
	
	DisplayImageOptions avatarOptions;

	int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing "fromFavorite" defaults to false; a missing "dealKind" gives 0 from getInt.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deal = (Deal)bundle.getSerializable("dealItem");
			dealKind = bundle.getInt("dealKind");
			fromFavorite = bundle.getBoolean("fromFavorite", false);
		}
		
		// Android requires window features to be requested before content is set, so this must
		// precede setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// Picks the layout and theme colour per kind; the kind-specific view ids that initViews
		// looks up exist only in the matching layout.
		switch (dealKind) {
		case 1:
			setContentView(R.layout.activity_deal_detail_usedgoods);
			themeColor = getResources().getColor(R.color.theme_usedgoods_color);
			break;
		case 2:
			setContentView(R.layout.activity_deal_detail_house);
			themeColor = getResources().getColor(R.color.theme_house_color);
			break;
		case 3:
			setContentView(R.layout.activity_deal_detail_job);
			themeColor = getResources().getColor(R.color.theme_job_color);
			break;
		case 5:
			setContentView(R.layout.activity_deal_detail_carpool);
			themeColor = getResources().getColor(R.color.theme_carpool_color);
			break;
		default:
			break;
		}
		
		// Installs the shared title bar after the content is set, so initViews can find the
		// nav_title_* views.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		// The same placeholder covers loading, empty URL and failure. RGB_565 uses 2 bytes per
		// pixel instead of the 4 of ARGB_8888, which halves bitmap memory at the cost of alpha.
		photoOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_pic600400)
		.showImageForEmptyUri(R.drawable.default_pic600400)
		.showImageOnFail(R.drawable.default_pic600400)
		.delayBeforeLoading(0)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.build();
		
		// Avatars have no placeholder and are drawn with corners rounded to 18dp, converted to
		// pixels for the current screen.
		avatarOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(18.0F)))
				.build();
		
		// Must run before bindDeal, because bindDeal writes into the fields that initViews fills.
		initViews();
		
		pendingBind = true;
		// Draws the deal from the intent data at once, before any server response; the server data
		// later updates only the favorited flag.
		bindDeal();
		
		// Starts the pull-to-refresh state at open, but only for deals the user does not own and
		// did not open from favorites.
		if (!fromFavorite && !isOwnDeal())
			scrollView.setRefreshing();
	}
	
	@Override
	protected void onDestroy() {
		
		Logger.write(TAG, "onDestroy()");
		
		// Unbinds only while a connection is held; onServiceDisconnected clears it, and in that
		// case this step is skipped.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Page names per kind (used goods, house, job, carpool detail); onPause ends the same
		// names, so each start has a matching end.
		switch (dealKind) {
		case 1:
			AppHelper.trackPageStart(DealDetailActivity.this, "二手详情");
			break;
		case 2:
			AppHelper.trackPageStart(DealDetailActivity.this, "房产详情");
			break;
		case 3:
			AppHelper.trackPageStart(DealDetailActivity.this, "工作详情");
			break;
		case 5:
			AppHelper.trackPageStart(DealDetailActivity.this, "拼车详情");
			break;
		}
		
		// Binding here rather than in onCreate ties the first bind to the first resume; the flag
		// keeps later resumes from binding again.
		if (pendingBind)
			bindConnectionService();
		
		pendingBind = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		switch (dealKind) {
		case 1:
			AppHelper.trackPageEnd(DealDetailActivity.this, "二手详情");
			break;
		case 2:
			AppHelper.trackPageEnd(DealDetailActivity.this, "房产详情");
			break;
		case 3:
			AppHelper.trackPageEnd(DealDetailActivity.this, "工作详情");
			break;
		case 5:
			AppHelper.trackPageEnd(DealDetailActivity.this, "拼车详情");
			break;
		}
	}
	
	/**
	 * Each call creates a new connection object and overwrites the field. BIND_AUTO_CREATE starts
	 * the service if it is not running.
	 */
	private void bindConnectionService() {
		
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new DealServiceConnection();
		
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	/**
	 * Stores the service reference when the bind completes, so request methods can use it from
	 * then on.
	 */
	public class DealServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {

			// The cast holds only for the local binder returned by the service running in this
			// process.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			connectionService = binder.getService();

			Logger.write(TAG, "on Service onServiceConnected ");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			Logger.write(TAG, "on Service Disconnected ");

			// Clearing the field makes onDestroy skip unbindService; connectionService keeps its
			// last value.
			serviceConnection = null;
		}
	}
	
	/**
	 * Handles the response to recordView. Only the favorited flag is read from it, and the whole
	 * screen is then re-bound. scrollView.onRefreshComplete() is reached on every exit path, including the JSON
	 * error.
	 */
	class ViewDealCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseBody) {
			
			try {
				JSONObject json = JsonUtils.parseResponse(DealDetailActivity.this, responseBody);
				// A null parse result or any state other than 0 counts as failure; the spinner is
				// stopped before returning, so it does not keep spinning.
				if (json == null || json.getInt("state") != 0) {
					WCApplication.showToast("请重试");
					scrollView.onRefreshComplete();
					return ;
				}
				
				JSONObject data = json.getJSONObject("data");
				// getInt throws JSONException when "data" or "favorited" is missing; the catch
				// below still completes the refresh.
				int favorited = data.getInt("favorited");
				deal.setFavorited(favorited);
				
				// Redraws the whole screen, including the favorite icon through updateButtons.
				bindDeal();
				
				DealDetailActivity.this.lastUpdated = new Date();
				DealDetailActivity.this.scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(lastUpdated));
				DealDetailActivity.this.scrollView.onRefreshComplete();
				
			} catch (JSONException e) {
				DealDetailActivity.this.scrollView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Handles the deal/favoriteApi response and stores the server's favorited flag instead of
	 * flipping the local one.
	 */
	class FavoriteCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseBody) {
			
			// Closes the dialog first, so every exit path, including the JSON error, leaves no
			// dialog open.
			DealDetailActivity.this.showProgress(false, null);
			
			try {
				
				JSONObject json = JsonUtils.parseResponse(DealDetailActivity.this, responseBody);
				if (json == null || json.getInt("state") != 0) {
					WCApplication.showToast("请重试");
					return ;
				}
				
				JSONObject data = json.getJSONObject("data");
				deal.setFavorited(data.getInt("favorited"));
				// A value above 0 means favorited, matching the test in updateButtons and
				// toggleFavorite.
				if (deal.getFavorited() > 0)
					WCApplication.showToast("已收藏");
				else {
					WCApplication.showToast("取消收藏");
					
					// Only removal is broadcast, carrying the deal id under the extra key as
					// named, so other screens holding favorites can react.
					Intent intent = new Intent();
					intent.setAction("kBroadcast_CancelFavoriteDeal");
					intent.putExtra("toCancelFavoriteDealItemIdd", deal.getId());
					DealDetailActivity.this.sendBroadcast(intent);
				}
				
				// Refreshes only the buttons, because only the favorited flag changed.
				updateButtons();
				
			} catch (JSONException e) {
				return ;
			}
		}
	}
	
	/**
	 * Handles the deal/deleteApi response; on success it broadcasts the deleted id and closes this
	 * screen.
	 */
	class DeleteDealCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseBody) {
			
			DealDetailActivity.this.showProgress(false, null);
			
			try {
				
				JSONObject json = JsonUtils.parseResponse(DealDetailActivity.this, responseBody);
				// On failure the screen stays open with a toast, so the user can try again.
				if (json == null || json.getInt("state") != 0) {
					WCApplication.showToast("删除失败");
					return ;
				}
				
				WCApplication.showToast("删除成功");
				
				Intent intent = new Intent();
				intent.setAction("kBroadcast_DeleteDealSuccess");
				intent.putExtra("toDeleteDealItemIdd", deal.getId());
				DealDetailActivity.this.sendBroadcast(intent);
				
				// Finishing is safe here because the broadcast has already been sent.
				DealDetailActivity.this.finish();

			} catch (JSONException e) {
				return ;
			}
		}
	}
	
	/**
	 * Handles the deal/updateStatusApi response sent by updateRemainingSeats, and broadcasts the
	 * id together with the seat count stored before the request.
	 */
	class UpdateDealCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseBody) {
			
			DealDetailActivity.this.showProgress(false, null);
			
			try {
				
				JSONObject json = JsonUtils.parseResponse(DealDetailActivity.this, responseBody);
				if (json == null || json.getInt("state") != 0) {
					WCApplication.showToast("请重试");
					return ;
				}
				
				WCApplication.showToast("更新成功");
				
				Intent intent = new Intent();
				intent.setAction("kBroadcast_UpdateDealSuccess");
				intent.putExtra("toUpdateDealItemIdd", deal.getId());
				// Reads the field set in updateRemainingSeats, so the count in the broadcast is
				// the one that was requested.
				intent.putExtra("currentRemainingSeatNumberForCarpool", remainingSeatNum);
				DealDetailActivity.this.sendBroadcast(intent);
				
				DealDetailActivity.this.finish();

			} catch (JSONException e) {
				return ;
			}
		}
	}
	
	/**
	 * Passing false only dismisses. Passing true replaces any open dialog with a new one that
	 * cannot be cancelled, so the back key does not close it while a request runs.
	 */
	private void showProgress(boolean show, String message) {
		
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(DealDetailActivity.this, message);
			progressDialog.setCancelable(false);
			
			progressDialog.show();
		}
	}
	
	/**
	 * Sends the deal kind and id. When the service is not yet bound nothing is sent, and only a
	 * bind starts.
	 */
	final void recordView() {

		Bundle data = new Bundle();
		data.putInt("dealKind", dealKind);
		data.putInt("dealId", deal.getId());

		if (connectionService != null) {
			connectionService.startRequest("deal/viewApi", HttpUtils.HttpMethod.POST,
					data, new ViewDealCallback());
		} else
			bindConnectionService();
	}
	
	/**
	 * Picks add or remove from the current favorited flag and logs the matching analytics event
	 * for the kind. The progress dialog opens before the service check and is closed again when
	 * only a bind starts.
	 */
	final void toggleFavorite() {
		
		DealDetailActivity.this.showProgress(true, "请稍等...");

		// 1 adds the favorite, 3 removes it
		int doType = 1;
		
		if (deal.getFavorited() > 0) {
			doType = 3;
			
			switch (dealKind) {
			case 1:
				AppHelper.trackEvent(DealDetailActivity.this, "UGCancelFav");
				break;
			case 2:
				AppHelper.trackEvent(DealDetailActivity.this, "HouseCancelFav");
				break;
			case 3:
				AppHelper.trackEvent(DealDetailActivity.this, "JobCancelFav");
				break;
			case 5:
				AppHelper.trackEvent(DealDetailActivity.this, "CarCancelFav");
				break;
			}
		} else {
			switch (dealKind) {
			case 1:
				AppHelper.trackEvent(DealDetailActivity.this, "UGDoFav");
				break;
			case 2:
				AppHelper.trackEvent(DealDetailActivity.this, "HouseDoFav");
				break;
			case 3:
				AppHelper.trackEvent(DealDetailActivity.this, "JobDoFav");
				break;
			case 5:
				AppHelper.trackEvent(DealDetailActivity.this, "CarDoFav");
				break;
			}
		}

		// The request carries kind, id and the add or remove code; the server's reply decides the
		// final flag.
		Bundle data = new Bundle();
		data.putInt("dealKind", dealKind);
		data.putInt("dealId", deal.getId());
		data.putInt("doType", doType);

		if (connectionService != null) {
			connectionService.startRequest("deal/favoriteApi", HttpUtils.HttpMethod.POST,
					data, new FavoriteCallback());
		} else {
			showProgress(false, null);
			bindConnectionService();
		}
	}
	
	/**
	 * Shows a progress dialog and posts the kind, id and status 6 to deal/deleteApi;
	 * DeleteDealCallback closes the dialog.
	 */
	final void deleteDeal() {
		
		showProgress(true, "正在删除...");
		
		Bundle data = new Bundle();
		data.putInt("dealKind", dealKind);
		data.putInt("dealId", deal.getId());
		data.putInt("status", 6);

		if (connectionService != null) {
			connectionService.startRequest("deal/deleteApi", HttpUtils.HttpMethod.POST,
					data, new DeleteDealCallback());
		} else {
			showProgress(false, null);
			bindConnectionService();
		}
	}
	
	/**
	 * Posts the new seat count with status 1. The count is stored before the service check, so the
	 * field holds it even when no request is sent.
	 */
	final void updateRemainingSeats(int num) {
		
		showProgress(true, "请稍等...");
		
		Bundle data = new Bundle();
		data.putInt("dealKind", dealKind);
		data.putInt("dealId", deal.getId());
		data.putInt("status", 1);
		data.putInt("remainingSeatNum", num);

		remainingSeatNum = num;
		
		if (connectionService != null) {
			connectionService.startRequest("deal/updateStatusApi", HttpUtils.HttpMethod.POST,
					data, new UpdateDealCallback());
		} else {
			showProgress(false, null);
			bindConnectionService();
		}
	}
	
	/**
	 * Re-applies the owner's delete button and the favorite icon from the current deal. The delete
	 * click listener itself is attached only in initViews.
	 */
	private void updateButtons() {
		
		if (deal == null) {
			rightButton.setVisibility(View.GONE);
			return;
		}
		
		if (isOwnDeal()) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("删除");
		} else {
			rightButton.setVisibility(View.GONE);
		}
		
		// When favorited, the filled icon is chosen per kind; for a kind outside 1, 2, 3 and 5 the
		// icon is left as it was.
		if (deal.getFavorited() > 0) {
			switch (dealKind) {
			case 1:
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorited_ug));
				break;
			case 2:
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorited_house));
				break;
			case 3:
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorited_job));
				break;
			case 5:
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorited_car));
				break;
			}
		} else {
			favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite));
		}
	}
	
	/**
	 * Fills every shared view and then the kind-specific block. It returns at once when deal is
	 * null, so it is safe to call before data exists.
	 */
	private void bindDeal() {
		
		if (deal == null)
			return;
		
		bindUser();
		
		updateButtons();
		
		// For example, 12 comments gives the title 人气留言（12）.
		commentTitleView.setText("人气留言（" + deal.getCommentCount() + "）");
		
		// The photo header is shown only for kinds 1 and 2, and only when the deal has at least
		// one image.
		if (dealKind == 2 || dealKind == 1) {
			if (deal.getImageCount() > 0) {
				photoHeader.setVisibility(View.VISIBLE);
				
				// A new adapter is built on each bind, so the pager's pages are rebuilt from the
				// current image array.
				photoAdapter = new PhotoPagerAdapter(deal.getImages());
				photoPager.setAdapter(photoAdapter);
				updatePhotoIndex();
			} else {
				photoHeader.setVisibility(View.GONE);
			}
		} else {
			photoHeader.setVisibility(View.GONE);
		}
		
		addTimeView.setText("发布于: " + DateUtils.toChineseMonthDayTimeFull(deal.getAddTime()));
		
		String descHeaderStr = "详细描述:";
		String addressHeaderStr = "地    址:";
		// A value of 1 means an offer (supply); any other value is treated as a request.
		boolean supply = deal.getSupplyOrDemand() == 1 ? true : false;
		
		// Each kind sets its own description and address headers and fills its own block. Carpool
		// and unknown kinds force supply to false, so the address section below stays hidden for
		// them.
		switch (dealKind) {
		case 1:
			descHeaderStr = supply ? "详细描述:" : "求购信息:";
			addressHeaderStr = "联系地址:";
			bindUsedGoods();
			break;
		case 2:
			bindHouseFields();
			descHeaderStr = supply ? "房屋介绍:" : "需求描述:";
			break;
		case 3:
			bindJobFields();
			descHeaderStr = supply ? "职位描述:" : "自我介绍:";
			addressHeaderStr = "单位地址:";
			break;
		case 5:
			bindCarpoolFields();
			descHeaderStr = "补充信息:";
			supply = false;
			break;
		default:
			supply = false;
			break;
		}
		
		descHeaderView.setText(descHeaderStr);
		// A null or empty description is shown as 无 ("none").
		descView.setText(deal.getDesc() != null && deal.getDesc().length() > 0 ? deal.getDesc() : "无");
		
		if (supply) {
			addressLayout.setVisibility(View.VISIBLE);
			addressHeaderView.setText(addressHeaderStr);
			addressView.setText(deal.getAddress() != null && deal.getAddress().length() > 0 ? deal.getAddress() : "无");

			// A latitude within 0.001 of zero is treated as no location, so the static map image
			// is hidden.
			if (Math.abs(deal.getLatitude()) > 0.001) {
				addressImageView.setVisibility(View.VISIBLE);

				String mapUrl = AppHelper.buildStaticMapUrl(deal.getLatitude(), deal.getLongitude());
				addressImageView.setTag(mapUrl);

				imageLoader.displayImage(mapUrl, addressImageView, photoOptions, new DealDetailImageLoadListener(this));
			} else {
				addressImageView.setVisibility(View.GONE);
			}
		} else
			addressLayout.setVisibility(View.GONE);
	}

	/**
	 * True when a deal is loaded and its owner id equals the session user's id; with no deal it
	 * returns false.
	 */
	private boolean isOwnDeal() {
		return (deal != null && deal.getUserId() == UserSession.getInstance().getUserId()) ? true : false;
	}
	
	/**
	 * Relies on deal.getUser() being non-null; bindDeal has already checked that deal itself is
	 * set.
	 */
	private void bindUser() {
		
		nameView.setText(deal.getUser().getUsername());
		imageLoader.displayImage(deal.getUser().getAvatar(), avatarView, avatarOptions, null);
		
	}
	
	/**
	 * House kinds 1 to 4 show rent, wanted to rent, sell and buy. Only kinds 1 and 3 replace the
	 * price header; the others keep the header the layout sets.
	 */
	private void bindHouseFields() {
		
		HouseDealItem houseDeal = (HouseDealItem)deal;
		boolean supply = houseDeal.getSupplyOrDemand() == 1 ? true : false;
		
		switch (houseDeal.getKind()) {
		case 1:
			typeView.setVisibility(View.VISIBLE);
			typeView.setText("出租");
			housePriceHeader.setText("租    金:");
			break;
		case 2:
			typeView.setVisibility(View.VISIBLE);
			typeView.setText("求租");
			break;
		case 3:
			typeView.setVisibility(View.VISIBLE);
			typeView.setText("卖房");
			housePriceHeader.setText("售    价:");
			break;
		case 4:
			typeView.setVisibility(View.VISIBLE);
			typeView.setText("买房");
			break;
		default:
			typeView.setVisibility(View.GONE);
			break;
		}
		
		titleView.setText(houseDeal.getTitle());
		// The price and area block is visible only for offers.
		houseLayout.setVisibility(supply ? View.VISIBLE : View.GONE);
		
		if (supply) {
			housePrice.setText((houseDeal.getPrice() != null && houseDeal.getPrice().length() > 0) ? houseDeal.getPrice() : "无");
			// For example, an area of 85 is shown as 85（平米）.
			houseArea.setText(houseDeal.getHouseArea() + "（平米）");
		}
	}
	
	/**
	 * Used goods: the price type, category and condition labels are names that AppHelper looks up
	 * from the deal's ids.
	 */
	private void bindUsedGoods() {
		
		DealCategory dealCategory = (DealCategory)deal;
		boolean supply = dealCategory.getSupplyOrDemand() == 1 ? true : false;
		
		typeView.setText(supply ? "出售" : "求购");
		titleView.setText(dealCategory.getTitle());
		usedGoodsLayout.setVisibility(supply ? View.VISIBLE : View.GONE);
		
		if (supply) {
			usedGoodsPrice.setText(dealCategory.getPrice() != null && dealCategory.getPrice().length() > 0 ? dealCategory.getPrice() : "无");
			usedGoodsPriceType.setText(AppHelper.getInstance().getPriceTypeName(dealCategory.getPriceType()));
			// The category label is resolved from the parent category id, not from the deal's own
			// category.
			usedGoodsKind.setText(AppHelper.getInstance().getUsedGoodsKindName(dealCategory.getParentCategoryId()));
			usedGoodsNewOldPercent.setText(AppHelper.getInstance().getNewOldPercentName(dealCategory.getNewOldPercent()));
		}
	}
	
	/**
	 * Job deals: the title view shows the job kind, and the company, salary and other details
	 * appear only for job offers.
	 */
	private void bindJobFields() {
		
		JobInfo jobItem = (JobInfo)deal;
		boolean supply = jobItem.getSupplyOrDemand() == 1 ? true : false;
		
		typeView.setText(supply ? "招聘" : "求职");
		titleView.setText(jobItem.getKind());
		jobLayout.setVisibility(supply ? View.VISIBLE : View.GONE);
		if (supply) {
			jobCompany.setText(jobItem.getCompany());
			jobSalary.setText(jobItem.getSalary());
			jobTotalNumber.setText(jobItem.getHeadcount());
			jobAddress.setText(jobItem.getJobAddress());
			jobEducation.setText(jobItem.getEducation());
			jobExperience.setText(jobItem.getExperience());
		}
	}
	
	/**
	 * Carpool deals: supplyOrDemand 2 shows only the requested seats, and every other value shows
	 * the car, price and remaining seats. The status then sets the remaining-seats label and
	 * colour.
	 */
	private void bindCarpoolFields() {
		
		CarDealItem car = (CarDealItem)deal;
		boolean supply = car.getSupplyOrDemand() == 1 ? true : false;
		boolean isOpening = false;
		
		typeView.setText(supply ? "找乘客" : "求拼车");
		titleView.setVisibility(View.GONE);
		carpoolLayout.setVisibility(View.VISIBLE);
		
		// For example, a start time formatted as a spaced month and day is followed directly by
		// the extra start-time message with no separator.
		carpoolStartTime.setText("出发时间: " + DateUtils.toChineseMonthDaySpaced(car.getStartTime()) + car.getStartTimeMessage());
		carpoolStartPlace.setText(car.getStartPlace());
		carpoolEndPlace.setText(car.getEndPlace());
		if (car.getSupplyOrDemand() == 2) {
			carpoolCarModel.setVisibility(View.GONE);
			carpoolSupplyPrice.setVisibility(View.GONE);
			carpoolSupplyPriceHeader.setVisibility(View.GONE);
			carpoolRemainingSeatNum.setVisibility(View.GONE);
			carpoolDemandSeatNum.setVisibility(View.VISIBLE);
			carpoolDemandSeatNum.setText("求" + car.getRemainingSeatNum() + "座");
		} else {
			carpoolCarModel.setVisibility(View.VISIBLE);
			carpoolCarModel.setText("提供" + car.getSeatNum() + "座(" + car.getCarModel() + ")");
			carpoolSupplyPrice.setVisibility(View.VISIBLE);
			carpoolSupplyPriceHeader.setVisibility(View.VISIBLE);
			carpoolRemainingSeatNum.setVisibility(View.VISIBLE);
			carpoolDemandSeatNum.setVisibility(View.GONE);
			// Concatenating with an empty string turns the price into text whatever its numeric
			// type.
			carpoolSupplyPrice.setText("" + car.getPrice());
		}
		
		// Status 1 is the open state: it shows seats left in the theme colour, or nothing for
		// requests. Statuses 2 to 5 show cancelled, ended, rejected in review and reported; any
		// unlisted status hides the label.
		int status = car.getStatus();
		switch (status) {
		case 1:
			
			isOpening = true;
			
			if (car.getSupplyOrDemand() == 2) {
				carpoolRemainingSeatNum.setVisibility(View.GONE);
			} else {
				carpoolRemainingSeatNum.setVisibility(View.VISIBLE);
				carpoolRemainingSeatNum.setTextColor(getResources().getColor(R.color.theme_carpool_color));
				carpoolRemainingSeatNum.setText("余" + car.getRemainingSeatNum() + "座");
			}
			break;
			
		case 2:
			carpoolRemainingSeatNum.setVisibility(View.VISIBLE);
			carpoolRemainingSeatNum.setTextColor(getResources().getColor(R.color.status_gray_color));
			carpoolRemainingSeatNum.setText("已取消");
			break;
			
		case 3:
			carpoolRemainingSeatNum.setVisibility(View.VISIBLE);
			carpoolRemainingSeatNum.setTextColor(getResources().getColor(R.color.status_gray_color));
			carpoolRemainingSeatNum.setText("已结束");
			break;
			
		case 4:
			carpoolRemainingSeatNum.setVisibility(View.VISIBLE);
			carpoolRemainingSeatNum.setTextColor(getResources().getColor(R.color.flat_red_color));
			carpoolRemainingSeatNum.setText("审核被拒");
			break;
			
		case 5:
			carpoolRemainingSeatNum.setVisibility(View.VISIBLE);
			carpoolRemainingSeatNum.setTextColor(getResources().getColor(R.color.flat_red_color));
			carpoolRemainingSeatNum.setText("被举报");
			break;
			
		// statuses 101-105 are all shown as expired
		case 101:
		case 102:
		case 103:
		case 104:
		case 105:
			carpoolRemainingSeatNum.setVisibility(View.VISIBLE);
			carpoolRemainingSeatNum.setTextColor(getResources().getColor(R.color.status_gray_color));
			carpoolRemainingSeatNum.setText("已过期");
			break;
			
		default:
			carpoolRemainingSeatNum.setVisibility(View.GONE);
			break;
		}
		
		// Open deals use the carpool theme colour for price and seats; every other status greys
		// them out.
		if (isOpening) {
			carpoolDemandSeatNum.setTextColor(getResources().getColor(R.color.theme_carpool_color));
			carpoolSupplyPrice.setTextColor(getResources().getColor(R.color.theme_carpool_color));
			carpoolSupplyPriceHeader.setTextColor(getResources().getColor(R.color.theme_carpool_color));
		} else {
			carpoolDemandSeatNum.setTextColor(getResources().getColor(R.color.status_gray_color));
			carpoolSupplyPrice.setTextColor(getResources().getColor(R.color.status_gray_color));
			carpoolSupplyPriceHeader.setTextColor(getResources().getColor(R.color.status_gray_color));
		}
	}
	
	/**
	 * The suppression covers the deprecated Resources.getDrawable calls in this method.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {

		RelativeLayout titleBar = (RelativeLayout)findViewById(R.id.nav_title_rl);
		switch (dealKind) {
		case 1:
			titleBar.setBackgroundResource(R.color.theme_usedgoods_color);
			break;
		case 2:
			titleBar.setBackgroundResource(R.color.theme_house_color);
			break;
		case 3:
			titleBar.setBackgroundResource(R.color.theme_job_color);
			break;
		case 5:
			titleBar.setBackgroundResource(R.color.theme_carpool_color);
			break;
		}
		
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setOnClickListener(this);

		LinearLayout userLayout = (LinearLayout) this.findViewById(R.id.nav_title_user_ll);
		userLayout.setOnClickListener(this);
		userLayout.setVisibility(View.VISIBLE);
		avatarView = (ImageView) this.findViewById(R.id.nav_title_user_iv_avatar);
		nameView = (TextView) this.findViewById(R.id.nav_title_user_tv_name);
		
		rightButton = (Button)this.findViewById(R.id.nav_title_btn_right);
		// The delete listener is attached once here, so updateButtons can later change only the
		// button's visibility and text.
		if (isOwnDeal()) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText("删除");
			rightButton.setOnClickListener(new DealDetailDeleteClickListener(this));
		} else {
			rightButton.setVisibility(View.GONE);
		}
		
		this.scrollView = (PullToRefreshScrollView)this.findViewById(R.id.deal_detail_pulltorefresh_scrollview);
		this.scrollView.setOnRefreshListener(new DealDetailRefreshListener(this));
		
		photoHeader = (RelativeLayout)this.findViewById(R.id.deal_detail_photo_header);
		photoPager = (ViewPager)this.findViewById(R.id.deal_detail_viewpager_photo);
		photoIndexView = (TextView)this.findViewById(R.id.deal_detail_tv_photo_index);
		photoPager.setOnPageChangeListener(new DealDetailPageChangeListener(this));
		
		titleView = (TextView)this.findViewById(R.id.deal_detail_textview_title);
		typeView = (TextView)this.findViewById(R.id.deal_detail_textview_type);
		addTimeView = (TextView)this.findViewById(R.id.deal_detail_textview_addtime);
		descHeaderView = (TextView)this.findViewById(R.id.deal_detail_textview_desc_header);
		descView = (TextView)this.findViewById(R.id.deal_detail_textview_desc);
		addressLayout = (LinearLayout)this.findViewById(R.id.deal_detail_address_linearlayout);
		addressHeaderView = (TextView)this.findViewById(R.id.deal_detail_textview_address_header);
		addressView = (TextView)this.findViewById(R.id.deal_detail_textview_address);
		addressImageView = (ImageView)this.findViewById(R.id.deal_detail_imageview_address_pic);
		addressImageView.setOnClickListener(this);
		
		ViewGroup.LayoutParams photoLayout = photoHeader.getLayoutParams();
		// Makes the photo header square, with height equal to the screen width.
		photoLayout.height = ScreenUtil.getScreenWidth()*1;
		photoHeader.setLayoutParams(photoLayout);
		
		ViewGroup.LayoutParams addressParams = addressImageView.getLayoutParams();
		// Keeps a 4:3 ratio for the map image after 40dp of margins; for example, a 1080px screen
		// at 3x density gives (1080 - 120) * 3 / 4 = 720px.
		addressParams.height = (ScreenUtil.getScreenWidth()-ScreenUtil.dpToPx(40.0F))*3/4;
		addressImageView.setLayoutParams(addressParams);
		
		// Only the current kind's views are looked up, so the fields of the other kinds stay null,
		// and each bind method touches only its own kind's fields.
		switch (dealKind) {
		case 1:
			usedGoodsLayout = (LinearLayout)this.findViewById(R.id.deal_detail_usedgoods_linearlayout);
			usedGoodsPrice = (TextView)this.findViewById(R.id.deal_detail_usedgoods_textview_price);
			usedGoodsPriceType = (TextView)this.findViewById(R.id.deal_detail_usedgoods_textview_pricetype);
			usedGoodsKind = (TextView)this.findViewById(R.id.deal_detail_usedgoods_textview_kind);
			usedGoodsNewOldPercent = (TextView)this.findViewById(R.id.deal_detail_usedgoods_textview_newoldpercent);
			break;
		case 2:
			houseLayout = (LinearLayout)this.findViewById(R.id.deal_detail_house_linearlayout);
			housePriceHeader = (TextView)this.findViewById(R.id.deal_detail_house_textview_price_header);
			housePrice = (TextView)this.findViewById(R.id.deal_detail_house_textview_price);
			houseArea = (TextView)this.findViewById(R.id.deal_detail_house_textview_housearea);
			break;
		case 3:
			jobLayout = (LinearLayout)this.findViewById(R.id.deal_detail_job_linearlayout);
			jobCompany = (TextView)this.findViewById(R.id.deal_detail_job_textview_company);
			jobSalary = (TextView)this.findViewById(R.id.deal_detail_job_textview_salary);
			jobTotalNumber = (TextView)this.findViewById(R.id.deal_detail_job_textview_totalnumber);
			jobAddress = (TextView)this.findViewById(R.id.deal_detail_job_textview_jobaddress);
			jobEducation = (TextView)this.findViewById(R.id.deal_detail_job_textview_education);
			jobExperience = (TextView)this.findViewById(R.id.deal_detail_job_textview_experience);
			break;
		case 5:
			carpoolLayout = (LinearLayout)this.findViewById(R.id.deal_detail_carpool_linearlayout);
			carpoolCarModel = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_carmodel);
			carpoolSupplyPrice = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_supply_price);
			carpoolSupplyPriceHeader = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_supply_price_header);
			carpoolRemainingSeatNum = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_supply_remainingseatnum);
			carpoolDemandSeatNum = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_demand_seatnum);
			carpoolStartTime = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_starttime);
			carpoolStartPlace = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_startplace);
			carpoolEndPlace = (TextView)this.findViewById(R.id.deal_detail_carpool_textview_endplace);
			this.findViewById(R.id.deal_detail_carpool_imageview_startandend_pic).setOnClickListener(this);
			break;
		}
		
		commentTitleView = (TextView)this.findViewById(R.id.common_detail_comment_tip_view_textview_title);
		// Index 9 is the fallback for unlisted kinds; each listed kind overrides it with its own
		// index.
		int color = AppHelper.getThemeColor(9);
		switch (dealKind) {
		case 1:
			color = AppHelper.getThemeColor(6);
			break;
		case 2:
			color = AppHelper.getThemeColor(5);
			break;
		case 3:
			color = AppHelper.getThemeColor(7);
			break;
		case 5:
			color = AppHelper.getThemeColor(4);
			break;
		}
		commentTitleView.setTextColor(color);
		LinearLayout tipLayout = (LinearLayout)this.findViewById(R.id.common_detail_comment_tip_view_linearlayout);
		tipLayout.setOnClickListener(this);
		
		LinearLayout operationLayout = (LinearLayout)this.findViewById(R.id.deal_detail_linearlayout_operation);
		// Owner tools appear only for the owner's deals in status 1. The seat-count update button
		// is further limited to carpool deals.
		if (isOwnDeal() && deal.getStatus() == 1) {
			
			operationLayout.setVisibility(View.VISIBLE);
			
			Button topBtn = (Button)this.findViewById(R.id.deal_detail_btn_set_to_top);
			topBtn.setOnClickListener(this);
			
			Button updateBtn = (Button)this.findViewById(R.id.deal_detail_btn_update);
			if (dealKind == 5 && deal.getStatus() == 1) {
				updateBtn.setText("更新座位数");
				updateBtn.setVisibility(View.VISIBLE);
				updateBtn.setOnClickListener(this);
			} else
				updateBtn.setVisibility(View.GONE);
			
		} else {
			operationLayout.setVisibility(View.GONE);
		}
		
		// The report link is hidden on the user's own deals; for other deals it is tinted and
		// given a background to match the kind.
		LinearLayout reportLayout = (LinearLayout)this.findViewById(R.id.common_detail_report_linearlayout);
		if (isOwnDeal()) {
			reportLayout.setVisibility(View.GONE);
		} else {
			reportLayout.setVisibility(View.VISIBLE);
			TextView reportBtn = (TextView)this.findViewById(R.id.common_detail_report_textview_report);
			reportBtn.setOnClickListener(this);
			reportBtn.setTextColor(themeColor);
			switch (dealKind) {
			case 1:
				reportBtn.setBackgroundResource(R.drawable.cell_type_bg_dealusedgoods_corner3);
				break;
			case 2:
				reportBtn.setBackgroundResource(R.drawable.cell_type_bg_dealhouse_corner3);
				break;
			case 3:
				reportBtn.setBackgroundResource(R.drawable.cell_type_bg_dealjob_corner3);
				break;
			case 5:
				reportBtn.setBackgroundResource(R.drawable.cell_type_bg_dealcarpool_corner3);
				break;
			}
		}
		
		// Wires the bottom bar's favorite, call, comment and share buttons to onClick, and colours
		// the divider line and share icon by kind.
		View line_1px = (View)this.findViewById(R.id.common_detail_bottom_view_1px_line);
		favoriteButton = (ImageButton) findViewById(R.id.common_detail_bottom_ib_favorite);
		ImageButton telButton = (ImageButton) findViewById(R.id.common_detail_bottom_ib_tel);
		ImageButton commentButton = (ImageButton) findViewById(R.id.common_detail_bottom_ib_comment);
		ImageButton shareButton = (ImageButton)this.findViewById(R.id.common_detail_bottom_ib_share);

		favoriteButton.setOnClickListener(this);
		telButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		switch (dealKind) {
		case 1:
			line_1px.setBackgroundResource(R.color.theme_usedgoods_color);
			shareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_ug));
			break;
		case 2:
			line_1px.setBackgroundResource(R.color.theme_house_color);
			shareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_house));
			break;
		case 3:
			line_1px.setBackgroundResource(R.color.theme_job_color);
			shareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_job));
			break;
		case 5:
			line_1px.setBackgroundResource(R.color.theme_carpool_color);
			shareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_car));
			break;
		}
		
	}
	
	/**
	 * Returns unless the user owns a carpool deal. The options run from 0 to the car's seat count;
	 * for example, 4 seats give "0" through "4", five entries.
	 */
	private void showSeatPicker() {
		
		if (! (isOwnDeal() && dealKind == 5) )
			return;
		
		CarDealItem car = (CarDealItem)deal;
		int maxNum = car.getSeatNum();
		String[] options = new String[maxNum + 1];
		for (int i=0; i<=maxNum; ++i)
			options[i] = "" + i;
		
		AppHelper.getInstance().pageSize = -1;
		// Offers edit the remaining seats, while requests edit the number of seats wanted.
		String title = (car.getSupplyOrDemand() == 1) ? "更新剩余座位数" : "更新需求座位数";
		seatPicker = new SingleWheelPickerPopup(this, title, options);
		seatPicker.show(findViewById(R.id.deal_detail_linearlayout_main), 0);
		// The dismiss listener is attached after show and handles the chosen value.
		seatPicker.setOnDismissListener(new DealDetailSeatDismissListener(this));
	}
	
	/**
	 * Hides the counter when there are no images; otherwise it shows a one-based position, so
	 * index 0 of 3 images reads 1/3.
	 */
	final void updatePhotoIndex() {
		
		if (deal == null || deal.getImages() == null || deal.getImages().length <= 0) {
			photoIndexView.setVisibility(View.GONE);
			return;
		}
		
		photoIndexView.setVisibility(View.VISIBLE);
		photoIndexView.setText((currentPhotoIndex+1)+"/"+deal.getImages().length);
	}

	/**
	 * Only delegates to Activity.finish.
	 */
	@Override
	public void finish() {
		
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Canceled results are ignored, and only the photo request code is handled.
		if(resultCode==Activity.RESULT_OK) {

            switch (requestCode) {
            case photoRequestCode:
            	if (data != null) {
					// Without the extra the pager goes back to page 0; setCurrentItem with true
					// animates the scroll.
					this.currentPhotoIndex = data.getIntExtra("curPageIndex", 0);
					this.photoPager.setCurrentItem(currentPhotoIndex, true);
					updatePhotoIndex();
				}
            	break;
			default:
				break;
			}
		}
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
	 * Calls finish directly instead of the default back handling.
	 */
	@Override
	public void onBackPressed() {
		
		finish();
	}

	@Override
	public void onClick(View view) {
		
		// Repeated taps that FastClickUtils reports as too fast are dropped before any action
		// runs.
		if (FastClickUtils.isFastClick())
			return;
		
		switch (view.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		// Opens the poster's home page with the poster's user id and name.
		case R.id.nav_title_user_ll:
			
			Intent userIntent = new Intent();
			userIntent.setClass(DealDetailActivity.this, MyHomePageActivity.class);
			userIntent.putExtra("userId", this.deal.getUser().getId());
			userIntent.putExtra("username", this.deal.getUser().getUsername());
			startActivity(userIntent);
			break;
		// Logs a map-click event per kind, then opens a single-pin map at the deal's coordinates
		// in the theme colour.
		case R.id.deal_detail_imageview_address_pic:
			
			switch (dealKind) {
			case 1:
				AppHelper.trackEvent(DealDetailActivity.this, "UGClickMap");
				break;
			case 2:
				AppHelper.trackEvent(DealDetailActivity.this, "HouseClickMap");
				break;
			case 3:
				AppHelper.trackEvent(DealDetailActivity.this, "JobClickMap");
				break;
			case 5:
				AppHelper.trackEvent(DealDetailActivity.this, "CarClickMap");
				break;
			}
			
			Intent intent = new Intent();
			intent.setClass(DealDetailActivity.this, WCMapShowActivity.class);
			intent.putExtra("currentThemeColor", this.themeColor);
			intent.putExtra("pinName", "地点");
			intent.putExtra("latitude", this.deal.getLatitude());
			intent.putExtra("longitude", this.deal.getLongitude());
			
			DealDetailActivity.this.startActivity(intent);
			break;
		// The update button does something only for carpool deals, where it opens the seat picker.
		case R.id.deal_detail_btn_update:
			
			switch (dealKind) {
			case 5:
				showSeatPicker();
				break;
			}
			break;
		case R.id.deal_detail_btn_set_to_top:
			
			Intent contactIntent= new Intent(this, ContactUsActivity.class);
			contactIntent.putExtra("isSetToTop", true);
			startActivity(contactIntent);
			break;
		// The comment title and the bottom comment button both open the comment list. moduleId is
		// set per kind, so an unlisted kind sends none.
		case R.id.common_detail_comment_tip_view_linearlayout:
		case R.id.common_detail_bottom_ib_comment:
			
			Intent commentIntent = new Intent(DealDetailActivity.this, WCCommentListActivity.class);
			switch (dealKind) {
			case 1:
				commentIntent.putExtra("moduleId", 6);
				break;
			case 2:
				commentIntent.putExtra("moduleId", 5);
				break;
			case 3:
				commentIntent.putExtra("moduleId", 7);
				break;
			case 5:
				commentIntent.putExtra("moduleId", 4);
				break;
			}
			commentIntent.putExtra("objectId", this.deal.getId());
			commentIntent.putExtra("authorUserId", this.deal.getUserId());
			
			startActivity(commentIntent);
			break;
		// Requires a logged-in session. Removing a favorite asks for confirmation first, while
		// adding one calls toggleFavorite at once.
		case R.id.common_detail_bottom_ib_favorite:
			
			if (!UserSession.getInstance().isLoggedIn())
				AppHelper.showLoginRequiredDialog(this);
			else {
				if (deal.getFavorited() > 0) {
					new AlertDialog.Builder(DealDetailActivity.this)
					.setTitle("确定取消收藏吗？")
					.setPositiveButton("确定",  new DealDetailRetryListener(this))
					.setNegativeButton("取消", null)
					.show();
				} else {
					toggleFavorite();
				}
			}
			break;
		case R.id.common_detail_bottom_ib_tel:

			// Calling is allowed only while the deal is in status 1; any other status shows the
			// 已过期 ("expired") toast.
			if (deal.getStatus() != 1) {
				WCApplication.showToast("已过期");	
				return ;
			}
			
			switch (dealKind) {
			case 1:
				AppHelper.trackEvent(DealDetailActivity.this, "UGCall");
				break;
			case 2:
				AppHelper.trackEvent(DealDetailActivity.this, "HouseCall");
				break;
			case 3:
				AppHelper.trackEvent(DealDetailActivity.this, "JobCall");
				break;
			case 5:
				AppHelper.trackEvent(DealDetailActivity.this, "CarCall");
				break;
			}
			
			// The dialog lists a single entry, the contact name and phone joined by a colon;
			// DealDetailCallListener receives the selection.
			new AlertDialog.Builder(DealDetailActivity.this)
			.setTitle("【在怀仁】怀仁人都在玩的手机软件")
			.setItems(new String[]{(deal.getDealPerson() + ":" + deal.getDealPhone())},
					new DealDetailCallListener(this))
			.show();
			break;
		case R.id.common_detail_bottom_ib_share:
			
			AppHelper.shareContent(DealDetailActivity.this, deal.getShare());
			break;
		// Reporting requires a login. The report kind sent follows the deal kind, and an unlisted
		// kind sends no kind extra.
		case R.id.common_detail_report_textview_report:
			
			if (!UserSession.getInstance().isLoggedIn())
				AppHelper.showLoginRequiredDialog(this);
			else {
				Intent reportIntent = new Intent(this, WCReportActivity.class);
				reportIntent.putExtra("userId2", deal.getUserId());
				reportIntent.putExtra("objectId", deal.getId());
				switch (dealKind) {
				case 1:
					reportIntent.putExtra("kind", 6);
					break;
				case 2:
					reportIntent.putExtra("kind", 7);
					break;
				case 3:
					reportIntent.putExtra("kind", 8);
					break;
				case 5:
					reportIntent.putExtra("kind", 10);
					break;
				}
				startActivity(reportIntent);
			}
			break;
        // Opens the carpool route map with both the start and the end coordinates, in the carpool
        // theme colour.
        case R.id.deal_detail_carpool_imageview_startandend_pic:
        	
        	CarDealItem car = (CarDealItem)deal;
        	
    		Intent carIntent = new Intent();
    		carIntent.setClass(this, WCMapShowCarpoolStartAndEndPlaceActivity.class);
    		carIntent.putExtra("currentThemeColor", getResources().getColor(R.color.theme_carpool_color));
    		carIntent.putExtra("startLatitude", car.getStartLatitude());
    		carIntent.putExtra("startLongitude", car.getStartLongitude());
    		carIntent.putExtra("endLatitude", car.getEndLatitude());
    		carIntent.putExtra("endLongitude", car.getEndLongitude());
			
			DealDetailActivity.this.startActivity(carIntent);
			break;
		}
	}
	
	/**
	 * One page per image URL. Each page's view is its own key: instantiateItem returns the view
	 * and isViewFromObject compares by identity.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		private String[] urls;
		private LayoutInflater inflater;
		final DealDetailActivity activity = DealDetailActivity.this;

		PhotoPagerAdapter(String[] imageUrls) {
			urls = imageUrls;
			inflater = DealDetailActivity.this.getLayoutInflater();
		}

		/**
		 * Removes the page view that instantiateItem added, so pages the pager no longer keeps are
		 * not left in the container.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null URL array gives zero pages, not an exception.
			return urls == null ? 0 : urls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflating with attachToRoot false and then calling addView lets the pager control
			// where the page is inserted.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The click listener gets the page position, so a tap knows which image was chosen.
			imageLayout.setOnClickListener(new DealDetailImageClickListener(this, position));

			// The spinner is handed to the progress listener, which can show it while the image
			// loads.
			imageLoader.displayImage(urls[position], imageView, photoOptions, new DealDetailImageProgressListener(this, spinner));

			// Adding at index 0 places the page in the container; the pager lays pages out by
			// position, not by child order.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
}
