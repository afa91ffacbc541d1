/*
 * Shows the yellow-page home screen as a fragment: a title bar with a drop-down menu, a category
 * grid fed by HomeConfig's bottom menus, and a banner pager fed by its header banners. onCreate
 * registers a receiver for the banner broadcast and schedules the auto-scroll task. onCreateView
 * builds the title bar, grid, banner pager and popup menu, and every onResume rebuilds the banner
 * pages from HomeConfig. A banner tap arrives as a broadcast carrying an index, which
 * onBannerClick maps to a screen by the banner's type id. The popup items and the right title
 * button share this fragment's onClick, which puts search and create behind a login check.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.view.PageControl;
import com.lanlaren.huairen.view.WCAppHomeGridView;

import app.list.BannerPagerAdapter;
import app.list.MenuGridAdapter;
import app.model.HomeConfig;
import app.model.MenuItem;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.FastClickUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import java.util.ArrayList;

public class YellowPageHomeActivity extends Fragment implements View.OnClickListener {
    /**
     * Tag passed to Logger in the lifecycle methods.
     */
    private final String TAG = "YellowPageHomeActivity";
    //banner 由一个viewpager和自定义pagecontrol组成
    private RelativeLayout bannerLayout;
    /**
     * Page indicator kept in step with the banner count: rebuildBannerPages sets its page count
     * and resets it to page 0.
     */
    PageControl pageControl;
    ViewPager bannerPager;
    /**
     * Page views shared with bannerAdapter; rebuildBannerPages clears and refills this same list
     * in place, so the adapter must hold this instance and is only notified afterwards.
     */
    ArrayList<View> bannerViews;

    private WCAppHomeGridView menuGridView;
    MenuGridAdapter menuAdapter = null;

    /**
     * Built by showPopupMenu during onCreateView; onClick uses it without a null check, so it must
     * exist before the title button or a menu item can be tapped.
     */
    PopupWindow popupMenu;

    // 定时器banner滚动事件
    int autoScrollInterval = 5 * 1000;         // 定时器时间间隔
    /**
     * Bound to the looper of the thread that constructs the fragment; bannerRunnable is posted on
     * it in onCreate after autoScrollInterval, 5 * 1000 = 5000 ms.
     */
    Handler handler = new Handler();
    /**
     * Task handed to handler.postDelayed in onCreate; it is built with a reference to this
     * fragment.
     */
    private Runnable bannerRunnable = new HomeBannerAutoScrollTask(this);

    private BannerPagerAdapter bannerAdapter;               //banner适配器
    /**
     * Registered on the host activity in onCreate and unregistered in onDestroy; the two calls
     * must stay paired, since unregistering a receiver that was never registered throws.
     */
    private BannerClickReceiver bannerReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.write(TAG, "onCreate()");

        // 首页banner事件广播
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is handed to BannerPagerAdapter in initBanner, so changing one
        // means changing both.
        intentFilter.addAction("kBroadcast_BannerYellowPageClicked");
        bannerReceiver = new BannerClickReceiver();
        // Registration happens before any view exists; onBannerClick reads only HomeConfig and the
        // activity, not views, so an early broadcast does not touch layout fields.
        this.getActivity().registerReceiver(bannerReceiver, intentFilter);

        // 定时器自动滚动
        handler.postDelayed(bannerRunnable, autoScrollInterval);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Logger.write(TAG, "onCreateView()");
        //黄页，第一步，绑定布局xml文件
        View view = inflater.inflate(R.layout.activity_yellowpage_home, null, false);
        //黄页，第二步，初始化布局
        initNavTitle(view);
        // Creates the popup now so popupMenu is ready before the right title button, wired in
        // initNavTitle, can be tapped.
        showPopupMenu();

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.write(TAG, "onResume()");
        super.onResume();
        AppHelper.trackPageStart("电话主页");
        // Runs on every resume, so the grid and banner pick up HomeConfig changes each time the
        // screen returns; bannerLayout and menuAdapter exist because onCreateView runs before
        // onResume.
        updateBanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppHelper.trackPageEnd("电话主页");
    }

    @Override
    public void onDestroy() {
        Logger.write(TAG, "onDestroy()");
        this.getActivity().unregisterReceiver(bannerReceiver);
        super.onDestroy();
    }

    // 初始化导航栏、分类菜单和banner
    private void initNavTitle(View view) {
        // navigation bar
        RelativeLayout titleBar = (RelativeLayout)view.findViewById(R.id.nav_title_rl);
        titleBar.setBackgroundResource(R.color.theme_yellowpage_color);
        ImageButton backBtn = (ImageButton)view.findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setImageResource(R.drawable.navi_btn_home);
        //首页标题栏左侧按钮：fragment
        backBtn.setOnClickListener(new HomeBackClickListener(this));
        TextView titleText = (TextView)view.findViewById(R.id.nav_title_title_text);
        titleText.setText("常用电话");
        Button btnRight = (Button)view.findViewById(R.id.nav_title_btn_right);
        btnRight.setText("搜索/发布");
        btnRight.setVisibility(View.VISIBLE);
        // The right button goes to onClick, which shows the popup menu below it.
        btnRight.setOnClickListener(this);

        // category menu
        menuGridView = (WCAppHomeGridView)view.findViewById(R.id.yellowpage_home_gridview_menu);
        // Grid items come from HomeConfig's bottom menus at build time; updateBanner calls
        // notifyDataSetChanged on this adapter on each resume.
        menuAdapter = new MenuGridAdapter(getActivity(), HomeConfig.getInstance().getBottomMenus());
        menuGridView.setAdapter(menuAdapter);
        menuGridView.setOnItemClickListener(new HomeCategoryItemClickListener(this));
        //首页list默认背景颜色设置
        menuGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        initBanner(view);
    }

    private void initBanner(View view) {
        // banner高度按屏幕宽度的47%设置
        bannerLayout = (RelativeLayout)view.findViewById(R.id.yellowpage_home_banner_header_relativelayout);
        int width = ScreenUtil.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        layoutParams.width = width;
        // Integer math truncates: a screen 1080 pixels wide gives 1080 * 47 / 100 = 507 pixels of
        // height.
        layoutParams.height = width * 47 / 100;
        bannerLayout.setLayoutParams(layoutParams);

        pageControl = (PageControl)view.findViewById(R.id.main_banner_pagecontrol);
        bannerPager = (ViewPager)view.findViewById(R.id.main_banner_view_pager);
        bannerViews = new ArrayList<View>();
        // The adapter receives bannerViews and the banner broadcast action; setPageViews is then
        // given the same list.
        bannerAdapter = new BannerPagerAdapter(bannerViews, "kBroadcast_BannerYellowPageClicked");
        bannerAdapter.setPageViews(bannerViews);
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(new HomeBannerPageChangeListener(this));
    }

    private void updateBanner() {
        // Refreshes the category grid as well as the banner, so grid changes in HomeConfig also
        // show on resume.
        menuAdapter.notifyDataSetChanged();

        //有banner则显示并重建，否则隐藏
        if (HomeConfig.getInstance().hasHeaderBanners()) {
            bannerLayout.setVisibility(View.VISIBLE);
            rebuildBannerPages();
        }
        else {
            // GONE rather than INVISIBLE, so a hidden banner takes no layout space.
            bannerLayout.setVisibility(View.GONE);
        }
    }

    // 自动广告栏
    private void rebuildBannerPages() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        //判空
        if (HomeConfig.getInstance().hasHeaderBanners()) {
            int itemCount = HomeConfig.getInstance().getHeaderBanners().size();
            // Records whether pages existed before the clear; only a build that starts from an
            // empty list resets the pager to item 0. Example: the first resume with 3 banners sees
            // size 0, so reloadPage is false and the pager jumps to 0; a later resume sees size 3
            // and keeps the pager's current item.
            boolean reloadPage = bannerViews.size() > 0 ? true : false;
            bannerViews.clear();
            for(int i = 0; i < itemCount; i ++)
            {
                // One banner_item view per header banner, inflated without a parent.
                View view = layoutInflater.inflate(R.layout.banner_item,null);
                bannerViews.add(view);
            }
            //页码设置
            pageControl.setPageCount(itemCount);
            pageControl.setCurrentPage(0);

            // 首次加载时回到第一页
            if (reloadPage == false) {
                bannerAdapter.notifyDataSetChanged();
                bannerPager.setCurrentItem(0);
            }
        }
        // Runs even when there are no header banners, so the adapter is notified in every case.
        bannerAdapter.notifyDataSetChanged();
    }

    // 单击事件
    @Override
    public void onClick(View v)
    {
        // Clicks that FastClickUtils.isFastClick() flags are dropped before any branch runs.
        if (FastClickUtils.isFastClick()) return;
        switch (v.getId()) {
        case R.id.nav_title_imagebtn_back:
            this.getActivity().finish();
            break;
        case R.id.nav_title_btn_right:
            // Dismissing before showing again re-anchors the popup below the tapped view v.
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            popupMenu.showAsDropDown(v);
            break;
            // 按关键词搜索
        case R.id.popup_menu_search_and_create_cate_textview_0:
            // Search and create both need a logged-in session; without one a login dialog is shown
            // and the method returns with the popup still open.
            if (!UserSession.getInstance().isLoggedIn()) {
                AppHelper.showLoginRequiredDialog(this.getActivity());
                return;
            }

            // The EditText is passed to HomeSearchClickListener along with this fragment, so the
            // positive button's listener has the field the keyword is typed into.
            EditText textKeyword = new EditText(this.getActivity());
            textKeyword.setInputType(InputType.TYPE_CLASS_TEXT);
            textKeyword.setHint("");
            new AlertDialog.Builder(this.getActivity())
                    .setTitle("请输入关键词")
                    .setView(textKeyword)
                    .setPositiveButton("搜索", new HomeSearchClickListener(this, textKeyword))
                    .setNegativeButton("取消", null)
                    .show();

            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            break;
            //黄页分类中的创建
        case R.id.popup_menu_search_and_create_cate_textview_1:

            if (!UserSession.getInstance().isLoggedIn()) {
                AppHelper.showLoginRequiredDialog(this.getActivity());
                return;
            }
            // The event is tracked before YellowPageCreateActivity is started from the host
            // activity.
            AppHelper.trackEvent(this.getActivity(), "YPClickCreate");
            Intent intent = new Intent();
            intent.setClass(this.getActivity(), YellowPageCreateActivity.class);
            this.getActivity().startActivity(intent);
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            break;
        default:
            break;
        }
    }

    private void onBannerClick(int bannerIndex) {
        // Rejects indices outside the current banner list, including the -1 that
        // BannerClickReceiver uses when the extra is missing.
        if (bannerIndex < 0 || bannerIndex >= HomeConfig.getInstance().getHeaderBanners().size()) {
            return;
        }
        MenuItem menuItem = HomeConfig.getInstance().getHeaderBanners().get(bannerIndex);
        // typeId picks the target screen and kind gives the id passed to it; types 8, 9, 3, 2, 4
        // and 6 do nothing when kind is 0 or negative, while types 1 and 7 ignore kind.
        int menuType = menuItem.getTypeId();
        int subId = menuItem.getKind();
        AppHelper.trackEvent(this.getActivity(), "HomeBanner");
        switch (menuType) {
            // Types 8 and 9 open the same detail screen and differ only in welfareKind: typeId 9
            // with kind 42 starts WelfareDetailActivity with welfareKind 2 and welfareId 42.
            case 8:
                if (subId > 0) {
                    Intent intent = new Intent(this.getActivity(), WelfareDetailActivity.class);
                    intent.putExtra("welfareKind", 1);
                    intent.putExtra("welfareId", subId);
                    intent.putExtra("showNaviRightShop", true);
                    this.getActivity().startActivity(intent);
                }
                break;
            case 9:
                if (subId > 0) {
                    Intent intent = new Intent(this.getActivity(), WelfareDetailActivity.class);
                    intent.putExtra("welfareKind", 2);
                    intent.putExtra("welfareId", subId);
                    intent.putExtra("showNaviRightShop", true);
                    this.getActivity().startActivity(intent);
                }
                break;
            case 1:
                // intent is declared in this case and reused by later cases, which Java allows
                // because its scope is the whole switch block; each later case assigns it before
                // use.
                Intent intent = new Intent(this.getActivity(), ContactUsActivity.class);
                intent.putExtra("isSetToTop", false);
                this.getActivity().startActivity(intent);
                break;
            case 3:
                if (subId > 0) {
                    intent = new Intent(this.getActivity(), ShopItemDetailActivity.class);
                    intent.putExtra("showNaviRightShop", true);
                    intent.putExtra("isOwner", false);
                    // The item is identified by itemId alone; shopUserId and shopId are sent as 0.
                    intent.putExtra("shopUserId", 0);
                    intent.putExtra("shopId", 0);
                    intent.putExtra("itemId", subId);
                    this.getActivity().startActivity(intent);
                }
                break;
            case 2:
                if (subId > 0) {
                    intent = new Intent(this.getActivity(), ShopDetailActivity.class);
                    intent.putExtra("shopId", subId);
                    this.getActivity().startActivity(intent);
                }
                break;
            case 7:
                intent = new Intent(this.getActivity(), WCWebViewActivity.class);
                intent.putExtra("webUrlString", menuItem.getWebUrl());
                // Uses the banner's title when it is non-null and non-empty, otherwise a fixed
                // fallback title.
                intent.putExtra("webTitle", (menuItem.getTitle() != null && menuItem.getTitle().length() > 0 ? menuItem.getTitle() : "在怀仁"));
                this.getActivity().startActivity(intent);
                break;
            case 4:
                if (subId > 0) {
                    intent = new Intent(this.getActivity(), ShopSalesDetailActivity.class);
                    intent.putExtra("showNaviRightShop", true);
                    intent.putExtra("shopId", subId);
                    this.getActivity().startActivity(intent);
                }
                break;
            case 6:
                if (subId > 0) {
                    intent = new Intent(this.getActivity(), PictureWordDetailActivity.class);
                    intent.putExtra("pictureWordId", subId);
                    this.getActivity().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    private class BannerClickReceiver extends BroadcastReceiver {
        // 收到banner点击广播，按索引处理
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("kBroadcast_BannerYellowPageClicked")) {
                // A missing extra gives -1, which onBannerClick rejects.
                int bannerIndex = intent.getIntExtra("bannerIndex", -1);
                onBannerClick(bannerIndex);
            }
        }
    }

    private void showPopupMenu() {
        View menuView = getActivity().getLayoutInflater().inflate(R.layout.popup_menu_search_and_create, null, true);
        TextView speedPost = (TextView) menuView.findViewById(R.id.popup_menu_search_and_create_cate_textview_0);
        TextView create = (TextView) menuView.findViewById(R.id.popup_menu_search_and_create_cate_textview_1);
        speedPost.setBackgroundResource(R.color.theme_yellowpage_color);
        create.setBackgroundResource(R.color.theme_yellowpage_color);
        speedPost.setOnClickListener(this);
        create.setOnClickListener(this);
        // Full width, content height; the last argument makes the popup focusable so it receives
        // touches and key presses.
        popupMenu = new PopupWindow(menuView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popupMenu.setBackgroundDrawable(new BitmapDrawable());
        popupMenu.setOutsideTouchable(true);
        popupMenu.setAnimationStyle(R.style.PopupAnimation);
        // Taps on the menu's root view outside the two items go to HomeDismissClickListener.
        menuView.setOnClickListener(new HomeDismissClickListener(this));
    }
}
