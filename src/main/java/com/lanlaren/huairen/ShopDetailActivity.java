/*
 * Shows one shop, looked up by the shopId intent extra, to anyone, and gives its owner extra
 * management entry points. The page binds HttpConnectionService on the first onResume.
 * requestShopInfo either sends a request or, while the service is not yet connected, sets
 * pendingLoad so that ServiceConn sends it once connected. ShopViewCallback replaces the shared
 * shop field, and refreshViews then redraws every module from it; no module draws anything until a
 * shop has loaded. Child screens are started with request codes 1000–1010, and onActivityResult
 * patches shop in place or triggers a reload. finish() reports back to the screen that launched
 * this one.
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
import android.graphics.Paint;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.Comment2;
import app.model.CommentParser2;
import app.model.Goods;
import app.model.ProductCategories;
import app.model.Shop;
import app.model.ShopItem;
import app.model.ShopItemParser;
import app.model.ShopParser;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import com.lanlaren.huairen.activity.base.WCMapShowActivity;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情页面，店主在这里管理自己的店铺
 */
public class ShopDetailActivity extends Activity implements View.OnClickListener {
    private final String logTag = "ShopDetailActivity";
    /**
     * Set from the fromNotificationClicked extra; when true, finish() also brings MainActivity
     * forward.
     */
    private boolean fromNotification = false;
    // 从"我的店铺"进入时，返回时告诉它是否要重新加载
    private boolean fromMyShopManage = false;
    /**
     * Becomes true only after the edit screen (1001) asks for a refresh, and is returned by
     * finish() only when fromMyShopManage is set.
     */
    private boolean shouldReloadMyShop = false;
    // 从某人的个人主页进入时，点店主直接返回
    private int fromUserHomePageUserId = 0;

    /**
     * Stays 0 when the extra or the whole bundle is missing, and onResume closes the page for any
     * value of 0 or below.
     */
    private int shopId; // 店铺的id
    Shop shop;
    /**
     * Recomputed by every refreshViews call and false until a shop has loaded, so the owner-only
     * branches in onClick do nothing before then.
     */
    private boolean isOwner = false;

    /**
     * At most one dialog is ever referenced here, because showProgress always dismisses the old
     * one before creating a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * Three image option sets: pictures use a placeholder for both loading and an empty URI, the
     * logo uses a smaller placeholder, and avatars get rounded corners but no placeholder.
     */
    DisplayImageOptions imageOptions;
    DisplayImageOptions logoOptions;
    DisplayImageOptions avatarOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    // 下拉刷新
    PullToRefreshScrollView refreshScrollView;
    RelativeLayout noNetLayout;
    private LinearLayout contentLayout;
    private RelativeLayout bottomBar;

    // 店铺头部
    private ViewPager photoPager;
    ImageView logoImage;
    private TextView nameText, vipText, profileText, areaAndKindText;
    private Button licenseStatusButton, manageAlbumButton;
    private LinearLayout modifyInfoLayout;

    // 统计
    private TextView favoriteCountText, supportCountText, viewCountText;

    // 公告
    private TextView noticeText;
    private LinearLayout noticeManageLayout;

    // 促销
    private LinearLayout salesLayout;
    private ImageView salesImage;
    private TextView salesTitleText, salesTimeText;
    private Button salesButton;
    private LinearLayout salesManageLayout;

    // 商品
    private TextView itemsTitleText, noItemText;
    private LinearLayout itemsManageLayout;
    /**
     * These five arrays are parallel: index i in each one addresses the cell, picture, title,
     * price and original price of the i-th of the 8 item slots.
     */
    private final int[] itemCellIds = {R.id.shop_detail_module_items_rl_item1_main, R.id.shop_detail_module_items_rl_item2_main,
            R.id.shop_detail_module_items_rl_item3_main, R.id.shop_detail_module_items_rl_item4_main,
            R.id.shop_detail_module_items_rl_item5_main, R.id.shop_detail_module_items_rl_item6_main,
            R.id.shop_detail_module_items_rl_item7_main, R.id.shop_detail_module_items_rl_item8_main};
    private final int[] itemPicIds = {R.id.shop_detail_module_items_item1_iv_pic, R.id.shop_detail_module_items_item2_iv_pic,
            R.id.shop_detail_module_items_item3_iv_pic, R.id.shop_detail_module_items_item4_iv_pic,
            R.id.shop_detail_module_items_item5_iv_pic, R.id.shop_detail_module_items_item6_iv_pic,
            R.id.shop_detail_module_items_item7_iv_pic, R.id.shop_detail_module_items_item8_iv_pic};
    private final int[] itemTitleIds = {R.id.shop_detail_module_items_item1_tv_title, R.id.shop_detail_module_items_item2_tv_title,
            R.id.shop_detail_module_items_item3_tv_title, R.id.shop_detail_module_items_item4_tv_title,
            R.id.shop_detail_module_items_item5_tv_title, R.id.shop_detail_module_items_item6_tv_title,
            R.id.shop_detail_module_items_item7_tv_title, R.id.shop_detail_module_items_item8_tv_title};
    private final int[] itemPriceIds = {R.id.shop_detail_module_items_item1_tv_price, R.id.shop_detail_module_items_item2_tv_price,
            R.id.shop_detail_module_items_item3_tv_price, R.id.shop_detail_module_items_item4_tv_price,
            R.id.shop_detail_module_items_item5_tv_price, R.id.shop_detail_module_items_item6_tv_price,
            R.id.shop_detail_module_items_item7_tv_price, R.id.shop_detail_module_items_item8_tv_price};
    private final int[] itemOriginPriceIds = {R.id.shop_detail_module_items_item1_tv_originprice, R.id.shop_detail_module_items_item2_tv_originprice,
            R.id.shop_detail_module_items_item3_tv_originprice, R.id.shop_detail_module_items_item4_tv_originprice,
            R.id.shop_detail_module_items_item5_tv_originprice, R.id.shop_detail_module_items_item6_tv_originprice,
            R.id.shop_detail_module_items_item7_tv_originprice, R.id.shop_detail_module_items_item8_tv_originprice};
    /**
     * Four rows of two cells each; refreshItems shows row r only when the slot at 2*r holds an
     * item.
     */
    private final int[] itemRowIds = {R.id.shop_detail_module_items_ll_row1, R.id.shop_detail_module_items_ll_row2,
            R.id.shop_detail_module_items_ll_row3, R.id.shop_detail_module_items_ll_row4};

    // 福利：0元抢、团购
    ImageView bannerImage;
    private LinearLayout welfare0YuanContent, welfareTuanGouContent;
    private TextView welfare0YuanTitle, welfare0YuanNoData, welfareTuanGouTitle, welfareTuanGouNoData;
    private ImageView welfareTuanGouImage;

