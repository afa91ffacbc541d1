/*
 * Shows one of the user's welfare orders and keeps it current from the server. The order arrives
 * serialized in the intent, is drawn at once by updateView, and is then refreshed through
 * HttpConnectionService by its id. MyDetailCallback swaps in the fresh order and redraws, or falls
 * back to the no-network view. The service is bound on the first onResume; a refresh asked for
 * before binding completes is held in requestHeld and sent from onServiceConnected. Taps lead to
 * the offer, the evaluation form, the shop, or a dialog of the shop's phone numbers, and a saved
 * evaluation triggers a new refresh.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.Goods;
import app.model.Shop;
import app.model.WelfareOrder;
import app.model.WelfareOrderParser;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

/**
 * One of my welfare orders: the offer, its consume code as a QR image while unconsumed (status 1),
 * the way to evaluate it (status 2) and the shop. Refreshed from "welfare/viewOrderApi" by orderId.
 */
public class WelfareMyDetailActivity extends Activity implements View.OnClickListener {

	private HttpConnectionService connectionService;
	private MyDetailServiceConnection serviceConnection;
	/** Set while a load waits for the binding; the connection then sends it. */
	private boolean requestHeld = false;
	/**
	 * Set in onCreate and cleared by the first onResume, so only that resume binds the service.
	 */
	private boolean loadPending = false;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions picOptions;

	/**
	 * Non-null once onCreate passes its check; it is replaced only by a server copy that carries
	 * an offer.
	 */
	WelfareOrder order;

