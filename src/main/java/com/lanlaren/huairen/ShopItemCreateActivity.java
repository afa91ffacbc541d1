/*
 * Drives one form that either creates or edits a priced item, or edits or deletes a sales entry
 * with start and end dates, and shows the entry's photos in a swipeable pager. The mode comes from
 * the launching intent's extras. onCreate fills the fields from those extras, and onResume binds
 * HttpConnectionService once. A click is validated, then a confirmation dialog hands the activity
 * to a listener object. The POST requests run through the bound service, and their callbacks parse
 * a state field, set the activity result and finish. The photoPaths array is shared by the pager,
 * the semicolon-joined request field and the returned results; an album change sets photosChanged,
 * so finish reports the new photos.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.YmdDatePickerWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every clickable view; initViews registers it, and onClick
 * dispatches on the view id.
 */
public class ShopItemCreateActivity extends Activity implements View.OnClickListener {

	private final String logTag = "ShopIdentifyActivity";
	/**
	 * Stays null until onServiceConnected runs, so every request method checks it before sending.
	 */
	private HttpConnectionService httpService;
	private HttpServiceConnection serviceConnection;
	/**
	 * Set at the end of onCreate and cleared in the first onResume, so the service is bound once
	 * per instance rather than on every resume.
	 */
	private boolean pendingBind;

	/**
	 * Becomes true only when the album screen returns under request code 1001; finish then builds
	 * a result so the caller sees the new photos.
	 */
	private boolean photosChanged = false;
	private ViewPager photoPager;
	/**
	 * Starts empty but can become null, either from a missing extra or from an empty album result,
	 * so every reader checks for null before using the length.
	 */
	String[] photoPaths = new String[0];
	/**
	 * Zero-based pager position, shown one-based by refreshPhotoIndex.
	 */
	int currentPhotoIndex = 0;
	private PhotoPagerAdapter photoPagerAdapter;

	private Button manageAlbumButton;
	private TextView photoIndexText;
	private EditText titleEdit;
	private LinearLayout priceLayout;
	private EditText priceEdit;
	private EditText originPriceEdit;

	private LinearLayout salesTimeLayout;
	private RelativeLayout startTimeLayout;
	private RelativeLayout endTimeLayout;
	EditText startTimeEdit;
	EditText endTimeEdit;
	private YmdDatePickerWindow startTimePicker;
	private YmdDatePickerWindow endTimePicker;
	String startTime;
	String endTime;

	private EditText contentEdit;

	private Button submitButton;
	private LinearLayout salesButtonsLayout;
	private Button deleteButton;
	private Button updateButton;
	private ProgressDialog progressDialog;
	/**
	 * Copied from the extras unchanged and echoed back in returnItemResult, so the caller can
	 * locate the edited entry.
	 */
	private int originIndex;