    // 评价
    private TextView evaluateTitleText, noEvaluateText;
    /**
     * These parallel arrays address the three comment slots, in the same way as the item arrays
     * do.
     */
    private final int[] evaluateCellIds = {R.id.shop_detail_module_evaluate_ll_item1, R.id.shop_detail_module_evaluate_ll_item2,
            R.id.shop_detail_module_evaluate_ll_item3};
    private final int[] evaluateAvatarIds = {R.id.shop_detail_module_evaluate1_user_avatar, R.id.shop_detail_module_evaluate2_user_avatar,
            R.id.shop_detail_module_evaluate3_user_avatar};
    private final int[] evaluateNameIds = {R.id.shop_detail_module_evaluate1_user_name, R.id.shop_detail_module_evaluate2_user_name,
            R.id.shop_detail_module_evaluate3_user_name};
    private final int[] evaluateRatingIds = {R.id.shop_detail_module_evaluate1_ratingbar, R.id.shop_detail_module_evaluate2_ratingbar,
            R.id.shop_detail_module_evaluate3_ratingbar};
    private final int[] evaluateContentIds = {R.id.shop_detail_module_evaluate1_content, R.id.shop_detail_module_evaluate2_content,
            R.id.shop_detail_module_evaluate3_content};
    private final int[] evaluateTimeIds = {R.id.shop_detail_module_evaluate1_time, R.id.shop_detail_module_evaluate2_time,
            R.id.shop_detail_module_evaluate3_time};
    private final int[] evaluateReplyIconIds = {R.id.shop_detail_module_evaluate1_imageview_reply, R.id.shop_detail_module_evaluate2_imageview_reply,
            R.id.shop_detail_module_evaluate3_imageview_reply};
    private final int[] evaluateReplyCountIds = {R.id.shop_detail_module_evaluate1_textview_reply_count, R.id.shop_detail_module_evaluate2_textview_reply_count,
            R.id.shop_detail_module_evaluate3_textview_reply_count};

    // 基本信息
    private TextView ownerText, contactsText, businessHourText, addressText, descText, licenseText;
    private LinearLayout baseinfoManageLayout;

    private TextView commentTipText;
    private ImageButton favoriteButton, supportButton;

