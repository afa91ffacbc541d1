/*
 * Shows one shop item's detail screen. It reads the item, shop and flags from the launching
 * intent's extras, binds HttpConnectionService, fetches the item through "item/viewApi" and draws
 * it into a photo pager, price, description and count widgets. Every network call goes through the
 * bound service; when it is not yet connected, loadItem sets pendingLoad and ServiceConn replays
 * the load once connected. Favorite and like taps post to "item/favoriteApi", and their callbacks
 * update the local flags and counts on success. The field item stays null until a load succeeds,
 * and refreshViews uses it to choose between the no-network panel and the content.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.ShopItem;
import app.model.ShopItemParser;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class ShopItemDetailActivity extends Activity implements View.OnClickListener {
    private final String logTag = "ShopItemDetailActivity";
    /**
     * Set from the "fromNotificationClicked" extra; when true, finish() also starts MainActivity,
     * so leaving this screen lands there.
     */
    private boolean fromNotification = false;

    /**
     * Parsed by ItemViewCallback. It is null until a load succeeds and is kept as it is when a
     * later load fails, so refreshViews then redraws the previous data.
     */
    ShopItem item;

    /**
     * All three arrive as intent extras, 0 when missing per Bundle.getInt. onResume finishes the
     * screen when itemId is 0 or below, and a successful load overwrites shopId and shopUserId
     * with the parsed item's values.
     */
    private int itemId, shopId, shopUserId; // 商品的id

    private ProgressDialog progressDialog;

    // 照片查看效果
    private ViewPager photoPager;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Request code matched in onActivityResult; an OK reply carrying "curPageIndex" moves the
     * pager to that page.
     */
    private final int pageRequestCode = 1000;
    private TextView photoIndexText;
    /**
     * Zero-based index of the visible photo, shown one-based by updatePhotoIndex.
     */
    int currentPage = 0;

    private TextView titleText, priceText, originPriceText, timeText, contentText;

    DisplayImageOptions imageOptions;

    RelativeLayout photoHeader;
    RelativeLayout noNetLayout;
    LinearLayout mainLayout;
    RelativeLayout bottomBar;

    // 下拉刷新
    PullToRefreshScrollView scrollView;
    /**
     * Time of the last successful item load, shown as the pull-to-refresh last-updated label.
     */
    private Date lastUpdatedDate; // 上一次更新时间

    private HttpConnectionService httpService;
    private ServiceConn serviceConnection;
    /**
     * Set in onCreate and cleared on every onResume, so only the first resume after creation binds
     * the service.
     */
    private boolean pendingBind = false;
    /**
     * From the "showNaviRightShop" extra; initViews shows the title-bar shop button only when this
     * is true.
     */
    private boolean showShopButton = false;

    private TextView favoriteCountText;
    private TextView supportCountText;
    private TextView viewCountText;
    private TextView commentTipText;

    private ImageButton favoriteButton;
    private ImageButton supportButton;
    private ImageButton telButton;
    private ImageButton commentButton;
    private ImageButton shareButton;

    DisplayImageOptions thumbOptions;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The custom title feature is requested before setContentView and the title layout is set
     * after it, the order Window requires. Once the views exist, binding is left to onResume
     * through pendingBind. setRefreshing puts the pull-to-refresh view into its refreshing state,
     * and ItemViewCallback ends that state with onRefreshComplete.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_shop_item_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            fromNotification = bundle.getBoolean("fromNotificationClicked", false);
            showShopButton = bundle.getBoolean("showNaviRightShop", false);
            shopUserId = bundle.getInt("shopUserId");
            shopId = bundle.getInt("shopId");
            itemId = bundle.getInt("itemId");
        }

        // Full-size photo options: a placeholder shows while loading and for empty URLs, images
        // are cached in memory and on disk, decoded as RGB_565 and faded in over 100 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic600400)
                .showImageForEmptyUri(R.drawable.default_pic600400)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        // Options with rounded corners of radius ScreenUtil.dpToPx(17.0F), otherwise cached and
        // decoded like imageOptions.
        thumbOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(17.0F)))
                .build();

        initViews();

        // Binding waits for onResume, which first finishes the screen when itemId is missing.
        pendingBind = true;
        scrollView.setRefreshing();
    }

    /**
     * 绑定网络访问服务
     */
    private void bindHttpService() {
        // Each call creates a new ServiceConn. Its onServiceConnected stores the service in
        // httpService and runs a deferred load, and onDestroy unbinds whichever connection
        // serviceConnection holds last.
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new ServiceConn();
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Any dialog already shown is dismissed before a new one may be opened, so only one is
     * referenced at a time. The new dialog cannot be cancelled, so it stays until a callback calls
     * showProgress(false, null).
     */
    private void showProgress(boolean show, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            progressDialog = DialogUtils.createProgressDialogWithMessage(this, message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Set when loadItem finds no connected service; ServiceConn clears it and calls loadItem again
     * once connected.
     */
    private boolean pendingLoad = false;

    /**
     * Sends a GET to "item/viewApi" carrying only itemId; ItemViewCallback parses the reply and
     * redraws the screen.
     */
    final void loadItem() {
        Bundle bundle = new Bundle();
        bundle.putInt("itemId", itemId);
        // While the service is not connected, this call starts binding and the request is sent
        // once it connects.
        if (null != httpService) {
            httpService.startRequest("item/viewApi", HttpUtils.HttpMethod.GET, bundle, new ItemViewCallback());
        } else {
            pendingLoad = true;
            bindHttpService();
        }
    }

    /**
     * The direction comes from the current local flag. A favorited value of 0 or below sends
     * doType 1 and tracks "ItemDoFav"; above 0 it sends -1 and tracks "ItemCancelFav".
     * FavoriteCallback closes the progress dialog opened here.
     */
    final void toggleFavorite() {
        showProgress(true, "请稍等");

        boolean doFavorite = item.getFavorited() <= 0;
        AppHelper.trackEvent(ShopItemDetailActivity.this, doFavorite ? "ItemDoFav" : "ItemCancelFav");

        Bundle bundle = new Bundle();
        bundle.putInt("itemId", itemId);
        bundle.putInt("doType", (doFavorite ? 1 : -1));
        if (null != httpService) {
            httpService.startRequest("item/favoriteApi", HttpUtils.HttpMethod.POST, bundle, new FavoriteCallback());
        } else {
            bindHttpService();
        }
    }

    /**
     * Same flow as toggleFavorite against the same endpoint, told apart by doType: 2 when
     * supported is 0 or below, -2 when it is above 0. SupportCallback handles the reply.
     */
    final void toggleSupport() {
        showProgress(true, "请稍等");

        boolean doSupport = item.getSupported() <= 0;
        AppHelper.trackEvent(ShopItemDetailActivity.this, doSupport ? "ItemDoSupport" : "ItemCancelSupport");

        Bundle bundle = new Bundle();
        bundle.putInt("itemId", itemId);
        bundle.putInt("doType", (doSupport ? 2 : -2));
        if (null != httpService) {
            httpService.startRequest("item/favoriteApi", HttpUtils.HttpMethod.POST, bundle, new SupportCallback());
        } else {
            bindHttpService();
        }
    }

    /**
     * 刷新页面数据
     */
    private void refreshViews() {
        // A null item means no load has succeeded, so the no-network panel replaces the scroll
        // view, the content and the bottom bar.
        if (null == item) {
            noNetLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            mainLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);

            // 图片
            if (null != item.getImages() && item.getImages().length > 0) {
                photoHeader.setVisibility(View.VISIBLE);
            } else {
                photoHeader.setVisibility(View.GONE);
            }
            // The adapter is rebuilt on every refresh from the current image array; a null array
            // gives an empty pager because getCount returns 0.
            photoAdapter = new PhotoPagerAdapter(item.getImages());
            photoPager.setAdapter(photoAdapter);
            updatePhotoIndex();

            // 标题
            if (item.getTitle() != null && item.getTitle().length() > 0) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(item.getTitle());
            } else {
                titleText.setVisibility(View.GONE);
            }

            // 价格
            priceText.setText("¥" + (Math.round(item.getPrice()) / 10.0f));
            
            // Both prices pass through Math.round and are then divided by 10.0f, e.g. a price of
            // 1999 shows as "¥199.9". The struck-through original price appears only when sales is
            // between 1 and 99 and the original price is positive; otherwise it is hidden.
            if (item.getSales() > 0 && item.getSales() < 100 && item.getOriginPrice() > 0) {
	            originPriceText.setVisibility(View.VISIBLE);
	            originPriceText.setText("¥" + (Math.round(item.getOriginPrice()) / 10.0f));
            } else {
                originPriceText.setVisibility(View.GONE);
            }

            // 描述
            if (item.getDesc() != null && item.getDesc().length() > 0) {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(item.getDesc());
            } else {
                contentText.setVisibility(View.GONE);
            }

            // 相关数据
            updateCounts();
            // e.g. a comment count of 12 gives "人气留言（12）".
            commentTipText.setText("人气留言（" + item.getCommentCount() + "）");

            if (item.getStartTime() != null && item.getEndTime() != null) {
                String time = DateUtils.toDotDateTime(item.getAddTime());
                timeText.setText(time);
            }

            // 是否已经收藏了商品
            favoriteButton.setSelected(item.getFavorited() > 0);
            // Selected state follows the item flags: any value above 0 counts as favorited or
            // supported.
            supportButton.setSelected(item.getSupported() > 0);
        }
    }

    /**
     * Reads the three counts straight from item, so item must be non-null. The favorite and
     * support callbacks call it after storing the new count.
     */
    private void updateCounts() {
        favoriteCountText.setText("" + item.getFavoriteCount());
        supportCountText.setText("" + item.getSupportCount());
        viewCountText.setText("" + item.getViewCount());
    }

    /**
     * 显示当前图集的序号
     */
    final void updatePhotoIndex() {
        // With currentPage 0 and five images the text is "1/5". The label is hidden when there is
        // no item or no images.
        if (item != null && item.getImages() != null && item.getImages().length > 0) {
            photoIndexText.setVisibility(View.VISIBLE);
            photoIndexText.setText((currentPage + 1) + "/" + item.getImages().length);
        } else {
            photoIndexText.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate after setContentView and setFeatureInt, so findViewById can resolve
     * both content and title ids. The no-network panel, the content and the bottom bar start
     * hidden until refreshViews picks what to show.
     */
    private void initViews() {
        // title layout
        RelativeLayout titleLayout = ((RelativeLayout) findViewById(R.id.nav_title_rl));
        titleLayout.setBackgroundResource(R.color.theme_map_color);
        ImageButton backImageButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backImageButton.setOnClickListener(this);
        final TextView titleLabel = (TextView) findViewById(R.id.nav_title_title_text);
        titleLabel.setText("商品详情");

        // The shop button is handled in onClick, which opens ShopDetailActivity with shopId.
        if (showShopButton) {
            Button shopBtn = (Button) findViewById(R.id.nav_title_btn_right);
            shopBtn.setVisibility(View.VISIBLE);
            shopBtn.setText("店铺");
            shopBtn.setOnClickListener(this);
        }

        // 断网提示
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        noNetLayout.setVisibility(View.GONE);
        noNetLayout.setOnClickListener(new NoNetRetryListener(this));

        mainLayout = (LinearLayout) findViewById(R.id.shop_item_detail_linearlayout_main);
        mainLayout.setVisibility(View.GONE);

        bottomBar = (RelativeLayout) findViewById(R.id.shop_item_detail_relativelayout_bottom_bar);
        bottomBar.setVisibility(View.GONE);

        // 下拉刷新
        scrollView = (PullToRefreshScrollView) findViewById(R.id.shop_item_detail_pulltorefresh_scrollview);
        scrollView.setOnRefreshListener(new ShopItemDetailRefreshListener(this));

        photoHeader = (RelativeLayout) findViewById(R.id.shop_item_detail_photo_header);
        android.view.ViewGroup.LayoutParams params = photoHeader.getLayoutParams();
        // The photo header's height is set to ScreenUtil.getScreenWidth() before the pager inside
        // it is laid out.
        params.height = ScreenUtil.getScreenWidth();
        photoHeader.setLayoutParams(params);

        photoPager = (ViewPager) findViewById(R.id.shop_item_detail_viewpager_photo);
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentPage in step with swipes so the index label matches the visible
                // photo.
                currentPage = i;
                updatePhotoIndex();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        photoIndexText = (TextView) findViewById(R.id.shop_item_detail_tv_photo_index);
        titleText = (TextView) findViewById(R.id.shop_item_detail_tv_title);
        priceText = (TextView) findViewById(R.id.shop_item_detail_tv_price);
        originPriceText = (TextView) findViewById(R.id.shop_item_detail_tv_originprice);
        // setFlags replaces the whole flag set, which clears anti-aliasing, so it is switched back
        // on right after.
        originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originPriceText.getPaint().setAntiAlias(true);

        timeText = (TextView) findViewById(R.id.shop_item_detail_tv_time);
        contentText = (TextView) findViewById(R.id.shop_item_detail_tv_content);

        // 评论提示
        commentTipText = (TextView) findViewById(R.id.common_detail_comment_tip_view_textview_title);
        int themeColor = AppHelper.getThemeColor(2);
        commentTipText.setTextColor(themeColor);

        LinearLayout commentTipLayout = (LinearLayout) findViewById(R.id.common_detail_comment_tip_view_linearlayout);
        // Shares its onClick case with the bottom comment button; both open WCCommentListActivity
        // for this item.
        commentTipLayout.setOnClickListener(this);

        // bottom
        favoriteCountText = (TextView) findViewById(R.id.shop_detail_count_tv_favoritecount);
        supportCountText = (TextView) findViewById(R.id.shop_detail_count_tv_supportcount);
        viewCountText = (TextView) findViewById(R.id.shop_detail_count_tv_viewcount);

        favoriteButton = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_favorite);
        supportButton = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_support);
        telButton = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_tel);
        commentButton = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_comment);
        shareButton = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_share);

        favoriteButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        telButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void finish() {
        // The title back button and the back key both route here. When opened from a notification,
        // the screen starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP before closing, which reuses
        // a running MainActivity in the task and closes the activities above it.
        if (fromNotification) {
            Logger.write(logTag, "从点击通知而来！");
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled, and the page index defaults to 0 when the extra is missing.
        // updatePhotoIndex is also called directly because ViewPager fires onPageSelected only
        // when the page actually changes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case pageRequestCode:
                    if (data != null) {
                        int pageIndex = data.getIntExtra("curPageIndex", 0);
                        currentPage = pageIndex;
                        photoPager.setCurrentItem(pageIndex, true);
                        updatePhotoIndex();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Clicks that FastClickUtils judges too quick are dropped before any case runs.
        if (FastClickUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.nav_title_imagebtn_back:
                finish();
                break;
            case R.id.nav_title_btn_right:
                if (true) {
                    AppHelper.trackEvent(ShopItemDetailActivity.this, "ItemToShop");

                    Intent intent = new Intent(this, ShopDetailActivity.class);
                    intent.putExtra("shopId", shopId);
                    startActivity(intent);
                }
                break;
            case R.id.shop_detail_bottom_ib_favorite:
                if (true) {
                    // Favorite and support both need a logged-in session. Removing an existing
                    // mark asks for confirmation first, through ToggleFavoriteListener or
                    // ToggleSupportListener, while adding one sends the request straight away.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        AppHelper.showLoginRequiredDialog(this);
                    } else {
                        if (item.getFavorited() > 0) {
                            new AlertDialog.Builder(this).setTitle("确定要取消关注该商品吗？").setPositiveButton("确定", new ToggleFavoriteListener(this)).setNegativeButton("取消", null).show();
                        } else {
                            toggleFavorite();
                        }
                    }
                }
                break;
            case R.id.shop_detail_bottom_ib_support:
                if (true) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        AppHelper.showLoginRequiredDialog(this);
                    } else {
                        if (item.getSupported() > 0) {
                            new AlertDialog.Builder(this).setTitle("确定要取消赞吗？").setPositiveButton("确定", new ToggleSupportListener(this)).setNegativeButton("取消", null).show();
                        } else {
                            toggleSupport();
                        }
                    }
                }
                break;
            case R.id.shop_detail_bottom_ib_tel:
                // Contacts is a comma-separated string; e.g. "a,b" lists two entries, and picking
                // the second dials "tel:b". ACTION_DIAL opens the dialer with the number filled in
                // and does not place the call.
                if (item != null && item.getShop() != null && item.getShop().getContacts() != null && item.getShop().getContacts().length() > 0) {
                    final String phones[] = item.getShop().getContacts().split(",");
                    new AlertDialog.Builder(this).setTitle("电话预约、咨询").setItems(phones, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Checks the tapped index against the array length before building the
                            // tel: URI.
                            if (i <= phones.length - 1) {

                                String tel = "tel:" + phones[i];

                                AppHelper.trackEvent(ShopItemDetailActivity.this,"callPhoneByTemai");

                                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(tel));
                                startActivity(intent);
                            }
                        }
                    }).show();
                }
                break;
            case R.id.shop_detail_bottom_ib_comment:
            case R.id.common_detail_comment_tip_view_linearlayout:
                if (true) {
                    Intent intent = new Intent(this, WCCommentListActivity.class);
                    intent.putExtra("moduleId", 2);
                    intent.putExtra("objectId", item.getItemId());
                    intent.putExtra("authorUserId", shopUserId);
                    startActivity(intent);
                }
                break;
            case R.id.shop_detail_bottom_ib_share:
                if (true) {
                    AppHelper.shareContent(ShopItemDetailActivity.this, item.getShare());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.write(logTag, "onDestroy()");
        // serviceConnection is null when the service was never bound or after
        // onServiceDisconnected, and unbindService is skipped in both cases.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "商品详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "商品详情");

        // Finishes at once when no valid itemId arrived; otherwise the first resume after onCreate
        // binds the service. pendingBind is cleared either way.
        if (itemId <= 0) {
            finish();
        } else if (pendingBind) {
            bindHttpService();
        }

        pendingBind = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * 加载商品详情的响应
     */
    class ItemViewCallback extends SimpleRequestCallback {
        /**
         * State 0 parses data into item and takes shopId and shopUserId from it. State 1001
         * returns RESULT_OK with hasSales false to the caller and closes the screen. Any other
         * state, or a JSON error, only shows a toast. The finally block always stops the refresh
         * indicator and redraws, so a failed first load makes refreshViews show the no-network
         * panel.
         */
        @Override
        public void onSuccess(String responseInfo) {
            try {
                JSONObject jObject = JsonUtils.parseResponse(ShopItemDetailActivity.this, responseInfo);
                if (jObject != null && jObject.getInt("state") == 0) {
                    JSONObject data = jObject.getJSONObject("data");
                    item = ShopItemParser.parse(data);
                    shopUserId = item.getShop().getUserId();
                    shopId = item.getShopId();
                    lastUpdatedDate = new Date();
                    scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(lastUpdatedDate));
                } else if (jObject != null && jObject.getInt("state") == 1001) {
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
            } finally {
                //关闭下拉 刷新提示
                scrollView.onRefreshComplete();
                //刷新界面
                refreshViews();
            }
        }
    }

    /**
     * Binds through HttpConnectionService's LocalBinder; the instance created by bindHttpService
     * is kept in serviceConnection so onDestroy can unbind it.
     */
    public class ServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) iBinder;
            httpService = binder.getService();
            Logger.write(logTag, "on Service onServiceConnected ");
            // The flag is cleared before loadItem runs, so one deferral leads to exactly one
            // request now that httpService is set.
            if (pendingLoad) {
                pendingLoad = false;
                loadItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.write(logTag, "on Service Disconnected ");
            // Clearing serviceConnection makes onDestroy skip unbindService; httpService keeps its
            // last value.
            serviceConnection = null;
        }
    }

    class FavoriteCallback extends SimpleRequestCallback {
        /**
         * The progress dialog is closed first in every case. On state 0, the reply's data is the
         * new favorite count (0 when null), and the local flag is flipped from its current value
         * rather than read from the reply. Any other outcome shows "请重试" and leaves item
         * unchanged.
         */
        @Override
        public void onSuccess(String responseInfo) {
            showProgress(false, null);

            try {
                JSONObject jObject = JsonUtils.parseResponse(ShopItemDetailActivity.this, responseInfo);
                if (jObject != null && jObject.getInt("state") == 0) {
                    int favCount = !jObject.isNull("data") ? jObject.getInt("data") : 0;
                    item.setFavoriteCount(favCount);
                    if (item.getFavorited() > 0) {
                        item.setFavorited(0);
                        WCApplication.showToast("取消收藏");
                        favoriteButton.setSelected(false);
                    } else {
                        item.setFavorited(1);
                        WCApplication.showToast("已收藏");
                        favoriteButton.setSelected(true);
                    }
                    updateCounts();
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            } finally {
                //关闭下拉 刷新提示
                scrollView.onRefreshComplete();
            }
        }
    }

    class SupportCallback extends SimpleRequestCallback {
        /**
         * Mirrors FavoriteCallback for the like count and the supported flag. The count again
         * comes from data and is 0 when null, and the button's selected state is flipped together
         * with the flag.
         */
        @Override
        public void onSuccess(String responseInfo) {
            showProgress(false, null);

            try {
                JSONObject jObject = JsonUtils.parseResponse(ShopItemDetailActivity.this, responseInfo);
                if (jObject != null && jObject.getInt("state") == 0) {
                    int surCount = !jObject.isNull("data") ? jObject.getInt("data") : 0;
                    item.setSupportCount(surCount);
                    if (item.getSupported() > 0) {
                        item.setSupported(0);
                        supportButton.setSelected(false);
                        WCApplication.showToast("取消赞");
                    } else {
                        item.setSupported(1);
                        supportButton.setSelected(true);
                        WCApplication.showToast("已赞");
                    }
                    updateCounts();
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            } finally {
                //关闭下拉 刷新提示
                scrollView.onRefreshComplete();
            }
        }
    }

    /**
     * Feeds the image URL array to the ViewPager, inflating one page per URL on demand. The page
     * view itself serves as the page key, which isViewFromObject compares by identity.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        final ShopItemDetailActivity activity = ShopItemDetailActivity.this;
        private String[] imageUrls;
        private LayoutInflater inflater;

        PhotoPagerAdapter(String[] images) {
            this.imageUrls = images;
            inflater = getLayoutInflater();
        }

        /**
         * Removes the page view that instantiateItem returned as the key for this position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null array yields zero pages, so refreshViews can pass item.getImages() without a
            // check.
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Inflated without attaching and then added to the container by hand. The progress bar
            // is handed to DetailPhotoLoadCallback together with the image load so it can follow
            // that load.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);

            // The viewer opens at the tapped position.
            imageLayout.setOnClickListener(new DetailPhotoClickListener(this, position));

            // 加载图片，加载过程由进度条提示
            imageLoader.displayImage(imageUrls[position], imageView, imageOptions, new DetailPhotoLoadCallback(this, progressBar));

            // The returned view is the key that ViewPager later passes to destroyItem and
            // isViewFromObject.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