	/**
	 * isCreate and isSales pick the mode, and itemId greater than zero makes submitItem update
	 * instead of create; without extras the defaults describe a new priced item.
	 */
	private boolean isCreate = false;
	private boolean isSales = false;
	private int shopId = 0;
	private int itemId = 0;
	private int itemKind = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_item_create);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isCreate = extras.getBoolean("isCreate", false);
			isSales = extras.getBoolean("isSales", false);
			shopId = extras.getInt("shopId");
			itemId = extras.getInt("itemId");
			itemKind = extras.getInt("itemKind");
		}
		// Must be built before initViews and setupPhotoPager, because pager pages pass
		// imageOptions to the loader as soon as they are instantiated.
		imageOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		initViews();

		// Prefill runs only when editing and extras exist; a new entry starts with empty fields
		// and an empty pager.
		if (isCreate == false && extras != null) {
			// getStringArray returns null when the key is absent; refreshPhotoIndex and the
			// adapter's getCount both handle null.
			photoPaths = extras.getStringArray("item_images");
			setupPhotoPager();

			// 顶部标题
			titleEdit.setText(extras.getString("item_title"));
			// 详细内容
			contentEdit.setText(extras.getString("item_content"));

			// The server date strings are normalised into startTime and endTime, which later seed
			// the pickers; the edit boxes show the dotted form. The delete button is enabled only
			// on this path.
			if (isSales) {
				startTime = DateUtils
						.toDateString(extras.getString("item_starttime"));
				startTimeEdit.setText(DateUtils.toDotDate(startTime));
				endTime = DateUtils
						.toDateString(extras.getString("item_endtime"));
				endTimeEdit.setText(DateUtils.toDotDate(endTime));
				deleteButton.setEnabled(true);
			} else {
				originIndex = extras.getInt("item_origin_index");

				int itemPrice = extras.getInt("item_price");
				int itemOriginPrice = extras.getInt("item_origin_price");
				// Prices travel as integers in tenths: a stored 125 is divided by 10.0f and shown
				// as "12.5".
				priceEdit.setText("" + Math.round(itemPrice) / 10.0f);
				// An origin price of 0 leaves the field empty, and submitItem treats an empty
				// field as having no origin price.
				originPriceEdit
						.setText(itemOriginPrice > 0 ? ""
								+ Math.round(itemOriginPrice) / 10.0f : "");
			}
		}
		pendingBind = true;
	}

	@Override
	protected void onDestroy() {
		// onServiceDisconnected clears this field, in which case unbindService is skipped here.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pendingBind) {
			bindHttpService();
		}
		pendingBind = false;
	}

	@Override
	public void onClick(View v) {
		// Clicks that FastClickUtils reports as too quick are dropped before dispatch.
		if (FastClickUtils.isFastClick())
			return;

		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			confirmExit();
			break;

		// Sends the current paths to the album screen under request code 1001, which
		// onActivityResult uses to take back the edited list.
		case R.id.shop_item_create_btn_manage_album: {
			ScreenUtil.hideKeyboard(titleEdit);
			Intent manageAlbumIntent = new Intent(this,
					WCShopManageAlbumActivity.class);
			manageAlbumIntent.putExtra("ShopAlbumManage_IsShop", false);
			manageAlbumIntent.putExtra("ShopAlbumManage_ItemKind", itemKind);
			manageAlbumIntent.putExtra("ShopAlbumManage_ShopOrItemId", itemId);
			manageAlbumIntent.putExtra("ShopAlbumManage_Images", photoPaths);
			startActivityForResult(manageAlbumIntent, 1001);
		}
			break;

		case R.id.shop_item_create_sales_relativelayout_start_time:
		case R.id.shop_item_create_sales_et_start_time_header:
			showStartTimePicker();
			break;

		case R.id.shop_item_create_sales_relativelayout_end_time:
		case R.id.shop_item_create_sales_et_end_time_header:
			showEndTimePicker();
			break;

		case R.id.shop_item_create_btn_do:
			submitItem();
			break;

		// Deletion asks first; the positive button receives the activity through
		// SalesDeleteConfirmListener.
		case R.id.shop_item_sales_manage_btn_delete: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("确定删除促销活动吗？")
					.setMessage("您的店面主页将不再显示促销活动")
					.setPositiveButton("确定", new SalesDeleteConfirmListener(this))
					.setNegativeButton("取消", null);
			builder.show();
		}
			break;

		case R.id.shop_item_sales_manage_btn_update:
			confirmSalesSubmit();
			break;

		default:
			break;
		}
	}

	/**
	 * Called on the first load and after each album result; it builds a new adapter over the
	 * current array and leaves currentPhotoIndex as it was.
	 */
	private void setupPhotoPager() {
		refreshPhotoIndex();
		photoPagerAdapter = new PhotoPagerAdapter(photoPaths);
		photoPager.setAdapter(photoPagerAdapter);
	}

	/**
	 * With currentPhotoIndex 2 and five paths, the label reads "3/5"; with no paths, the label is
	 * hidden.
	 */
	final void refreshPhotoIndex() {
		if (photoPaths != null && photoPaths.length > 0) {
			photoIndexText.setVisibility(View.VISIBLE);
			photoIndexText.setText((currentPhotoIndex + 1) + "/"
					+ photoPaths.length);
		} else {
			photoIndexText.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter keeps its own reference to the array it was given, so assigning a new photoPaths
	 * has no effect on the pager until setupPhotoPager makes a new adapter.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		final ShopItemCreateActivity activity = ShopItemCreateActivity.this;

		private LayoutInflater inflater;
		private String[] photoPaths;

		PhotoPagerAdapter(String[] photoPaths) {
			this.photoPaths = photoPaths;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return photoPaths == null ? 0 : photoPaths.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The page is inflated without being attached, and addView below inserts it at index
			// 0.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			imageLayout.setOnClickListener(new PhotoClickListener(this,
					position));

			// imageLoader is set by its field initializer, which runs before onCreate, so it is
			// ready here; the callback receives the spinner for this page.
			imageLoader
					.displayImage(
							photoPaths[position],
							imageView, imageOptions,
							new PhotoLoadCallback(this, spinner));

			view.addView(imageLayout, 0);
			// Returning the view as its own key is what lets isViewFromObject use a plain identity
			// comparison.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * A new picker window is created on each call and seeded with startTime, which is null for a
	 * new sales entry.
	 */
	private void showStartTimePicker() {
		ScreenUtil.hideKeyboard(titleEdit);
		startTimePicker = new YmdDatePickerWindow(this, "开始时间");
		startTimePicker.showWithDate(
				findViewById(R.id.shop_item_create_scrollview_main), startTime);
		startTimePicker
				.setOnDismissListener(new ShopItemCreateCategoryDismissListener(
						this));
	}

	private void showEndTimePicker() {
		ScreenUtil.hideKeyboard(titleEdit);
		endTimePicker = new YmdDatePickerWindow(this, "结束时间");
		endTimePicker.showWithDate(
				findViewById(R.id.shop_item_create_scrollview_main), endTime);
		endTimePicker.setOnDismissListener(new EndTimePickerDismissListener(
				this));
	}

	/**
	 * Used by both the back arrow and onBackPressed, so leaving the screen always asks first.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("真的要退出吗？").setMessage("您在本页填写的内容将不会被保存哦")
				.setPositiveButton("确定", new ExitConfirmListener(this))
				.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Checks run in order: a title of 1 to 30 characters after trimming, then a start date, then
	 * an end date, then the date order. The first failure shows a toast, focuses the relevant
	 * input or picker, and returns.
	 */
	private void confirmSalesSubmit() {
		String itemTitle = titleEdit.getText().toString().trim();
		if (itemTitle.length() < 1) {
			WCApplication.showToast(this, "请填写标题");
			ScreenUtil.showKeyboard(titleEdit);
			return;
		} else if (itemTitle.length() > 30) {
			WCApplication.showToast(this, "标题最多30个字");
			ScreenUtil.showKeyboard(titleEdit);
			return;
		}

		if (startTime == null) {
			WCApplication.showToast(this, "请选择开始时间");
			showStartTimePicker();
			return;
		}
		if (endTime == null) {
			WCApplication.showToast(this, "请选择结束时间");
			showEndTimePicker();
			return;
		}
		// Rejected when DateUtils.isNotBefore(startTime, endTime) returns false.
		if (!DateUtils.isNotBefore(startTime, endTime)) {
			WCApplication.showToast(this, "结束时间错误");
			showEndTimePicker();
			return;
		}

		ScreenUtil.hideKeyboard(titleEdit);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("确定发布促销活动吗？").setMessage("促销活动信息将显示在您的店面主页")
				.setPositiveButton("确定", new ShopItemCreateConfirmListener(this))
				.setNegativeButton("取消", null);
		builder.show();
	}

	/**
	 * Sends the sales form with doType 1; the progress dialog stays up until a callback closes it.
	 */
	final void updateSales() {
		showProgressWithMessage(true, "请稍等");
		// 构造http参数
		String itemTitle = titleEdit.getText().toString().trim();
		String contentDescription = contentEdit.getText().toString().trim();
		// The edit boxes hold dotted dates, so the dots are turned into dashes before sending.
		String startDate = startTimeEdit.getText().toString().trim()
				.replace(".", "-");
		String endDate = endTimeEdit.getText().toString().trim()
				.replace(".", "-");
		Bundle bundle = new Bundle();
		bundle.putInt("doType", 1);
		bundle.putInt("kind", 3);
		bundle.putInt("shopId", shopId);
		bundle.putString("title", itemTitle);
		bundle.putString("description", contentDescription);
		bundle.putString("startTime", startDate);
		bundle.putString("endTime", endDate);
		String images = joinPhotoPaths();
		// The images field is left out entirely when there are no photos, since joinPhotoPaths
		// then returns an empty string.
		if (images != null && images.length() > 0) {
			bundle.putString("images", images);
		}
		// 启动网络请求
		if (httpService != null) {
			httpService.startRequest("item/updateSalesApi",
					HttpUtils.HttpMethod.POST, bundle, new SalesUploadCallback());
		} else {
			// When the service is not yet bound, this branch only starts the binding and sends
			// nothing.
			bindHttpService();
		}
	}

	/**
	 * Success means state 0; the raw response is passed back under jsonStrResult, and isDelete and
	 * refreshPhotosOnly are both false.
	 */
	class SalesUploadCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			showProgress(false);
			try {
				JSONObject jsonObj = JsonUtils.parseResponse(
						ShopItemCreateActivity.this, result);
				if (jsonObj != null && jsonObj.getInt("state") == 0) {
					WCApplication.showToast(ShopItemCreateActivity.this, "上传成功");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isDelete", false);
					bundle.putBoolean("refreshPhotosOnly", false);
					bundle.putString("jsonStrResult", result);
					intent.putExtras(bundle);
					// finish runs after this, so when photosChanged is true, returnPhotosResult
					// replaces this result.
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					WCApplication.showToast(ShopItemCreateActivity.this, "上传失败");
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Uses the same endpoint as updateSales; doType 2 and shopId tell the server which operation
	 * to run.
	 */
	final void deleteSales() {
		showProgressWithMessage(true, "请稍等");
		// 构造http参数
		Bundle bundle = new Bundle();
		bundle.putInt("doType", 2);
		bundle.putInt("shopId", shopId);
		// 启动网络请求
		if (httpService != null) {
			httpService.startRequest("item/updateSalesApi",
					HttpUtils.HttpMethod.POST, bundle, new ItemDeleteCallback());
		} else {
			bindHttpService();
		}
	}

	class ItemDeleteCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			showProgress(false);
			try {
				JSONObject jsonObj = JsonUtils.parseResponse(
						ShopItemCreateActivity.this, result);
				if (jsonObj != null && jsonObj.getInt("state") == 0) {
					WCApplication.showToast(ShopItemCreateActivity.this, "删除成功");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// Only isDelete is set, so the caller can tell a deletion apart from an update
					// by that flag.
					bundle.putBoolean("isDelete", true);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					WCApplication.showToast(ShopItemCreateActivity.this, "删除失败");
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Validates the item form before any confirmation dialog appears; createItem and updateItem
	 * parse the same fields again and rely on these checks having passed.
	 */
	private void submitItem() {
		String itemTitle = titleEdit.getText().toString().trim();
		String itemPrice = priceEdit.getText().toString().trim();
		String itemOriginPrice = originPriceEdit.getText().toString().trim();
		if (itemTitle.length() < 1) {
			WCApplication.showToast(this, "请填写标题");
			ScreenUtil.showKeyboard(titleEdit);
			return;
		} else if (itemTitle.length() > 30) {
			WCApplication.showToast(this, "标题最多30个字");
			ScreenUtil.showKeyboard(titleEdit);
			return;
		} else if (itemPrice.length() < 1) {
			WCApplication.showToast(this, "请填写商品现价");
			ScreenUtil.showKeyboard(priceEdit);
			return;
		}

		int priceCents;
		int originPriceCents = 0;
		try {
			// Input is scaled by 10 and truncated: "12.5" becomes 125, while "0.05" becomes 0 and
			// is rejected as a missing price below.
			priceCents = (int) (Float.parseFloat(itemPrice) * 10);
			if (itemOriginPrice.length() > 0) {
				originPriceCents = (int) (Float.parseFloat(itemOriginPrice) * 10);
			}
		} catch (NumberFormatException e) {
			WCApplication.showToast(this, "价格输入错误");
			ScreenUtil.showKeyboard(priceEdit);
			return;
		}

		// A price that parses to zero is rejected with the same message as an empty price.
		if (itemPrice.length() < 1 || priceCents == 0) {
			WCApplication.showToast(this, "请填写商品现价");
			ScreenUtil.showKeyboard(priceEdit);
			return;
		} else if (itemOriginPrice.length() > 0
				&& originPriceCents < priceCents) {
			WCApplication.showToast(this, "价格输入错误");
			ScreenUtil.showKeyboard(priceEdit);
			return;
		} else if (itemPrice.length() > 9) {
			WCApplication.showToast(this, "价格输入错误");
			ScreenUtil.showKeyboard(priceEdit);
			return;
		} else if (itemOriginPrice.length() > 9) {
			WCApplication.showToast(this, "价格输入错误");
			ScreenUtil.showKeyboard(originPriceEdit);
			return;
		}

		ScreenUtil.hideKeyboard(titleEdit);
		// An existing item (itemId above zero) gets an update prompt, and a new item gets an
		// upload prompt.
		if (itemId > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("确定修改该商品吗？")
					.setPositiveButton("确定",
							new ShopItemCreateSubmitListener(this))
					.setNegativeButton("取消", null);
			builder.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("确定上传商品吗？").setMessage("将被展示在您的店面")
					.setPositiveButton("确定",
							new ShopItemCreateCancelListener(this))
					.setNegativeButton("取消", null);
			builder.show();
		}
	}

	/**
	 * Sends kind 1 with shopId; this path re-parses the prices without a try block, trusting the
	 * earlier submitItem validation.
	 */
	final void createItem() {
		showProgressWithMessage(true, "请稍等");
		// 构造http参数
		String itemTitle = titleEdit.getText().toString().trim();
		String itemPrice = priceEdit.getText().toString().trim();
		String itemOriginPrice = originPriceEdit.getText().toString().trim();
		int priceCents = (int) (Float.parseFloat(itemPrice) * 10);
		int originPriceCents = 0;
		if (itemOriginPrice.length() > 0) {
			originPriceCents = (int) (Float.parseFloat(itemOriginPrice) * 10);
		}
		// sales is the price as a percentage of the origin price: 80 over 100 gives 80, and a
		// missing origin price gives 100.
		int sales = originPriceCents == 0 ? 100
				: (priceCents * 100 / originPriceCents);

		String contentDescription = contentEdit.getText().toString().trim();
		Bundle bundle = new Bundle();
		bundle.putInt("kind", 1);
		bundle.putInt("shopId", shopId);
		bundle.putString("title", itemTitle);
		bundle.putString("description", contentDescription);
		bundle.putInt("price", priceCents);
		bundle.putInt("originPrice", originPriceCents);
		bundle.putInt("sales", sales);
		String images = joinPhotoPaths();
		if (images != null && images.length() > 0) {
			bundle.putString("images", images);
		}
		// 启动网络请求
		if (httpService != null) {
			httpService.startRequest("item/createApi", HttpUtils.HttpMethod.POST, bundle,
					new ItemUploadCallback());
		} else {
			bindHttpService();
		}
	}

	/**
	 * State 0 returns the raw response under items_jsonStrResult and finishes. State 1001 shows
	 * the server's data text in a dialog when data is present; any other state only shows a toast.
	 */
	class ItemUploadCallback extends SimpleRequestCallback {
		final ShopItemCreateActivity activity = ShopItemCreateActivity.this;

		@Override
		public void onSuccess(String result) {
			showProgress(false);
			try {
				JSONObject jsonObj = JsonUtils.parseResponse(
						ShopItemCreateActivity.this, result);
				if (jsonObj != null && jsonObj.getInt("state") == 0) {
					WCApplication.showToast(ShopItemCreateActivity.this, "上传成功");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("items_jsonStrResult", result);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else if (jsonObj != null && jsonObj.getInt("state") == 1001) {
					if (jsonObj.isNull("data")) {
						WCApplication.showToast("上传失败");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShopItemCreateActivity.this)
								.setTitle("温馨提示")
								.setMessage(jsonObj.getString("data"))
								.setPositiveButton("确定",
										new ServerWarningListener(this))
								.setNegativeButton("取消", null);
						builder.show();
					}
				} else {
					WCApplication.showToast("上传失败");
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Same fields and computations as createItem, but identifies the entry by itemId and does not
	 * send kind or shopId.
	 */
	final void updateItem() {
		showProgressWithMessage(true, "请稍等");
		// 构造http参数
		String itemTitle = titleEdit.getText().toString().trim();
		String itemPrice = priceEdit.getText().toString().trim();
		String itemOriginPrice = originPriceEdit.getText().toString().trim();
		int priceCents = (int) (Float.parseFloat(itemPrice) * 10);
		int originPriceCents = 0;
		if (itemOriginPrice.length() > 0) {
			originPriceCents = (int) (Float.parseFloat(itemOriginPrice) * 10);
		}
		int sales = originPriceCents == 0 ? 100
				: (priceCents * 100 / originPriceCents);

		String contentDescription = contentEdit.getText().toString().trim();
		Bundle bundle = new Bundle();
		bundle.putInt("itemId", itemId);
		bundle.putString("title", itemTitle);
		bundle.putString("description", contentDescription);
		bundle.putInt("price", priceCents);
		bundle.putInt("originPrice", originPriceCents);
		bundle.putInt("sales", sales);
		String images = joinPhotoPaths();
		if (images != null && images.length() > 0) {
			bundle.putString("images", images);
		}
		// 启动网络请求
		if (httpService != null) {
			httpService.startRequest("item/updateApi", HttpUtils.HttpMethod.POST, bundle,
					new ItemUpdateCallback());
		} else {
			bindHttpService();
		}
	}

	/**
	 * On state 1001 the server text is shown with a single button and no listener, so the user
	 * stays on the form.
	 */
	class ItemUpdateCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String result) {
			showProgress(false);
			try {
				JSONObject jsonObj = JsonUtils.parseResponse(
						ShopItemCreateActivity.this, result);
				if (jsonObj != null && jsonObj.getInt("state") == 0) {
					WCApplication.showToast(ShopItemCreateActivity.this, "更新成功");
					// Sets the result from the current form fields before finishing; finish then
					// builds the same result again if photosChanged is true.
					returnItemResult();
					finish();
				} else if (jsonObj != null && jsonObj.getInt("state") == 1001) {
					if (jsonObj.isNull("data")) {
						WCApplication.showToast("上传失败");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShopItemCreateActivity.this)
								.setTitle("温馨提示")
								.setMessage(jsonObj.getString("data"))
								.setNegativeButton("确定", null);
						builder.show();
					}
				} else {
					WCApplication.showToast("更新失败");
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Stores the bound service for later requests; a disconnect clears only the connection field,
	 * leaving httpService as it was.
	 */
	public class HttpServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			// cast the IBinder and get the HttpConnectionService instance
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) localBinder;
			httpService = binder.getService();
			Logger.write(logTag, "on Service onServiceConnected ");
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Logger.write(logTag, "on Service Disconnected ");
			serviceConnection = null;
		}
	}

	/**
	 * Each call creates and stores a new connection object, so onDestroy unbinds only the latest
	 * one.
	 */
	private void bindHttpService() {
		Intent serviceIntent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Joins with a leading separator and then drops it: ["a","b"] builds ";a;b" and returns "a;b".
	 * A null or empty array returns "".
	 */
	private String joinPhotoPaths() {
		if (photoPaths != null && photoPaths.length > 0) {
			String photoPathsStr = "";
			for (String imgPath : photoPaths) {
				photoPathsStr += ";" + imgPath;
			}
			return photoPathsStr.substring(1);
		}
		return "";
	}

	/**
	 * Rebuilds the edited item in the same extra keys that onCreate reads, so the caller can
	 * reopen or show it without another request.
	 */
	private void returnItemResult() {
		String itemPrice = priceEdit.getText().toString().trim();
		String itemOriginPrice = originPriceEdit.getText().toString().trim();
		int priceCents = (int) (Float.parseFloat(itemPrice) * 10);
		int originPriceCents = 0;
		if (itemOriginPrice.length() > 0) {
			originPriceCents = (int) (Float.parseFloat(itemOriginPrice) * 10);
		}
		int sales = originPriceCents == 0 ? 100
				: (priceCents * 100 / originPriceCents);

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("item_origin_index", originIndex);
		bundle.putBoolean("isCreate", false);
		bundle.putString("item_title", titleEdit.getText().toString().trim());
		bundle.putString("item_content", contentEdit.getText().toString()
				.trim());
		bundle.putInt("item_price", priceCents);
		bundle.putInt("item_origin_price", originPriceCents);
		bundle.putInt("item_sales", sales);
		String images = joinPhotoPaths();
		if (images != null && images.length() > 0) {
			// Splitting on ";" restores the array form; item_images is left out when there are no
			// photos.
			bundle.putStringArray("item_images", images.split(";"));
		}
		bundle.putBoolean("isSales", false);
		bundle.putInt("shopId", shopId);
		bundle.putInt("itemId", itemId);
		bundle.putInt("itemKind", 1);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Reports only the photo list for a sales entry, with refreshPhotosOnly set so the caller
	 * knows no other field changed.
	 */
	private void returnPhotosResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isDelete", false);
		bundle.putBoolean("refreshPhotosOnly", true);
		String images = joinPhotoPaths();
		if (images != null && images.length() > 0) {
			bundle.putStringArray("item_images", images.split(";"));
		}
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Any existing dialog is dismissed first, so at most one progress dialog is ever held; new
	 * dialogs cannot be cancelled by the user.
	 */
	private void showProgress(boolean show) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this,
					"请稍等...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Same as showProgress, but with a caller-supplied message.
	 */
	private void showProgressWithMessage(boolean show, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this,
					message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Binds every view and registers click handlers, then shows either the price block with one
	 * submit button or the date block with delete and update buttons, depending on isSales.
	 */
	private void initViews() {
		RelativeLayout navigationBar = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navigationBar.setBackgroundResource(R.color.theme_map_color); // 导航栏背景
		// 返回
		ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backButton.setOnClickListener(this);
		// 标题
		TextView titleLabel = (TextView) findViewById(R.id.nav_title_title_text);
		titleLabel.setText(isSales ? "管理促销活动" : "管理商品");

		RelativeLayout photoLayout = (RelativeLayout) findViewById(R.id.shop_item_create_relativelayout_photo);
		ViewGroup.LayoutParams layoutParams = photoLayout.getLayoutParams();
		// The photo area is stretched to the full screen height.
		layoutParams.height = ScreenUtil.getScreenHeight();
		photoLayout.setLayoutParams(layoutParams);

		manageAlbumButton = (Button) findViewById(R.id.shop_item_create_btn_manage_album);
		manageAlbumButton.setOnClickListener(this);

		photoIndexText = (TextView) findViewById(R.id.shop_item_create_tv_photo_index);
		photoPager = (ViewPager) findViewById(R.id.shop_item_create_viewpager_photo);
		photoPager.setOnPageChangeListener(new PhotoPageChangeListener(this));

		titleEdit = (EditText) findViewById(R.id.shop_item_create_tv_title);

		priceLayout = (LinearLayout) findViewById(R.id.shop_item_price_linearlayout);
		priceEdit = (EditText) findViewById(R.id.shop_item_create_et_price);
		originPriceEdit = (EditText) findViewById(R.id.shop_item_create_et_origin_price);

		salesTimeLayout = (LinearLayout) findViewById(R.id.shop_item_sales_start_end_time_linearlayout);
		startTimeLayout = (RelativeLayout) findViewById(R.id.shop_item_create_sales_relativelayout_start_time);
		endTimeLayout = (RelativeLayout) findViewById(R.id.shop_item_create_sales_relativelayout_end_time);
		startTimeEdit = (EditText) findViewById(R.id.shop_item_create_sales_et_start_time_header);
		endTimeEdit = (EditText) findViewById(R.id.shop_item_create_sales_et_end_time_header);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		startTimeEdit.setOnClickListener(this);
		endTimeEdit.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.shop_item_create_et_content);

		submitButton = (Button) findViewById(R.id.shop_item_create_btn_do);
		submitButton.setOnClickListener(this);
		salesButtonsLayout = (LinearLayout) findViewById(R.id.shop_item_sales_linearlayout_btns);
		deleteButton = (Button) findViewById(R.id.shop_item_sales_manage_btn_delete);
		deleteButton.setOnClickListener(this);
		updateButton = (Button) findViewById(R.id.shop_item_sales_manage_btn_update);
		updateButton.setOnClickListener(this);
		if (isSales) {
			manageAlbumButton.setText("点击管理促销活动相册");
			titleEdit.setHint("请填写促销活动标题（1~30个字）");
			contentEdit.setHint("请填写促销活动的详细描述...");
			priceLayout.setVisibility(View.GONE);
			salesTimeLayout.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
			salesButtonsLayout.setVisibility(View.VISIBLE);
		} else {
			manageAlbumButton.setText("点击管理商品相册");
			titleEdit.setHint("请填写商品名称（1~30个字）");
			contentEdit.setHint("请填写商品的详细描述...");
			// The button label follows the same itemId test that submitItem uses to choose update
			// or create.
			submitButton.setText((itemId > 0) ? "更 新 商 品" : "上 传 商 品");
			priceLayout.setVisibility(View.VISIBLE);
			salesTimeLayout.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			salesButtonsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled album screen leaves photoPaths
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 1000:
				if (data != null) {
					// Request code 1000 only moves the pager to the returned page and updates the
					// label.
					currentPhotoIndex = data.getIntExtra("curPageIndex", 0);
					photoPager.setCurrentItem(currentPhotoIndex, true);
					refreshPhotoIndex();
				}
				break;

			case 1001:
				if (data != null) {
					String photos = data.getStringExtra("photos");
					if (photos != null && photos.length() > 0) {
						// A non-empty string is split on ";", and an empty or missing one clears
						// the list to null; either way photosChanged is set and the pager is
						// rebuilt.
						photoPaths = photos.split(";");
					} else {
						photoPaths = null;
					}
					photosChanged = true;
					setupPhotoPager();
				}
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

	@Override
	public void finish() {
		// Only an existing entry with changed photos gets a result here, which covers leaving
		// through the exit dialog as well as finishing after a request.
		if (isCreate == false && photosChanged) {
			if (isSales) {
				returnPhotosResult();
			} else {
				returnItemResult();
			}
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key also goes through the exit confirmation instead of closing at once.
		confirmExit();
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;
}