    /**
     * Null until onServiceConnected runs; every request path checks it before use.
     */
    private HttpConnectionService httpService;
    private ServiceConn serviceConnection;
    /**
     * Set in onCreate so that only the first onResume binds the service; onResume clears it on
     * every pass.
     */
    private boolean pendingBind = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom title windows must be requested before setContentView, and the title layout can
        // only be set afterwards, so these three calls have to stay in this order.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_shop_detail);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        // Without extras, all flags keep their defaults and shopId stays 0, which makes onResume
        // close the page.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            fromNotification = bundle.getBoolean("fromNotificationClicked", false);
            fromMyShopManage = bundle.getBoolean("fromMyShopManage", false);
            fromUserHomePageUserId = bundle.getInt("fromUserHomePage_UserId", 0);
            shopId = bundle.getInt("shopId");
        }

        // RGB_565 drops the alpha channel and uses two bytes per pixel, which halves bitmap memory
        // compared with ARGB_8888. Because of the empty-URI placeholder, a null URL shows the
        // default picture instead of leaving the view blank.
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

        logoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_pic100b)
                .showImageForEmptyUri(R.drawable.default_pic100b)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();

        // The 17dp corner radius is converted to pixels once, at build time.
        avatarOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(17.0F)))
                .build();

        // Must run before setRefreshing below, because refreshScrollView and every other view
        // field are assigned only inside initViews.
        initViews();

        // 与商品详情相同：首次 onResume 时绑定网络服务
        pendingBind = true;
        // Puts the scroll view into its refreshing state. Whether this starts a load depends on
        // the refresh listener installed in initViews.
        refreshScrollView.setRefreshing();
    }

    /**
     * 绑定网络访问服务
     */
    private void bindHttpService() {
        // Each call creates a new ServiceConn and replaces the previous reference.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new ServiceConn();
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called with show=false to close any open dialog. The dialog is not cancelable, so it stays
     * up until a callback calls this again.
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
     * Set when requestShopInfo finds no service; ServiceConn.onServiceConnected clears it and
     * sends the request once.
     */
    private boolean pendingLoad = false;

    /**
     * 加载店铺详情（下拉刷新与断网重试都走这里）
     */
    final void requestShopInfo() {
        Bundle bundle = new Bundle();
        bundle.putInt("shopId", shopId);
        // With a connected service the GET goes out at once; otherwise the request is remembered
        // and sent after the bind completes.
        if (null != httpService) {
            httpService.startRequest("shop/viewApi", HttpUtils.HttpMethod.GET, bundle, new ShopViewCallback());
        } else {
            pendingLoad = true;
            bindHttpService();
        }
    }

    /**
     * 确认取消收藏
     */
    final void handleConfirm() {
        // toggleFavorite reads the current favorited flag itself, so this call sends a cancel
        // whenever the shop is favorited at this moment.
        toggleFavorite();
    }

    /**
     * 店主去验证营业执照
     */
    final void handleDialogAction() {
        openShopIdentify();
    }

    final void toggleFavorite() {
        // The blocking progress dialog stays open until FavoriteCallback dismisses it.
        showProgress(true, "请稍等");

        // favorited 为 0 时收藏（doType 1），否则取消收藏（doType -1）
        boolean doFavorite = shop.getFavorited() <= 0;
        AppHelper.trackEvent(ShopDetailActivity.this, doFavorite ? "ShopDoFav" : "ShopCancelFav");

        // Example: favorited 0 sends doType 1 to favorite, while favorited 1 sends doType -1 to
        // cancel. The callback flips the local flag to match.
        Bundle bundle = new Bundle();
        bundle.putInt("shopId", shopId);
        bundle.putInt("doType", (doFavorite ? 1 : -1));
        if (null != httpService) {
            httpService.startRequest("shop/favoriteApi", HttpUtils.HttpMethod.POST, bundle, new FavoriteCallback());
        } else {
            bindHttpService();
        }
    }

    /**
     * Works like toggleFavorite but uses doType 2 / -2 on the same endpoint, and its result is
     * handled by SupportCallback. Unlike favorite, un-liking needs no confirmation dialog.
     */
    final void toggleSupport() {
        showProgress(true, "请稍等");

        // 与收藏同一接口：doType 2 赞，-2 取消赞
        boolean doSupport = shop.getSupported() <= 0;
        AppHelper.trackEvent(ShopDetailActivity.this, doSupport ? "ShopDoSupport" : "ShopCancelSupport");

        Bundle bundle = new Bundle();
        bundle.putInt("shopId", shopId);
        bundle.putInt("doType", (doSupport ? 2 : -2));
        if (null != httpService) {
            httpService.startRequest("shop/favoriteApi", HttpUtils.HttpMethod.POST, bundle, new SupportCallback());
        } else {
            bindHttpService();
        }
    }

    /**
     * 刷新页面数据
     */
    private void refreshViews() {
        // A null shop, before any load succeeds or after a failed first load, shows only the
        // tap-to-reload layout and hides the scroll view, content and bottom bar.
        if (null == shop) {
            noNetLayout.setVisibility(View.VISIBLE);
            refreshScrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            return;
        }
        noNetLayout.setVisibility(View.GONE);
        refreshScrollView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        // Must be computed before refreshSales and refreshItems below, because both read the
        // isOwner field rather than taking it as an argument.
        isOwner = UserSession.getInstance().isUser(shop.getUserId());
        int manageVisibility = isOwner ? View.VISIBLE : View.GONE;

        // 导航栏右侧：店主看开店须知，其他人去评价
        Button rightButton = (Button) findViewById(R.id.nav_title_btn_right);
        // Hidden by initViews until a shop exists; the owner sees a tips entry and everyone else
        // sees the evaluate entry, both handled in onClick.
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(isOwner ? "开店须知" : "评价");

        // 头部
        refreshPhotos();
        // The logo URL is kept on the view as its tag before the load starts.
        logoImage.setTag(shop.getLogo());
        imageLoader.displayImage(shop.getLogo(), logoImage, logoOptions, new ShopDetailLogoLoadListener(this));
        nameText.setText(shop.getName());
        // Any vip level of 1 or more shows the badge.
        vipText.setVisibility(shop.getVip() >= 1 ? View.VISIBLE : View.GONE);
        profileText.setText(shop.getBrief());
        // An unknown category id yields null from the lookup, and the view then shows an empty
        // string.
        String kind = ProductCategories.getInstance().getName(shop.getPCategoryId());
        areaAndKindText.setText(kind == null ? "" : kind);
        // Any positive validLicense counts as verified. The same test drives licenseText and the
        // license click handling.
        licenseStatusButton.setText(shop.getValidLicense() > 0 ? "已验证营业执照" : "未验证营业执照");
        manageAlbumButton.setVisibility(manageVisibility);
        modifyInfoLayout.setVisibility(manageVisibility);

        // Counts are redrawn separately so that the favorite and support callbacks can update them
        // without a full refresh.
        updateCounts();

        // 公告
        if (shop.getNotice() != null && shop.getNotice().length() > 0) {
            noticeText.setText(shop.getNotice());
        } else {
            noticeText.setText("暂无公告");
        }
        noticeManageLayout.setVisibility(manageVisibility);

        // Each module redraws itself only from shop, so onActivityResult can call one of these
        // alone after patching a single field.
        refreshSales();
        refreshItems();
        refreshWelfare();
        refreshEvaluates();

        // 基本信息
        if (shop.getUser() != null) {
            // Without a nested user object, only the bare label is shown and no name is appended.
            ownerText.setText("店主：" + shop.getUser().getUsername());
        } else {
            ownerText.setText("店主");
        }
        contactsText.setText(shop.getContacts());
        businessHourText.setText(shop.getBusinessHours());
        addressText.setText(shop.getAddress());
        descText.setText(shop.getDesc());
        licenseText.setText(shop.getValidLicense() > 0 ? "已验证" : "未验证");
        baseinfoManageLayout.setVisibility(manageVisibility);

        // Shows the total comment count from the shop, not the number of comments loaded.
        commentTipText.setText("人气留言（" + shop.getCommentCount() + "）");

        // The selected state mirrors the server flags; any positive value counts as set.
        favoriteButton.setSelected(shop.getFavorited() > 0);
        supportButton.setSelected(shop.getSupported() > 0);
    }

    private void refreshPhotos() {
        // A fresh adapter is built every time, so the pager drops its old pages. A null image
        // array gives zero pages.
        shopPhotoAdapter = new ShopDetailImageAdapter(shop.getImages());
        photoPager.setAdapter(shopPhotoAdapter);
    }

    private ShopDetailImageAdapter shopPhotoAdapter;

    private void updateCounts() {
        // Concatenating with an empty string turns the int counts into text.
        favoriteCountText.setText("" + shop.getFavoriteCount());
        supportCountText.setText("" + shop.getSupportCount());
        viewCountText.setText("" + shop.getViewCount());
    }

    private void refreshSales() {
        ShopItem sales = shop.getSales();
        // 没有促销时，只有店主能看到这个模块（用来发布促销）
        salesManageLayout.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        // Without a promotion, non-owners do not see the module at all. The owner sees it with a
        // publish label, and openSales then starts a create flow.
        if (sales == null) {
            salesLayout.setVisibility(isOwner ? View.VISIBLE : View.GONE);
            salesImage.setVisibility(View.GONE);
            salesTitleText.setText("暂无促销");
            salesTimeText.setText("");
            salesButton.setText("发布促销");
        } else {
            salesLayout.setVisibility(View.VISIBLE);
            // Only the first image of the promotion is shown; a null or empty array hides the
            // picture.
            if (sales.getImages() != null && sales.getImages().length > 0) {
                salesImage.setVisibility(View.VISIBLE);
                imageLoader.displayImage(sales.getImages()[0], salesImage, imageOptions);
            } else {
                salesImage.setVisibility(View.GONE);
            }
            salesTitleText.setText(sales.getTitle());
            // Shows the start and end times formatted by DateUtils, joined by a dash.
            salesTimeText.setText(DateUtils.toDotDate(sales.getStartTime()) + " - " + DateUtils.toDotDate(sales.getEndTime()));
            salesButton.setText(isOwner ? "管理促销" : "查看促销");
        }
    }

    private void refreshItems() {
        List<ShopItem> items = shop.getShopItems();
        // A null list is treated as empty, so noItemText shows and every cell is hidden.
        int count = items == null ? 0 : items.size();
        // The title uses the server total, which can exceed the at most 8 items drawn below.
        itemsTitleText.setText("店内商品（" + shop.getShopItemsTotal() + "）");
        noItemText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        itemsManageLayout.setVisibility(isOwner ? View.VISIBLE : View.GONE);

        // 两个商品一行，最多 8 个
        for (int i = 0; i < itemCellIds.length; i++) {
            // Slots beyond the item count are made INVISIBLE, not GONE, so a lone item in a
            // half-filled row keeps its width. For example, with 3 items, slot 3 stays blank
            // beside slot 2.
            View cell = findViewById(itemCellIds[i]);
            if (i < count) {
                ShopItem item = items.get(i);
                cell.setVisibility(View.VISIBLE);
                ImageView pic = (ImageView) findViewById(itemPicIds[i]);
                // An item without images passes null, and imageOptions then shows the empty-URI
                // placeholder.
                String url = (item.getImages() != null && item.getImages().length > 0) ? item.getImages()[0] : null;
                imageLoader.displayImage(url, pic, imageOptions);
                ((TextView) findViewById(itemTitleIds[i])).setText(item.getTitle());
                ((TextView) findViewById(itemPriceIds[i])).setText("¥" + (Math.round(item.getPrice()) / 10.0f));
                // Prices are rounded, then divided by 10. For example, a price of 125 becomes 12.5
                // and is shown as "¥12.5".
                TextView originPrice = (TextView) findViewById(itemOriginPriceIds[i]);
                // The struck-through original price appears only when sales lies strictly between
                // 0 and 100 and an original price exists. For example, sales 85 with originPrice
                // 200 shows "¥20.0".
                if (item.getSales() > 0 && item.getSales() < 100 && item.getOriginPrice() > 0) {
                    originPrice.setVisibility(View.VISIBLE);
                    originPrice.setText("¥" + (Math.round(item.getOriginPrice()) / 10.0f));
                } else {
                    originPrice.setVisibility(View.GONE);
                }
            } else {
                // The cell keeps its place in the layout, so the row keeps its two-column shape.
                cell.setVisibility(View.INVISIBLE);
            }
        }
        for (int r = 0; r < itemRowIds.length; r++) {
            // Row r shows when 2*r is below count. For example, with count 3, rows 0 and 1 show
            // (0<3 and 2<3) and rows 2 and 3 are GONE (4 and 6 are not below 3).
            findViewById(itemRowIds[r]).setVisibility(r * 2 < count ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshWelfare() {
        Goods zeroYuan = shop.getWelfare0YuanSales();
        // Each welfare block shows either its content or its no-data text, never both.
        if (zeroYuan != null) {
            welfare0YuanContent.setVisibility(View.VISIBLE);
            welfare0YuanNoData.setVisibility(View.GONE);
            welfare0YuanTitle.setText(zeroYuan.getTitle());
            // The banner URL is kept on the view as its tag before the load starts.
            bannerImage.setTag(zeroYuan.getLogo());
            imageLoader.displayImage(zeroYuan.getLogo(), bannerImage, imageOptions, new ShopDetailBannerLoadListener(this));
        } else {
            welfare0YuanContent.setVisibility(View.GONE);
            welfare0YuanNoData.setVisibility(View.VISIBLE);
        }

        Goods tuanGou = shop.getWelfareTuanGou();
        // The group-buy block follows the same pattern as the zero-price block above but loads its
        // image without a listener.
        if (tuanGou != null) {
            welfareTuanGouContent.setVisibility(View.VISIBLE);
            welfareTuanGouNoData.setVisibility(View.GONE);
            welfareTuanGouTitle.setText(tuanGou.getTitle());
            imageLoader.displayImage(tuanGou.getLogo(), welfareTuanGouImage, imageOptions);
        } else {
            welfareTuanGouContent.setVisibility(View.GONE);
            welfareTuanGouNoData.setVisibility(View.VISIBLE);
        }
    }

    private void refreshEvaluates() {
        List<Comment2> evaluates = shop.getEvaluates();
        // A null list counts as empty. The title still shows the server total from
        // getEvaluateCount.
        int count = evaluates == null ? 0 : evaluates.size();
        evaluateTitleText.setText("店铺评价（" + shop.getEvaluateCount() + "）");
        noEvaluateText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        // At most three comments are drawn, whatever the list length.
        for (int i = 0; i < evaluateCellIds.length; i++) {
            View cell = findViewById(evaluateCellIds[i]);
            if (i < count) {
                Comment2 evaluate = evaluates.get(i);
                cell.setVisibility(View.VISIBLE);
                ImageView avatar = (ImageView) findViewById(evaluateAvatarIds[i]);
                TextView name = (TextView) findViewById(evaluateNameIds[i]);
                // Without a user object, the name is cleared and no avatar load is started.
                if (evaluate.getUser() != null) {
                    imageLoader.displayImage(evaluate.getUser().getAvatar(), avatar, avatarOptions);
                    name.setText(evaluate.getUser().getUsername());
                } else {
                    name.setText("");
                }
                ((RatingBar) findViewById(evaluateRatingIds[i])).setRating(evaluate.getLevel());
                ((TextView) findViewById(evaluateContentIds[i])).setText(evaluate.getContent());
                ((TextView) findViewById(evaluateTimeIds[i])).setText(DateUtils.toDotDateTime(evaluate.getAddTime()));
                ImageView replyIcon = (ImageView) findViewById(evaluateReplyIconIds[i]);
                TextView replyCount = (TextView) findViewById(evaluateReplyCountIds[i]);
                // The reply icon and count appear only when at least one reply exists.
                if (evaluate.getReplyCount() > 0) {
                    replyIcon.setVisibility(View.VISIBLE);
                    replyCount.setText("" + evaluate.getReplyCount());
                } else {
                    replyIcon.setVisibility(View.GONE);
                    replyCount.setText("");
                }
            } else {
                // Unlike the item slots, unused comment slots are GONE and take no space.
                cell.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        // title layout
        RelativeLayout titleLayout = ((RelativeLayout) findViewById(R.id.nav_title_rl));
        // Colors the custom title bar, which was set up in onCreate.
        titleLayout.setBackgroundResource(R.color.theme_map_color);
        ImageButton backImageButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backImageButton.setOnClickListener(this);
        TextView titleLabel = (TextView) findViewById(R.id.nav_title_title_text);
        titleLabel.setText("店铺详情");
        Button rightButton = (Button) findViewById(R.id.nav_title_btn_right);
        // Kept hidden until refreshViews knows who is viewing, because its action differs for the
        // owner.
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);

        // 断网提示
        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        // Hidden at start; refreshViews shows it only when no shop is loaded, and a tap on it goes
        // to ShopDetailTabClickListener.
        noNetLayout.setVisibility(View.GONE);
        noNetLayout.setOnClickListener(new ShopDetailTabClickListener(this));

        contentLayout = (LinearLayout) findViewById(R.id.shop_detail_linearlayout_scrollview_content);
        // The content and bottom bar stay hidden until the first refreshViews call with a loaded
        // shop.
        contentLayout.setVisibility(View.GONE);
        bottomBar = (RelativeLayout) findViewById(R.id.shop_detail_relativelayout_bottom_bar);
        bottomBar.setVisibility(View.GONE);

        // 下拉刷新
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.shop_detail_pulltorefresh_scrollview);
        // The pull-to-refresh listener receives this activity, so it can call back into it.
        refreshScrollView.setOnRefreshListener(new ShopDetailRefreshListener(this));

        // 头部：相册为正方形
        photoPager = (ViewPager) findViewById(R.id.shop_detail_viewpager_shop_photo);
        // Setting the height to the screen width makes the pager square, assuming it fills the
        // width.
        ViewGroup.LayoutParams params = photoPager.getLayoutParams();
        params.height = ScreenUtil.getScreenWidth();
        photoPager.setLayoutParams(params);
        logoImage = (ImageView) findViewById(R.id.shop_detail_iv_shop_avatar);
        nameText = (TextView) findViewById(R.id.shop_detail_tv_shop_name);
        vipText = (TextView) findViewById(R.id.shop_detail_tv_vip);
        profileText = (TextView) findViewById(R.id.shop_detail_tv_shop_profile);
        areaAndKindText = (TextView) findViewById(R.id.shop_detail_tv_shop_area_and_kind);
        licenseStatusButton = (Button) findViewById(R.id.shop_detail_btn_shop_license_status);
        licenseStatusButton.setOnClickListener(this);
        manageAlbumButton = (Button) findViewById(R.id.shop_detail_btn_manage_shop_album);
        manageAlbumButton.setOnClickListener(this);
        modifyInfoLayout = (LinearLayout) findViewById(R.id.shop_detail_linearlayout_modify_shop_info);
        modifyInfoLayout.setOnClickListener(this);

        favoriteCountText = (TextView) findViewById(R.id.shop_detail_count_tv_favoritecount);
        supportCountText = (TextView) findViewById(R.id.shop_detail_count_tv_supportcount);
        viewCountText = (TextView) findViewById(R.id.shop_detail_count_tv_viewcount);

        // 公告
        noticeText = (TextView) findViewById(R.id.shop_detail_module_notice_tv_content);
        noticeManageLayout = (LinearLayout) findViewById(R.id.shop_detail_module_notice_linearlayout_manage);
        noticeManageLayout.setOnClickListener(this);

        // 促销
        salesLayout = (LinearLayout) findViewById(R.id.shop_detail_module_sales_ll);
        salesLayout.setOnClickListener(this);
        salesImage = (ImageView) findViewById(R.id.shop_detail_module_sales_iv_pic);
        salesTitleText = (TextView) findViewById(R.id.shop_detail_module_sales_tv_title);
        salesTimeText = (TextView) findViewById(R.id.shop_detail_module_sales_tv_time);
        salesButton = (Button) findViewById(R.id.shop_detail_module_sales_btn_view_or_manage);
        salesButton.setOnClickListener(this);
        salesManageLayout = (LinearLayout) findViewById(R.id.shop_detail_module_sales_linearlayout_manage);

        // 商品
        itemsTitleText = (TextView) findViewById(R.id.shop_detail_module_items_tv_title);
        noItemText = (TextView) findViewById(R.id.shop_detail_module_items_tv_no_item);
        itemsManageLayout = (LinearLayout) findViewById(R.id.shop_detail_module_items_ll_manage);
        findViewById(R.id.shop_detail_module_items_ll_create).setOnClickListener(this);
        findViewById(R.id.shop_detail_module_items_btn_manage).setOnClickListener(this);
        findViewById(R.id.shop_detail_module_items_ll_allitems).setOnClickListener(this);
        for (int i = 0; i < itemCellIds.length; i++) {
            findViewById(itemCellIds[i]).setOnClickListener(this);
            TextView originPrice = (TextView) findViewById(itemOriginPriceIds[i]);
            // setFlags replaces all paint flags, which also clears anti-aliasing, so setAntiAlias
            // runs afterwards to restore it. This is done once here because refreshItems reuses
            // the same views.
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originPrice.getPaint().setAntiAlias(true);
        }

        // 福利
        findViewById(R.id.shop_detail_module_welfare_0yuansales_linearlayout_main).setVisibility(View.VISIBLE);
        // The welfare, comment and base info modules are forced visible here, whatever the layout
        // says.
        welfare0YuanContent = (LinearLayout) findViewById(R.id.shop_detail_module_welfare_0yuansales_linearlayout_content);
        welfare0YuanContent.setOnClickListener(this);
        welfare0YuanTitle = (TextView) findViewById(R.id.shop_detail_module_welfare_0yuansales_tv_title);
        welfare0YuanNoData = (TextView) findViewById(R.id.shop_detail_module_welfare_0yuansales_tv_no_data);
        bannerImage = (ImageView) findViewById(R.id.shop_detail_module_welfare_0yuansales_iv_banner);
        findViewById(R.id.shop_detail_module_welfare_0yuansales_linearlayout_right_allitems).setOnClickListener(this);

        findViewById(R.id.shop_detail_module_welfare_tuangou_linearlayout_main).setVisibility(View.VISIBLE);
        welfareTuanGouContent = (LinearLayout) findViewById(R.id.shop_detail_module_welfare_tuangou_linearlayout_content);
        welfareTuanGouContent.setOnClickListener(this);
        welfareTuanGouTitle = (TextView) findViewById(R.id.shop_detail_module_welfare_tuangou_tv_title);
        welfareTuanGouNoData = (TextView) findViewById(R.id.shop_detail_module_welfare_tuangou_tv_no_data);
        welfareTuanGouImage = (ImageView) findViewById(R.id.shop_detail_module_welfare_tuangou_iv_pic);
        findViewById(R.id.shop_detail_module_welfare_tuangou_linearlayout_right_allitems).setOnClickListener(this);

        // 评价
        findViewById(R.id.shop_detail_module_evaluate_linearlayout_main).setVisibility(View.VISIBLE);
        evaluateTitleText = (TextView) findViewById(R.id.shop_detail_module_evaluate_tv_title);
        noEvaluateText = (TextView) findViewById(R.id.shop_detail_module_evaluate_no_evaluate);
        findViewById(R.id.shop_detail_module_evaluate_ll_allitems).setOnClickListener(this);
        findViewById(R.id.shop_detail_module_evaluate_linearlayout_right_allitems).setOnClickListener(this);
        for (int i = 0; i < evaluateCellIds.length; i++) {
            findViewById(evaluateCellIds[i]).setOnClickListener(this);
        }

        // 基本信息
        ownerText = (TextView) findViewById(R.id.shop_detail_module_baseinfo_tv_owner);
        ownerText.setOnClickListener(this);
        contactsText = (TextView) findViewById(R.id.shop_detail_module_baseinfo_tv_contacts);
        businessHourText = (TextView) findViewById(R.id.shop_detail_module_baseinfo_tv_businesshour);
        addressText = (TextView) findViewById(R.id.shop_detail_module_baseinfo_tv_address);
        addressText.setOnClickListener(this);
        findViewById(R.id.shop_detail_module_baseinfo_iv_address_pic).setOnClickListener(this);
        descText = (TextView) findViewById(R.id.shop_detail_module_baseinfo_tv_desc);
        licenseText = (TextView) findViewById(R.id.shop_detail_module_baseinfo_tv_license);
        findViewById(R.id.shop_detail_module_baseinfo_relativelayout_license).setOnClickListener(this);
        baseinfoManageLayout = (LinearLayout) findViewById(R.id.shop_detail_module_baseinfo_linearlayout_manage);
        findViewById(R.id.shop_detail_module_baseinfo_relativelayout_members).setOnClickListener(this);

        // 评论提示
        commentTipText = (TextView) findViewById(R.id.common_detail_comment_tip_view_textview_title);
        // The comment tip text takes its color from AppHelper.getThemeColor(2).
        commentTipText.setTextColor(AppHelper.getThemeColor(2));
        findViewById(R.id.common_detail_comment_tip_view_linearlayout).setOnClickListener(this);

        // bottom
        favoriteButton = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_favorite);
        supportButton = (ImageButton) findViewById(R.id.shop_detail_bottom_ib_support);
        favoriteButton.setOnClickListener(this);
        supportButton.setOnClickListener(this);
        findViewById(R.id.shop_detail_bottom_ib_tel).setOnClickListener(this);
        findViewById(R.id.shop_detail_bottom_ib_comment).setOnClickListener(this);
        findViewById(R.id.shop_detail_bottom_ib_share).setOnClickListener(this);
    }

    @Override
    public void finish() {
        // Every exit path, including back, goes through this override, so the result for the
        // manage screen is always set before the activity closes.
        if (fromMyShopManage) {
            Intent data = new Intent();
            data.putExtra("shouldReloadMyShop", shouldReloadMyShop);
            setResult(RESULT_OK, data);
        }
        // Opened from a notification, the page starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP,
        // so closing it leads back to the main screen.
        if (fromNotification) {
            Logger.write(logTag, "从点击通知而来！");
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // setResult has to be called before super.finish for the caller to receive the result.
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through finish() so that the result and the notification handling
        // above apply.
        finish();
    }

    /**
     * Shared by the license click for verified shops and by the owner's verify dialog; it passes
     * the current license images and the verified flag.
     */
    private void openShopIdentify() {
        Intent intent = new Intent(this, ShopIdentifyActivity.class);
        intent.putExtra("hasPass", shop.getValidLicense() > 0);
        intent.putExtra("license1", shop.getLicense1());
        intent.putExtra("license2", shop.getLicense2());
        intent.putExtra("shopId", shopId);
        intent.putExtra("type", 1);
        // The result arrives as request code 1003, where the license fields are updated only if
        // license1 was returned.
        startActivityForResult(intent, 1003);
    }

    /**
     * welfareKind is 1 for the zero-price block and 2 for group buys. A null goods opens the
     * shop's welfare list instead of one detail page.
     */
    private void openWelfare(int welfareKind, Goods goods) {
        Intent intent;
        if (goods != null) {
            intent = new Intent(this, WelfareDetailActivity.class);
            intent.putExtra("welfareKind", welfareKind);
            intent.putExtra("welfareId", goods.getId());
            intent.putExtra("showNaviRightShop", false);
        } else {
            // 店铺的历史福利
            intent = new Intent(this, WelfareActivity.class);
            intent.putExtra("welfareKind", welfareKind);
            intent.putExtra("shopId", shopId);
        }
        startActivity(intent);
    }

    /**
     * The owner always gets the editor, in create mode when no promotion exists, with itemKind 3
     * and the current fields filled in. Non-owners open the detail page only when a promotion
     * exists; otherwise the click does nothing.
     */
    private void openSales() {
        ShopItem sales = shop.getSales();
        if (isOwner) {
            Intent intent = new Intent(this, ShopItemCreateActivity.class);
            intent.putExtra("isCreate", sales == null);
            intent.putExtra("isSales", true);
            intent.putExtra("shopId", shopId);
            intent.putExtra("itemKind", 3);
            if (sales != null) {
                intent.putExtra("itemId", sales.getItemId());
                intent.putExtra("item_title", sales.getTitle());
                intent.putExtra("item_content", sales.getDesc());
                intent.putExtra("item_starttime", sales.getStartTime());
                intent.putExtra("item_endtime", sales.getEndTime());
                intent.putExtra("item_images", sales.getImages());
            }
            // The result is handled under request code 1007 in onActivityResult.
            startActivityForResult(intent, 1007);
        } else if (sales != null) {
            Intent intent = new Intent(this, ShopSalesDetailActivity.class);
            intent.putExtra("shopId", shopId);
            startActivityForResult(intent, 1008);
        }
    }

    /**
     * The owner flag is passed along so the list screen can offer management. Its result comes
     * back as request code 1002.
     */
    private void openItems() {
        Intent intent = new Intent(this, ShopItemsActivity.class);
        intent.putExtra("shopId", shopId);
        intent.putExtra("shopUserId", shop.getUserId());
        intent.putExtra("isOwner", isOwner);
        startActivityForResult(intent, 1002);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before anything else runs, back included.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Back is handled before the shop null check, so it works while loading or when offline.
        if (id == R.id.nav_title_imagebtn_back) {
            finish();
            return;
        }
        // 其余操作都需要已加载的店铺
        if (shop == null) {
            return;
        }

        for (int i = 0; i < itemCellIds.length; i++) {
            // The index bound check keeps a tap on an empty slot from reaching get(i). Opening the
            // detail uses request code 1009.
            if (id == itemCellIds[i] && shop.getShopItems() != null && i < shop.getShopItems().size()) {
                ShopItem item = shop.getShopItems().get(i);
                Intent intent = new Intent(this, ShopItemDetailActivity.class);
                intent.putExtra("isOwner", isOwner);
                intent.putExtra("shopUserId", shop.getUserId());
                intent.putExtra("shopId", shopId);
                intent.putExtra("itemId", item.getItemId());
                startActivityForResult(intent, 1009);
                return;
            }
        }
        for (int i = 0; i < evaluateCellIds.length; i++) {
            // A tapped comment slot passes the whole comment object to the reply list, after the
            // same bound check as the items.
            if (id == evaluateCellIds[i] && shop.getEvaluates() != null && i < shop.getEvaluates().size()) {
                Intent intent = new Intent(this, WCEvaluateReplyListActivity.class);
                intent.putExtra("shopEvaluateItem", shop.getEvaluates().get(i));
                startActivity(intent);
                return;
            }
        }

        switch (id) {
            case R.id.nav_title_btn_right:
                // Owners open the tips page, logged-out users get the login prompt, and others
                // write a shop-level evaluation (itemId 0) handled as request code 1010.
                if (isOwner) {
                    startActivity(new Intent(this, ShopManageTipActivity.class));
                } else if (!UserSession.getInstance().isLoggedIn()) {
                    AppHelper.showLoginRequiredDialog(this);
                } else {
                    Intent intent = new Intent(this, WCEvaluateCreateActivity.class);
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("itemId", 0);
                    startActivityForResult(intent, 1010);
                }
                break;
            case R.id.shop_detail_linearlayout_modify_shop_info:
                if (isOwner) {
                    // 编辑店铺：店铺资料经 AppHelper 交给编辑页
                    AppHelper.getInstance().userInfo = shop;
                    Intent intent = new Intent(this, ShopCreateActivity.class);
                    intent.putExtra("isCreate", false);
                    // Request code 1001 triggers a full reload if the editor reports changes.
                    startActivityForResult(intent, 1001);
                }
                break;
            case R.id.shop_detail_btn_manage_shop_album:
                if (isOwner) {
                    Intent intent = new Intent(this, WCShopManageAlbumActivity.class);
                    intent.putExtra("ShopAlbumManage_IsShop", true);
                    intent.putExtra("ShopAlbumManage_ShopOrItemId", shopId);
                    intent.putExtra("ShopAlbumManage_Images", shop.getImages());
                    startActivityForResult(intent, 1005);
                }
                break;
            case R.id.shop_detail_btn_shop_license_status:
            case R.id.shop_detail_module_baseinfo_relativelayout_license:
                // A verified license can be viewed by anyone. An unverified one offers the owner a
                // dialog to verify it and shows others only a toast.
                if (shop.getValidLicense() > 0) {
                    openShopIdentify();
                } else if (isOwner) {
                    new AlertDialog.Builder(this).setTitle("营业执照尚未验证")
                            .setPositiveButton("去验证", new ShopDetailDialogListener(this))
                            .setNegativeButton("取消", null).show();
                } else {
                    WCApplication.showToast("该店铺尚未验证营业执照");
                }
                break;
            case R.id.shop_detail_module_notice_linearlayout_manage:
                if (isOwner) {
                    Intent intent = new Intent(this, WCShopNoticeManageActivity.class);
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("content", shop.getNotice());
                    startActivityForResult(intent, 1004);
                }
                break;
            case R.id.shop_detail_module_sales_ll:
            case R.id.shop_detail_module_sales_btn_view_or_manage:
                openSales();
                break;
            case R.id.shop_detail_module_items_ll_create:
                if (isOwner) {
                    Intent intent = new Intent(this, ShopItemCreateActivity.class);
                    intent.putExtra("isCreate", true);
                    intent.putExtra("isSales", false);
                    intent.putExtra("shopId", shopId);
                    intent.putExtra("itemKind", 1);
                    startActivityForResult(intent, 1006);
                }
                break;
            case R.id.shop_detail_module_items_btn_manage:
            case R.id.shop_detail_module_items_ll_allitems:
                openItems();
                break;
            case R.id.shop_detail_module_welfare_0yuansales_linearlayout_content:
                openWelfare(1, shop.getWelfare0YuanSales());
                break;
            case R.id.shop_detail_module_welfare_0yuansales_linearlayout_right_allitems:
                openWelfare(1, null);
                break;
            case R.id.shop_detail_module_welfare_tuangou_linearlayout_content:
                openWelfare(2, shop.getWelfareTuanGou());
                break;
            case R.id.shop_detail_module_welfare_tuangou_linearlayout_right_allitems:
                openWelfare(2, null);
                break;
            case R.id.shop_detail_module_evaluate_ll_allitems:
            case R.id.shop_detail_module_evaluate_linearlayout_right_allitems:
                if (true) {
                    Intent intent = new Intent(this, WCEvaluateAllActivity.class);
                    intent.putExtra("shopId", shopId);
                    startActivity(intent);
                }
                break;
            case R.id.shop_detail_module_baseinfo_tv_owner:
                // 从店主的个人主页进来时，直接回去
                if (fromUserHomePageUserId > 0 && fromUserHomePageUserId == shop.getUserId()) {
                    // When the page was opened from this same owner's home page, closing returns
                    // there instead of stacking another copy of it.
                    finish();
                } else if (shop.getUserId() > 0) {
                    Intent intent = new Intent(this, MyHomePageActivity.class);
                    intent.putExtra("userId", shop.getUserId());
                    if (shop.getUser() != null) {
                        intent.putExtra("username", shop.getUser().getUsername());
                    }
                    intent.putExtra("fromType", 1);
                    intent.putExtra("fromObjectId", shopId);
                    startActivity(intent);
                }
                break;
            case R.id.shop_detail_module_baseinfo_tv_address:
            case R.id.shop_detail_module_baseinfo_iv_address_pic:
                // A latitude within 0.01 of zero counts as no location. For example, latitude 0.0
                // does nothing and 31.2 opens the map.
                if (Math.abs(shop.getLatitude()) > 0.01) {
                    Intent intent = new Intent(this, WCMapShowActivity.class);
                    intent.putExtra("currentThemeColor", getResources().getColor(R.color.theme_map_color));
                    intent.putExtra("pinName", shop.getName());
                    intent.putExtra("latitude", shop.getLatitude());
                    intent.putExtra("longitude", shop.getLongitude());
                    startActivity(intent);
                }
                break;
            case R.id.shop_detail_module_baseinfo_relativelayout_members:
                if (isOwner) {
                    Intent intent = new Intent(this, ShopManageEmployeeActivity.class);
                    intent.putExtra("shopId", shopId);
                    startActivity(intent);
                }
                break;
            case R.id.shop_detail_bottom_ib_favorite:
                // Logged-out users get the login prompt. Cancelling a favorite needs confirmation,
                // while adding one is sent straight away.
                if (!UserSession.getInstance().isLoggedIn()) {
                    AppHelper.showLoginRequiredDialog(this);
                } else if (shop.getFavorited() > 0) {
                    new AlertDialog.Builder(this).setTitle("确定要取消收藏该店铺吗？")
                            .setPositiveButton("确定", new ShopDetailDialogConfirmListener(this))
                            .setNegativeButton("取消", null).show();
                } else {
                    toggleFavorite();
                }
                break;
            case R.id.shop_detail_bottom_ib_support:
                if (!UserSession.getInstance().isLoggedIn()) {
                    AppHelper.showLoginRequiredDialog(this);
                } else {
                    toggleSupport();
                }
                break;
            case R.id.shop_detail_bottom_ib_tel:
                if (shop.getContacts() != null && shop.getContacts().length() > 0) {
                    // Contacts are comma-separated; for example "123,456" offers two numbers to
                    // pick from.
                    String[] phones = shop.getContacts().split(",");
                    new AlertDialog.Builder(this).setTitle("电话预约、咨询")
                            .setItems(phones, new ShopDetailDialPhoneListener(this, phones)).show();
                }
                break;
            case R.id.shop_detail_bottom_ib_comment:
            case R.id.common_detail_comment_tip_view_linearlayout:
                if (true) {
                    Intent intent = new Intent(this, WCCommentListActivity.class);
                    // 店铺的留言属于模块 1
                    intent.putExtra("moduleId", 1);
                    intent.putExtra("objectId", shopId);
                    intent.putExtra("authorUserId", shop.getUserId());
                    startActivity(intent);
                }
                break;
            case R.id.shop_detail_bottom_ib_share:
                // Passes the shop's share object to AppHelper.shareContent.
                AppHelper.shareContent(ShopDetailActivity.this, shop.getShare());
                break;
            default:
                break;
        }
    }

    /**
     * 子页面返回的 json 中的 data 对象；没有时返回 null
     */
    private JSONObject resultData(String jsonStrResult) {
        // A null string, malformed JSON, or a data value that is missing, null or not an object
        // all yield null. Callers treat null as a reason to reload the whole page.
        try {
            if (jsonStrResult != null) {
                JSONObject json = new JSONObject(jsonStrResult);
                if (!json.isNull("data") && json.get("data") instanceof JSONObject) {
                    return json.getJSONObject("data");
                }
            }
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored when cancelled, without data, or before a shop has loaded, because
        // every branch below patches the shop field.
        if (resultCode != Activity.RESULT_OK || data == null || shop == null) {
            return;
        }
        // An empty bundle stands in for missing extras, so every lookup falls back to its default.
        Bundle extras = data.getExtras() != null ? data.getExtras() : new Bundle();
        try {
            switch (requestCode) {
                case 1000: // 相册大图
                    // Request code 1000 moves the pager, with animation, to the index returned, or
                    // to page 0 if none was given.
                    photoPager.setCurrentItem(extras.getInt("curPageIndex", 0), true);
                    break;
                case 1001: // 编辑店铺
                    // A changed shop causes a full reload and marks the result for the manage
                    // screen to reload too.
                    if (extras.getBoolean("shouldRefreshShopDetail", false)) {
                        shouldReloadMyShop = true;
                        refreshScrollView.setRefreshing();
                    }
                    break;
                case 1002: // 商品管理
                    if (extras.getBoolean("shouldRefreshShopDetailItems", false)) {
                        // The updated list is read from AppHelper's cachedItems, not from the
                        // intent. A null list becomes empty.
                        List<ShopItem> items = AppHelper.getInstance().cachedItems;
                        shop.setShopItems(items != null ? items : new ArrayList<ShopItem>());
                        shop.setShopItemsTotal(extras.getInt("shopItemsTotal", 0));
                        refreshItems();
                    }
                    break;
                case 1003: // 营业执照：本次验证通过
                    // Only a result that carries license1 counts as newly verified; the flag is
                    // then set locally without a reload.
                    if (extras.containsKey("license1")) {
                        shop.setLicense1(extras.getString("license1"));
                        shop.setLicense2(extras.getString("license2"));
                        shop.setValidLicense(1);
                        refreshViews();
                    }
                    break;
                case 1004: // 公告
                    // A missing noticeContent extra makes the notice null, which refreshViews
                    // shows as the no-notice text.
                    shop.setNotice(extras.getString("noticeContent"));
                    refreshViews();
                    break;
                case 1005: // 店铺相册
                    String photos = extras.getString("photos");
                    // Photos arrive as one semicolon-separated string; for example "a.jpg;b.jpg"
                    // gives two pages. An empty string gives null and an empty pager.
                    shop.setImages(photos != null && photos.length() > 0 ? photos.split(";") : null);
                    refreshPhotos();
                    break;
                case 1006: // 新商品
                    JSONObject itemJson = resultData(extras.getString("items_jsonStrResult"));
                    if (itemJson != null) {
                        // The new item is put first, ahead of the existing list, and the total
                        // grows by one. Only the first 8 items are drawn, so the last one shown
                        // may be pushed out.
                        List<ShopItem> newItems = new ArrayList<ShopItem>();
                        newItems.add(ShopItemParser.parse(itemJson));
                        if (shop.getShopItems() != null) {
                            newItems.addAll(shop.getShopItems());
                        }
                        shop.setShopItems(newItems);
                        shop.setShopItemsTotal(shop.getShopItemsTotal() + 1);
                        refreshItems();
                    } else {
                        refreshScrollView.setRefreshing();
                    }
                    break;
                case 1007: // 促销
                    // The result is a delete, a change to the images only, or a full edit whose
                    // JSON replaces the promotion. When that JSON cannot be read, the page reloads
                    // instead.
                    if (extras.getBoolean("isDelete", false)) {
                        shop.setSales(null);
                    } else if (extras.getBoolean("refreshPhotosOnly", false)) {
                        if (shop.getSales() != null) {
                            shop.getSales().setImages(extras.getStringArray("item_images"));
                        }
                    } else {
                        JSONObject salesJson = resultData(extras.getString("jsonStrResult"));
                        if (salesJson != null) {
                            shop.setSales(ShopItemParser.parse(salesJson));
                        } else {
                            refreshScrollView.setRefreshing();
                        }
                    }
                    refreshSales();
                    break;
                case 1008: // 促销详情
                case 1009: // 商品详情
                    // hasSales defaults to true, so only an explicit false from the detail screen
                    // causes a reload.
                    if (!extras.getBoolean("hasSales", true)) {
                        refreshScrollView.setRefreshing();
                    }
                    break;
                case 1010: // 评价
                    JSONObject evaluateJson = resultData(extras.getString("evaluates_jsonStrResult"));
                    if (evaluateJson != null) {
                        // The new evaluation is put first and the count grows by one. Only the
                        // first three evaluations are drawn.
                        List<Comment2> evaluates = new ArrayList<Comment2>();
                        evaluates.add(CommentParser2.parse(evaluateJson));
                        if (shop.getEvaluates() != null) {
                            evaluates.addAll(shop.getEvaluates());
                        }
                        shop.setEvaluates(evaluates);
                        shop.setEvaluateCount(shop.getEvaluateCount() + 1);
                        refreshEvaluates();
                    } else {
                        refreshScrollView.setRefreshing();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // A parse failure in any branch falls back to reloading the whole page.
            refreshScrollView.setRefreshing();
        }
    }

    @Override
    protected void onDestroy() {
        Logger.write(logTag, "onDestroy()");
        // Releases the binding made by bindHttpService, if the reference is still held.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "店铺详情");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "店铺详情");

        // 没有店铺id时直接关闭
        if (shopId <= 0) {
            // Catches the missing-shopId case from onCreate before any binding is started.
            finish();
        } else if (pendingBind) {
            bindHttpService();
        }
        // Cleared on every resume, so later resumes never bind again.
        pendingBind = false;
    }

    /**
     * 加载店铺详情的响应
     */
    class ShopViewCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String responseInfo) {
            try {
                JSONObject jObject = JsonUtils.parseResponse(ShopDetailActivity.this, responseInfo);
                // State 0 replaces the shop with the parsed data and stamps the refresh header
                // with the current time.
                if (jObject != null && jObject.getInt("state") == 0) {
                    shop = ShopParser.parseShop(jObject.getJSONObject("data"));
                    refreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(new Date()));
                } else if (jObject != null && jObject.getInt("state") == 1001) {
                    // State 1001 closes the page, showing the server's data text or a default
                    // closed-shop message.
                    WCApplication.showToast(jObject.isNull("data") ? "该店铺已关门" : jObject.getString("data"));
                    finish();
                } else {
                    WCApplication.showToast("加载错误");
                }
            } catch (JSONException e) {
                WCApplication.showToast("加载错误");
            } finally {
                // Runs on every outcome. The refresh spinner stops, and a failed first load leaves
                // shop null, so refreshViews shows the reload layout. A failed reload keeps the
                // old data.
                refreshScrollView.onRefreshComplete();
                refreshViews();
            }
        }
    }

    /**
     * Holds the bound service in httpService and sends any request that was waiting for the bind.
     */
    public class ServiceConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) iBinder;
            httpService = binder.getService();
            Logger.write(logTag, "on Service onServiceConnected ");
            // The flag is cleared before the call; with httpService now set, requestShopInfo sends
            // immediately instead of binding again.
            if (pendingLoad) {
                pendingLoad = false;
                requestShopInfo();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.write(logTag, "on Service Disconnected ");
            // Only the connection reference is dropped; httpService keeps its last value.
            serviceConnection = null;
        }
    }

    class FavoriteCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String responseInfo) {
            // The dialog opened by toggleFavorite is closed before parsing, so it also disappears
            // on error.
            showProgress(false, null);
            try {
                JSONObject jObject = JsonUtils.parseResponse(ShopDetailActivity.this, responseInfo);
                if (jObject != null && jObject.getInt("state") == 0) {
                    // data 为新的收藏数
                    int favCount = !jObject.isNull("data") ? jObject.getInt("data") : 0;
                    // data carries the new favorite count, and null becomes 0. The local flag is
                    // then flipped from its current value rather than read from the response.
                    shop.setFavoriteCount(favCount);
                    if (shop.getFavorited() > 0) {
                        shop.setFavorited(0);
                        WCApplication.showToast("取消收藏");
                        favoriteButton.setSelected(false);
                    } else {
                        shop.setFavorited(1);
                        WCApplication.showToast("已收藏");
                        favoriteButton.setSelected(true);
                    }
                    updateCounts();
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }

    class SupportCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String responseInfo) {
            // Mirrors FavoriteCallback for likes: it closes the dialog, takes the new count from
            // data and flips the supported flag.
            showProgress(false, null);
            try {
                JSONObject jObject = JsonUtils.parseResponse(ShopDetailActivity.this, responseInfo);
                if (jObject != null && jObject.getInt("state") == 0) {
                    // data 为新的赞数
                    int supCount = !jObject.isNull("data") ? jObject.getInt("data") : 0;
                    shop.setSupportCount(supCount);
                    if (shop.getSupported() > 0) {
                        shop.setSupported(0);
                        supportButton.setSelected(false);
                        WCApplication.showToast("取消赞");
                    } else {
                        shop.setSupported(1);
                        supportButton.setSelected(true);
                        WCApplication.showToast("已赞");
                    }
                    updateCounts();
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * 店铺相册
     */
    class ShopDetailImageAdapter extends PagerAdapter {
        final ShopDetailActivity activity = ShopDetailActivity.this;
        private String[] imageUrls;
        private LayoutInflater inflater;

        /**
         * A null array is allowed; getCount then reports no pages.
         */
        ShopDetailImageAdapter(String[] images) {
            this.imageUrls = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The number of pages is the length of the URL array.
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflates without attaching (false), because addView below attaches the page.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // Each page gets its own click listener that carries the page position.
            imageLayout.setOnClickListener(new ShopDetailImageClickListener(this, position));
            imageLoader.displayImage(imageUrls[position], imageView, imageOptions, new ShopDetailImageLoadingListener(this, progressBar));
            // The inflated layout doubles as the page key, which isViewFromObject and destroyItem
            // rely on.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view matches its key only when it is the same object returned by instantiateItem.
            return view == object;
        }
    }
}
