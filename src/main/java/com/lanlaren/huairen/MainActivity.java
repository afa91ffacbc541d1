/*
 * Builds the home screen in onCreate: title buttons, the slide-out panel, the banner pager with
 * its auto-scroll task, and the section grid, whose taps become intents in onItemClick. A receiver
 * registered in onCreate and removed in onDestroy routes banner taps, weather refreshes and login
 * expiry back here. HomeConfigTask fetches the home configuration on a worker thread and, on
 * success, redraws banners and menu marks on the main thread. Push content carried by the launch
 * intent or a later intent is handled by routePush.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.push.MyPushMessageReceiver;
import com.lanlaren.huairen.activity.base.BaseActivity;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.view.PageControl;

import app.list.BannerPagerAdapter;
import app.model.CheckInService;
import app.model.HomeConfig;
import app.model.MenuItem;
import app.model.UserSession;
import app.model.Weather;
import app.model.WeatherData;
import app.util.AppConfig2;
import app.util.AppHelper;
import app.util.FastClickUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The hub every section is reached from: the header banners, the menu of sections and the side
 * panel (my page, settings, edit profile), check-in, weather and scan. Back asks before leaving.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** The sections of the menu, in the order they show. */
    static final String[] SECTIONS = {"话吧", "二手", "房屋", "招聘", "拼车", "俱乐部", "逛逛街", "黄页",
            "0元秒杀", "团购", "推荐", "文章", "我的回复", "消息", "我的店铺", "收藏的店铺", "收藏的宝贝"};

    /** The HomeConfig mark of each section, null where a section has none. */
    static final String[] SECTION_MARKS = {"chat", "secondHand", "rental", "job", "carpool", "outdoor", null, null,
            "home", "clothing", "decoration", "business", "guestbook", null, null, null, null};

    /** The banner block; the auto-scroll task posts itself on it. */
    View bannerView;
    /**
     * Delay in milliseconds before the first auto-scroll step, as postDelayed expects.
     */
    long bannerInterval = 5000;
    boolean autoScrollEnabled = true;
    ViewPager bannerPager;
    /**
     * Replaced by showBanners. openBanner indexes into this list, so it must match the pager's
     * pages.
     */
    List<MenuItem> banners = new ArrayList<MenuItem>();
    PageControl pageIndicator;
    /**
     * Holds the check-in task most recently started; package-visible for the helper listener
     * classes.
     */
    AsyncTask<Void, Void, Integer> loadTask;
    ProgressDialog progressDialog;

    /**
     * The adapter was built on this list, so showBanners clears and refills it in place and never
     * replaces it.
     */
    private ArrayList<View> bannerViews = new ArrayList<View>();
    private BannerPagerAdapter bannerAdapter;
    private View panelView;
    private Button weatherButton;
    private ArrayAdapter<String> menuAdapter;
    /**
     * One instance for the activity's life, because the object registered in onCreate must be the
     * one unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new MainReceiver();

    /** Hands the activity to the exit dialog's listener. */
    static class MainDialogHelper {
        /**
         * The activity the exit dialog's positive button acts on.
         */
        final MainActivity activity;

        MainDialogHelper(MainActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        ((ImageButton) findViewById(R.id.main_title_btn_panel)).setOnClickListener(new MainPanelClickListener(this));
        ((ImageButton) findViewById(R.id.main_title_btn_scan)).setOnClickListener(new MainScanClickListener(this));
        ((Button) findViewById(R.id.main_title_btn_checkin)).setOnClickListener(new MainCheckinClickListener(this));
        weatherButton = (Button) findViewById(R.id.main_title_btn_weather);
        weatherButton.setOnClickListener(new MainWeatherClickListener(this));

        panelView = findViewById(R.id.main_panel_linearlayout);
        ListView panelList = (ListView) findViewById(R.id.main_panel_listview);
        // Two panel rows; their positions are handled by MainMenuItemClickListener.
        panelList.setAdapter(new ArrayAdapter<String>(this, R.layout.main_menu_item, R.id.main_menu_item_textview_title,
                new String[] {"我的主页", "设置"}));
        panelList.setOnItemClickListener(new MainMenuItemClickListener(this));
        ((Button) findViewById(R.id.main_panel_btn_update_person)).setOnClickListener(new MainPersonalUpdateClickListener(this));

        bannerView = findViewById(R.id.main_banner_relativelayout);
        bannerPager = (ViewPager) findViewById(R.id.main_banner_view_pager);
        pageIndicator = (PageControl) findViewById(R.id.main_banner_pagecontrol);
        // The adapter is given the broadcast action it sends on a banner tap. The receiver below
        // filters on the same string, so the two must stay equal.
        bannerAdapter = new BannerPagerAdapter(bannerViews, "kBroadcast_BannerAppHomeClicked");
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(new MainBannerPageChangeListener(this));
        // Schedules the first auto-scroll step on the banner view after bannerInterval.
        bannerView.postDelayed(new MainBannerAutoScrollTask(this), bannerInterval);

        GridView menuGrid = (GridView) findViewById(R.id.main_gridview_menu);
        menuAdapter = new MenuAdapter();
        menuGrid.setAdapter(menuAdapter);
        // The activity itself listens, so grid taps arrive in onItemClick with the grid position.
        menuGrid.setOnItemClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("kBroadcast_BannerAppHomeClicked");
        filter.addAction("kBroadcast_WeatherRefresh");
        filter.addAction("kBroadcast_LoginExpired");
        // Paired with unregisterReceiver in onDestroy. The receiver only works while the activity
        // exists.
        registerReceiver(receiver, filter);

        // Shows whatever HomeConfig and WeatherData already hold before the fetch below refreshes
        // them.
        showBanners();
        showWeather();
        new HomeConfigTask().execute();
        // The launch intent may carry push content to open at once.
        routePush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a running instance, a new push intent arrives here instead of in onCreate, and
        // getIntent keeps returning the old intent.
        routePush(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "首页");
        // The unread count is asked for only for a logged-in user.
        if (UserSession.getInstance().isLoggedIn()) {
            // the count answers later: the menu shows the mark once it has come
            RongIM.getInstance().getRongIMClient().getTotalUnreadCount(new MainUnreadCountCallback(this) {
                @Override
                public void onSuccess(Object result) {
                    // Runs the base callback first, then redraws the grid.
                    super.onSuccess(result);
                    menuAdapter.notifyDataSetChanged();
                }
            });
        }
        // Also redraws at once, without waiting for the count, so the HomeConfig marks are current
        // on every resume.
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "首页");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, while the activity is still fully alive.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void handleBack() {
        // When the panel is open, the first back closes it, and only the next back asks to exit.
        if (panelView.getVisibility() == View.VISIBLE) {
            panelView.setVisibility(View.GONE);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("确定要退出在怀仁吗?")
                .setPositiveButton("退出", new MainExitDialogListener(new MainDialogHelper(this)))
                .setNegativeButton("取消", null)
                .show();
    }

    void exitApp() {
        // Finishes only this activity.
        finish();
    }

    void openPanel() {
        // Toggles the panel: open becomes gone and gone becomes open.
        panelView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    void openWeather() {
        startActivity(new Intent(this, WeatherActivity.class));
    }

    /** Checks in on a worker thread; the score earned shows in a toast. */
    void checkin() {
        // The dialog is indeterminate and cancelable; a cancel goes to MainProgressCancelListener.
        progressDialog = ProgressDialog.show(this, null, "正在签到...", true, true, new MainProgressCancelListener(this));
        // Stored in loadTask before it runs.
        loadTask = new CheckInTask();
        loadTask.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap too soon after the last one is dropped.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        Intent intent = null;
        // Grid positions follow the SECTIONS order.
        switch (position) {
            case 0:
                intent = new Intent(this, ForumActivity.class);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                // 二手 1, 房屋 2, 招聘 3, 拼车 5
                intent = new Intent(this, DealActivity.class);
                // Only position 4 is remapped (to 5); positions 1 to 3 pass through unchanged.
                intent.putExtra("dealKind", position == 4 ? 5 : position);
                break;
            case 5:
                intent = new Intent(this, ClubActivity.class);
                break;
            case 6:
                intent = new Intent(this, ShopHomeActivity.class);
                break;
            case 7:
                intent = new Intent(this, YellowPageActivity.class);
                break;
            case 8:
            case 9:
                intent = new Intent(this, WelfareActivity.class);
                // Positions 8 and 9 become welfareKind 1 and 2, with shopId 0.
                intent.putExtra("welfareKind", position - 7);
                intent.putExtra("shopId", 0);
                break;
            case 10:
                intent = new Intent(this, ItemRecommendActivity.class);
                break;
            case 11:
                intent = new Intent(this, WCArticleListActivity.class);
                break;
            // Positions 12 to 16.
            default:
                // my replies, messages, my shops and my favourites need a login
                if (!UserSession.getInstance().isLoggedIn()) {
                    AppHelper.showLoginRequiredDialog(this);
                    return;
                }
                if (position == 12) {
                    intent = new Intent(this, WCCommentMyReplyActivity.class);
                } else if (position == 13) {
                    // Messages open the chat conversation list directly, so this returns before
                    // startActivity.
                    RongIM.getInstance().startConversationList(this);
                    return;
                } else if (position == 14) {
                    intent = new Intent(this, ShopMyActivity.class);
                } else if (position == 15) {
                    intent = new Intent(this, ShopMyFavoriteActivity.class);
                } else {
                    // Position 16, the last section.
                    intent = new Intent(this, ShopItemMyFavoriteActivity.class);
                }
                break;
        }
        // Every path that reaches this line has set intent.
        startActivity(intent);
    }

    /** Rebuilds one banner page per header banner of the home configuration. */
    private void showBanners() {
        // An empty list hides the whole banner block.
        banners = HomeConfig.getInstance().getHeaderBanners();
        bannerView.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        bannerViews.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < banners.size(); i++) {
            // One blank page per banner, so the page count matches banners.
            bannerViews.add(inflater.inflate(R.layout.banner_item, null));
        }
        // Resets the indicator to one dot per banner, with the first selected.
        pageIndicator.setPageCount(banners.size());
        pageIndicator.setCurrentPage(0);
        // Set again rather than notified, so that pages already shown take the new pictures.
        bannerPager.setAdapter(bannerAdapter);
    }

    private void showWeather() {
        Weather current = WeatherData.getInstance().getCurrent();
        // With no current weather the label shows "天气"; otherwise it shows the temperature with a
        // degree sign.
        weatherButton.setText(current == null ? "天气" : current.getTemp() + "°");
    }

    /** A banner tap opens what its type names, as the shop home's banners do. */
    private void openBanner(int index) {
        // The broadcast's index defaults to -1 when the extra is missing; any out-of-range index
        // is dropped.
        if (index < 0 || index >= banners.size()) {
            return;
        }
        MenuItem item = banners.get(index);
        AppHelper.trackEvent(this, "HomeBanner");
        Intent intent = null;
        // For most types the kind serves as the target id.
        int subId = item.getKind();
        // Type 5 and unknown types leave intent null, so nothing opens.
        switch (item.getTypeId()) {
            case 1:
                intent = new Intent(this, ContactUsActivity.class);
                intent.putExtra("isSetToTop", false);
                break;
            case 2:
                intent = new Intent(this, ShopDetailActivity.class);
                intent.putExtra("shopId", subId);
                break;
            case 3:
                intent = new Intent(this, ShopItemDetailActivity.class);
                intent.putExtra("showNaviRightShop", true);
                intent.putExtra("isOwner", false);
                intent.putExtra("shopUserId", 0);
                intent.putExtra("shopId", 0);
                intent.putExtra("itemId", subId);
                break;
            case 4:
                intent = new Intent(this, ShopSalesDetailActivity.class);
                intent.putExtra("showNaviRightShop", true);
                intent.putExtra("shopId", subId);
                break;
            case 6:
                intent = new Intent(this, PictureWordDetailActivity.class);
                intent.putExtra("pictureWordId", subId);
                break;
            case 7:
                intent = new Intent(this, WCWebViewActivity.class);
                intent.putExtra("webUrlString", item.getWebUrl());
                intent.putExtra("webTitle", item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : "在怀仁");
                break;
            case 8:
            case 9:
                intent = new Intent(this, WelfareDetailActivity.class);
                // Types 8 and 9 become welfareKind 1 and 2, the same mapping as menu positions 8
                // and 9.
                intent.putExtra("welfareKind", item.getTypeId() - 7);
                intent.putExtra("welfareId", subId);
                intent.putExtra("showNaviRightShop", true);
                break;
            default:
                break;
        }
        // Types other than 1 and 7 need a target id.
        if (intent != null && (subId > 0 || item.getTypeId() == 1 || item.getTypeId() == 7)) {
            startActivity(intent);
        }
    }

    /** A push message handed on as raw content opens what its kind names. */
    private void routePush(Intent intent) {
        // A null intent or a missing extra does nothing.
        String content = intent == null ? null : intent.getStringExtra("customContentString");
        if (content != null) {
            new MyPushMessageReceiver().handlerCustomContentString(this, content);
        }
    }

    /**
     * The section names, with a mark on a section while the server has a newer item than it last
     * showed, and on the messages while chat has unread messages.
     */
    private class MenuAdapter extends ArrayAdapter<String> {
        MenuAdapter() {
            // The base adapter fills the title text from SECTIONS; getView only sets the mark.
            super(MainActivity.this, R.layout.main_menu_item, R.id.main_menu_item_textview_title, SECTIONS);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView mark = (TextView) view.findViewById(R.id.main_menu_item_textview_new);
            // Position indexes both arrays, so SECTIONS and SECTION_MARKS must stay the same
            // length and order.
            boolean hasNew = SECTION_MARKS[position] != null && HomeConfig.getInstance().hasNew(SECTION_MARKS[position]);
            // && binds tighter than ||, so this reads hasNew || (position == 13 && hasUnread).
            // Position 13 is the messages section.
            mark.setVisibility(hasNew || position == 13 && AppConfig2.getInstance().hasUnread ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views.
     */
    private class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each comparison calls equals on the constant, so a null action matches nothing.
            String action = intent.getAction();
            if ("kBroadcast_BannerAppHomeClicked".equals(action)) {
                openBanner(intent.getIntExtra("bannerIndex", -1));
            } else if ("kBroadcast_WeatherRefresh".equals(action)) {
                showWeather();
            } else if ("kBroadcast_LoginExpired".equals(action)) {
                AppHelper.showLoginRequiredDialog(MainActivity.this);
            }
        }
    }

    /** Fetches the home banners and menus (site/homeConfigApi) into HomeConfig. */
    private class HomeConfigTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                // Posts an empty bundle. A failed request or a reply that is not JSON throws and
                // lands in the catch, which returns null.
                JSONObject json = new JSONObject(HttpUtils.doPost("site/homeConfigApi", new Bundle()));
                // the weather answers with a kBroadcast_WeatherRefresh broadcast
                WeatherData.getInstance().refresh();
                // Only state 0 yields the data object; any other state, or a missing one, gives
                // null.
                return json.optInt("state", -1) == 0 ? json.optJSONObject("data") : null;
            } catch (Exception e) {
                return null;
            }
        }

        /** HomeConfig's lists back the banner pager, so they change on the main thread only. */
        @Override
        protected void onPostExecute(JSONObject data) {
            // Receives null when the fetch failed. The screen is redrawn only when updateFromJson
            // returns true.
            if (HomeConfig.getInstance().updateFromJson(data)) {
                showBanners();
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

    private class CheckInTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // Runs on the worker thread; its result reaches onPostExecute on the main thread.
            return new CheckInService().checkIn();
        }

        @Override
        protected void onPostExecute(Integer score) {
            // Dismissed only when one was created.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A non-negative score is the points earned, so 5 gives a toast naming 5 points. A
            // negative score means today's check-in was already done.
            if (score >= 0) {
                WCApplication.showToast("签到成功，获得" + score + "积分");
            } else {
                WCApplication.showToast("今天已经签到过了");
            }
        }
    }
}