	RelativeLayout noNetLayout;
	PullToRefreshScrollView refreshScrollView;
	private LinearLayout mainLayout;
	ImageView imageView;
	private TextView titleText;
	private TextView statusText;
	private LinearLayout qrcodeLayout;
	private ImageView qrcodeImage;
	private TextView codeText;
	private TextView expireTimeText;
	private LinearLayout doEvaluateLayout;
	private TextView shopModuleTitleText;
	ImageView avatarView;
	private TextView vipText;
	private TextView shopTitleText;
	private TextView shopSubTitleText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An evaluation was written: the order is now 已消费.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			refreshScrollView.setRefreshing();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (FastClickUtils.isFastClick())
			return;
		Intent intent;
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.welfare_my_detail_linearlayout_welfare:
			intent = new Intent(this, WelfareDetailActivity.class);
			// The offer page gets the order's kind and offer id, with showNaviRightShop passed as
			// true.
			intent.putExtra("welfareKind", order.getKind());
			intent.putExtra("welfareId", order.getWelfareId());
			intent.putExtra("showNaviRightShop", true);
			startActivity(intent);
			break;
		case R.id.welfare_my_detail_do_evaluate_linearlayout_main:
			intent = new Intent(this, WelfareEvaluateCreateActivity.class);
			intent.putExtra("welfareId", order.getWelfareId());
			// Request code 1000 is the one onActivityResult checks before reloading after an
			// evaluation is saved.
			startActivityForResult(intent, 1000);
			break;
		case R.id.welfare_detail_module_shop_linearlayout_main:
			// Without an offer there is no shop id to pass, so the tap does nothing.
			if (order.getWelfare() != null) {
				intent = new Intent(this, ShopDetailActivity.class);
				intent.putExtra("shopId", order.getWelfare().getShopId());
				startActivity(intent);
			}
			break;
		case R.id.welfare_detail_module_shop_iv_tel:
			Goods g = order.getWelfare();
			// Contacts must be present and non-empty; otherwise the tap opens no dialog.
			if (g != null && g.getShop() != null && g.getShop().getContacts() != null
					&& g.getShop().getContacts().length() > 0) {
				// Each comma-separated entry becomes one dialog row: a string with two commas
				// gives three rows, and String.split drops trailing empty entries, so a trailing
				// comma adds none.
				String[] phones = g.getShop().getContacts().split(",");
				new AlertDialog.Builder(this)
				.setTitle("电话预约、咨询")
				.setItems(phones, new WelfareMyDetailDialPhoneListener(this, phones))
				.show();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welfare_my_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		// The row object handed over by the list screen. Without it nothing can be drawn, so the
		// page closes before any view is touched.
		order = (WelfareOrder) getIntent().getSerializableExtra("welfareReserveItem");
		if (order == null) {
			finish();
			return;
		}

		// One option set serves both the offer picture and the shop logo: the same placeholder
		// while loading, for an empty URI and on failure, cached in memory and on disk, decoded as
		// RGB_565.
		picOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic100b)
				.showImageForEmptyUri(R.drawable.default_pic100b)
				.showImageOnFail(R.drawable.default_pic100b)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		initViews();
		// The list's copy is drawn first so the page is not blank while the refresh runs.
		updateView();
		loadPending = true;
		refreshScrollView.setRefreshing();
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "我的福利详情");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "我的福利详情");
		// Binds only on the first resume, and only when no binding has been started already.
		if (loadPending && serviceConnection == null) {
			bindConnectionService();
		}
		loadPending = false;
	}

	public class MyDetailServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			connectionService = binder.getService();
			// A refresh asked for while binding was still pending is sent as soon as the service
			// arrives.
			if (requestHeld) {
				refreshData();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
	}

	private void bindConnectionService() {
		Intent it = new Intent(this, HttpConnectionService.class);
		serviceConnection = new MyDetailServiceConnection();
		bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	final void refreshData() {
		Bundle params = new Bundle();
		params.putInt("orderId", order.getId());
		// Recomputed on each call: true only while no service is bound yet.
		requestHeld = connectionService == null;
		if (connectionService != null) {
			connectionService.startRequest("welfare/viewOrderApi", HttpUtils.HttpMethod.POST, params, new MyDetailCallback());
		} else if (serviceConnection == null) {
			bindConnectionService();
		}
	}

	class MyDetailCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String content) {
			// Stays false unless the server answered state 0 or 1001 with data; false hides the
			// scroll view and shows the no-network view.
			boolean loaded = false;
			try {
				JSONObject root = JsonUtils.parseResponse(WelfareMyDetailActivity.this, content);
				// A missing state makes getInt throw, which lands in the catch and shows the
				// load-error toast.
				if (root != null && root.getInt("state") == 0 && !root.isNull("data")) {
					WelfareOrder fresh = WelfareOrderParser.parse(root.getJSONObject("data"));
					// The list's copy is kept when the answer carries no offer.
					if (fresh.getWelfare() != null) {
						order = fresh;
					}
					loaded = true;
					// The label records the time this answer arrived, not a time taken from the
					// server.
					refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(new Date()));
				} else if (root != null && root.getInt("state") == 1001 && !root.isNull("data")) {
					WCApplication.showToast(root.getString("data"));
					loaded = true;
				}
			} catch (JSONException e) {
				WCApplication.showToast("加载错误");
			} finally {
				// Runs on every outcome: the indicator stops, exactly one of the two layouts is
				// shown, and the current order, fresh or not, is redrawn.
				refreshScrollView.onRefreshComplete();
				noNetLayout.setVisibility(loaded ? View.GONE : View.VISIBLE);
				refreshScrollView.setVisibility(loaded ? View.VISIBLE : View.GONE);
				updateView();
			}
		}
	}

	private void initViews() {
		RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navLayout.setBackgroundResource(R.color.theme_map_color);
		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back.setOnClickListener(this);
		TextView navTitle = (TextView) findViewById(R.id.nav_title_title_text);
		navTitle.setText(order.getKind() == 1 ? "我的抢购" : "我的团购");
		findViewById(R.id.nav_title_btn_right).setVisibility(View.GONE);

		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		// Hidden until a refresh fails; the scroll view is shown instead.
		noNetLayout.setVisibility(View.GONE);
		noNetLayout.setOnClickListener(new WelfareMyDetailShowListListener(this));
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.welfare_my_detail_pulltorefresh_scrollview);
		refreshScrollView.setOnRefreshListener(new WelfareMyDetailPullRefreshListener(this));
		mainLayout = (LinearLayout) findViewById(R.id.welfare_my_detail_linearlayout_main);

		findViewById(R.id.welfare_my_detail_linearlayout_welfare).setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.welfare_my_detail_imageview_pic);
		titleText = (TextView) findViewById(R.id.welfare_my_detail_textview_title);
		statusText = (TextView) findViewById(R.id.welfare_my_detail_textview_status);

		qrcodeLayout = (LinearLayout) findViewById(R.id.welfare_my_detail_qrcode_linearlayout_main);
		qrcodeImage = (ImageView) findViewById(R.id.welfare_my_detail_qrcode_imageview_qrcode);
		codeText = (TextView) findViewById(R.id.welfare_my_detail_qrcode_textview_code);
		expireTimeText = (TextView) findViewById(R.id.welfare_my_detail_qrcode_textview_expiretime);

		doEvaluateLayout = (LinearLayout) findViewById(R.id.welfare_my_detail_do_evaluate_linearlayout_main);
		doEvaluateLayout.setOnClickListener(this);

		LinearLayout shopLayout = (LinearLayout) findViewById(R.id.welfare_detail_module_shop_linearlayout_main);
		shopLayout.setOnClickListener(this);
		shopModuleTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_module_title);
		avatarView = (ImageView) findViewById(R.id.welfare_detail_module_shop_iv_pic);
		vipText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_vip);
		shopTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_title);
		shopSubTitleText = (TextView) findViewById(R.id.welfare_detail_module_shop_tv_sub_title);
		ImageView tel = (ImageView) findViewById(R.id.welfare_detail_module_shop_iv_tel);
		tel.setOnClickListener(this);
	}

	private void updateView() {
		Goods g = order.getWelfare();
		// Made visible on every draw, whatever the outcome of the last load.
		mainLayout.setVisibility(View.VISIBLE);
		if (g != null && g.getLogo() != null && g.getLogo().length() > 0) {
			// The tag holds the URL being loaded, and an empty string when the placeholder is set
			// directly.
			imageView.setTag(g.getLogo());
			imageLoader.displayImage(g.getLogo(), imageView, picOptions, new WelfareMyDetailImageLoadListener(this));
		} else {
			imageView.setTag("");
			imageView.setImageResource(R.drawable.default_pic100b);
		}
		titleText.setText(g != null ? g.getTitle() : "");

		// Statuses 1 to 4 read unconsumed, to evaluate, consumed and expired; any other value
		// blanks the label.
		switch (order.getStatus()) {
		case 1:
			statusText.setText("未消费");
			break;
		case 2:
			statusText.setText("待评价");
			break;
		case 3:
			statusText.setText("已消费");
			break;
		case 4:
			statusText.setText("已过期");
			break;
		default:
			statusText.setText("");
			break;
		}

		// The consume code is shown, as text and as a QR image, only while it can be used.
		if (order.getStatus() == 1 && order.getConsumeCode() != null && order.getConsumeCode().length() > 0) {
			qrcodeLayout.setVisibility(View.VISIBLE);
			codeText.setText("消费码: " + order.getConsumeCode());
			// The QR image is 200 dp converted to pixels; if encoding fails, createQRCode returns
			// null and the image view is cleared.
			qrcodeImage.setImageBitmap(createQRCode(order.getConsumeCode(), ScreenUtil.dpToPx(200.0F)));
			// The expiry line needs the offer's consume end time; without it, the line is hidden
			// while the code still shows.
			if (g != null && g.getConsumeEndTime() != null && g.getConsumeEndTime().length() > 0) {
				expireTimeText.setVisibility(View.VISIBLE);
				expireTimeText.setText("有效期至: " + DateUtils.toChineseMonthDayTime(g.getConsumeEndTime()));
			} else {
				expireTimeText.setVisibility(View.GONE);
			}
		} else {
			qrcodeLayout.setVisibility(View.GONE);
		}
		// The evaluate row shows only for status 2, the same status that reads 待评价 above.
		doEvaluateLayout.setVisibility(order.getStatus() == 2 ? View.VISIBLE : View.GONE);

		shopModuleTitleText.setText(order.getKind() == 1 ? "抢购提供方" : "团购提供方");
		Shop shopData = g != null ? g.getShop() : null;
		// With no shop, the name, brief and VIP badge are left as they were last drawn.
		if (shopData != null) {
			// Any VIP level of 1 or more shows the badge.
			vipText.setVisibility(shopData.getVip() >= 1 ? View.VISIBLE : View.GONE);
			shopTitleText.setText(shopData.getName());
			shopSubTitleText.setText(shopData.getBrief());
		}
		if (shopData != null && shopData.getLogo() != null && shopData.getLogo().length() > 0) {
			avatarView.setTag(shopData.getLogo());
			imageLoader.displayImage(shopData.getLogo(), avatarView, picOptions, new WelfareMyDetailAvatarLoadListener(this));
		} else {
			avatarView.setTag("");
			// A missing shop logo shows default_pic70 directly, while a failed or empty load
			// through picOptions falls back to default_pic100b.
			avatarView.setImageResource(R.drawable.default_pic70);
		}
	}

	/**
	 * Encodes text as a size x size QR image, black on white; null if encoding fails.
	 */
	private static Bitmap createQRCode(String text, int size) {
		try {
			// The returned matrix can be larger than the size asked for, so width and height are
			// read back from it rather than taken from size.
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major layout: with width 200, module x 3, y 2 lands at index 2*200+3 =
					// 403.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			// RGB_565 has no alpha channel, which two opaque colours do not need.
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			// Callers pass this null straight to setImageBitmap, leaving the view empty.
			return null;
		}
	}
}
