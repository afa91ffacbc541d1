/*
 * Shows the weather in a two-page ViewPager, with the trend page at index 0 and the today page at
 * index 1. On start, onCreate reads the notification flag and wires the title bar and pages
 * through initNavBar. It then draws whatever the WeatherData singleton already holds and starts a
 * WeatherLoadTask. That task runs refresh() off the UI thread, and back on the UI thread it hides
 * the progress dialog and redraws through showWeatherPage. The view fields are shared state: they
 * are only valid after initNavBar has run, and every fill method reads them together with the
 * singleton.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.DailyWeather;
import app.model.WeatherData;
import app.util.AppHelper;
import app.util.CalendarUtils;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.Logger;
import app.list.CommentPagerAdapter;
import com.lanlaren.huairen.view.GWeatherTrendView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class WeatherActivity extends Activity{
	
	/**
	 * Shown in place of the pager whenever there is no current weather; tapping it is handled by
	 * WeatherRetryClickListener.
	 */
	private RelativeLayout noNetLayout;
	
	/**
	 * Picks one of two screens from whether the singleton holds current data. Both views must
	 * already be found by initNavBar, or this throws NullPointerException. Forecast data is
	 * checked separately inside fillTrendPage.
	 */
	private void showWeatherPage()
	{
		if(WeatherData.getInstance() == null || WeatherData.getInstance().getCurrent() == null){
			viewPager.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			return;
		}
		noNetLayout.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		fillTodayPage();
		fillTrendPage();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, so the dialog and views are only
	 * touched there. Only doInBackground runs on the worker thread.
	 */
	private class WeatherLoadTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(true);
		}

		@Override
        protected Integer doInBackground(Integer... arg0) 
		{
			return fetchWeather(arg0);
		}
		
		@Override
        protected void onPostExecute(Integer result) 
		{
			onLoaded(result);
        }
		
		/**
		 * The arguments are ignored, so the 0 passed to execute in loadWeather has no effect.
		 */
		private Integer fetchWeather(Integer ... integ)
		{
			return WeatherData.getInstance().refresh();
		}
		
		private void onLoaded(Integer result)
		{
			showLoading(false);
			// Only a negative result counts as failure and shows a toast. The page is redrawn in
			// every case, so it shows either the data it already had or the no-network layout.
			if(result < 0)
				WCApplication.showToast("加载失败");
			showWeatherPage();
		}
	}
	
	private ProgressDialog progressDialog;
	/**
	 * Any existing dialog is dismissed first, so at most one dialog is ever on screen; show=false
	 * only dismisses. The dialog is cancelable, but cancelling it does not cancel the running
	 * task.
	 */
	private void showLoading(boolean show)
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(show)
		{
			progressDialog = DialogUtils.createProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	
	private CommentPagerAdapter pagerAdapter;
	private LayoutInflater inflater;
	private List<View> pageViews;
	public ViewPager viewPager;
	private TextView publishText;
	private TextView temperatureText;
	private TextView weatherText;
	private TextView hotColdText;
	private TextView humidityText;
	private TextView windText;
	private TextView dateText;
	private TextView sunrise1Text;
	private TextView sunset1Text;
	private TextView sunrise2Text;
	private TextView sunset2Text;
	private GWeatherTrendView trendView;
	
	/**
	 * Returns without touching the labels when there is no current data, so they keep their old
	 * text. The two temperatures are joined as a range, for example 3 and -5 give "3°C / -5°C".
	 * Wind direction and strength are concatenated with no separator, and the date comes from
	 * CalendarUtils, not from the weather data.
	 */
	private void fillTodayPage()
	{
		if(WeatherData.getInstance() == null || WeatherData.getInstance().getCurrent() == null)
		{
			return;
		}
		publishText.setText(WeatherData.getInstance().getCurrent().getPublishTime()+"发布");
		temperatureText.setText(""+WeatherData.getInstance().getCurrent().getTemp());
		weatherText.setText(WeatherData.getInstance().getCurrent().getWeather());
		hotColdText.setText(""+WeatherData.getInstance().getCurrent().getTemperature1()+"°C / "+WeatherData.getInstance().getCurrent().getTemperature2()+"°C");
		humidityText.setText("湿度"+WeatherData.getInstance().getCurrent().getHumidity());
		windText.setText(""+WeatherData.getInstance().getCurrent().getWindDirection()+WeatherData.getInstance().getCurrent().getWindStrength());
		dateText.setText(""+CalendarUtils.getCurrentDate());
		sunrise1Text.setText(WeatherData.getInstance().getCurrent().getSunrise1());
		sunset1Text.setText(WeatherData.getInstance().getCurrent().getSunset1());
		sunrise2Text.setText(WeatherData.getInstance().getCurrent().getSunrise2());
		sunset2Text.setText(WeatherData.getInstance().getCurrent().getSunset2());
	}
	
	/**
	 * Each of these four arrays holds seven slots, indexes 0 to 6, one per forecast column;
	 * findTrendViews fills them.
	 */
	private TextView[] weekTexts = new TextView[7];//周

	private TextView[] weatherTexts = new TextView[7];//晴

	private TextView[] bottomWeatherTexts = new TextView[7];
	
	private TextView[] dayTexts = new TextView[7];//18日
	
	/**
	 * The trend view is updated before the guard, so it redraws even when the forecasts are
	 * missing. With fewer than 2 forecasts the labels are left untouched. For example, 5 forecasts
	 * make columns 0 to 4 visible and columns 5 and 6 GONE, and any forecasts past the seventh are
	 * ignored. weeks and days are indexed with the same i, so they need at least as many entries
	 * as there are visible columns.
	 */
	private void fillTrendPage()
	{
		trendView.updateTrend();
		if(WeatherData.getInstance() == null || WeatherData.getInstance().getForecasts() == null || WeatherData.getInstance().getForecasts().size() < 2)
		{
			return;
		}
		
		String [] weeks = DateUtils.getWeekDayLabels();
		String [] days = DateUtils.getNext7DaysMonthDay();
		
		for(int i = 0 ; i < 7 ; i++){
			if(i < WeatherData.getInstance().getForecasts().size()){
				
				weekTexts[i].setVisibility(View.VISIBLE);
				weatherTexts[i].setVisibility(View.VISIBLE);
				bottomWeatherTexts[i].setVisibility(View.VISIBLE);
				dayTexts[i].setVisibility(View.VISIBLE);
				
				// Each forecast element must be a DailyWeather, or this cast throws
				// ClassCastException.
				DailyWeather item = (DailyWeather) WeatherData.getInstance().getForecasts().get(i);
				weekTexts[i].setText(weeks[i]);
				weatherTexts[i].setText(item.getDayWeather());
				bottomWeatherTexts[i].setText(item.getNightWeather());
				dayTexts[i].setText(days[i]);
				
			}else{
				weekTexts[i].setVisibility(View.GONE);
				weatherTexts[i].setVisibility(View.GONE);
				bottomWeatherTexts[i].setVisibility(View.GONE);
				dayTexts[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Must run after setContentView and setFeatureInt, because it looks up views in the custom
	 * title bar. initPager has to come before the two find methods, since they search inside the
	 * pages that initPager inflates.
	 */
	private void initNavBar(){
		ImageButton back_btn = (ImageButton)findViewById(R.id.nav_title_weather_left_btn_back);
		back_btn.setImageResource(R.drawable.navi_btn_home);
		// finish() goes back to MainActivity, and starts it when opened from a notification.
		back_btn.setOnClickListener(new WeatherCloseClickListener(this));
		
		TextView titleText = (TextView)findViewById(R.id.nav_title_weather_textview_title);
		titleText.setText("怀仁天气");
		
		Button refreshBtn = (Button)findViewById(R.id.nav_title_weather_right_refresh);
		refreshBtn.setOnClickListener(new WeatherRefreshClickListener(this));
		
		//没网提示
		noNetLayout = (RelativeLayout)findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		// Stays hidden until showWeatherPage decides which screen to show.
		noNetLayout.setVisibility(View.GONE);
		
		noNetLayout.setOnClickListener(new WeatherRetryClickListener(this));
		
		initPager();
		
		findTodayViews();
		
		findTrendViews();
		
	}
	
	/**
	 * Searches inside todayPage rather than the activity, because that page is inflated detached
	 * and only reaches the window through the pager.
	 */
	private void findTodayViews(){
		publishText = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_publish_time);
		
		temperatureText = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_temperature);

		weatherText = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_weather);

		hotColdText = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_hot_and_cold);
		
		humidityText = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_humidity);
		
		windText = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_wind);
		
		dateText = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_cur_date);
		
		sunrise1Text = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_sunrise1);
		
		sunset1Text = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_sunset1);

		sunrise2Text = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_sunrise2);

		sunset2Text = (TextView)todayPage.findViewById(R.id.weather_page1_today_textview_sunset2);
	}
	
	private void findTrendViews(){
		trendView = (GWeatherTrendView)trendPage.findViewById(R.id.weather_page2_trend_trendview);
		
		weekTexts[0] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_week1);

		weekTexts[1] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_week2);

		weekTexts[2] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_week3);

		weekTexts[3] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_week4);

		weekTexts[4] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_week5);

		weekTexts[5] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_week6);

		weekTexts[6] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_week7);


		weatherTexts[0] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_weather1);

		weatherTexts[1] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_weather2);

		weatherTexts[2] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_weather3);

		weatherTexts[3] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_weather4);

		weatherTexts[4] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_weather5);

		weatherTexts[5] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_weather6);

		weatherTexts[6] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_top_textview_weather7);

		
		bottomWeatherTexts[0] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_weather1);

		bottomWeatherTexts[1] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_weather2);

		bottomWeatherTexts[2] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_weather3);

		bottomWeatherTexts[3] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_weather4);

		bottomWeatherTexts[4] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_weather5);

		bottomWeatherTexts[5] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_weather6);

		bottomWeatherTexts[6] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_weather7);

		
		dayTexts[0] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_day1);

		dayTexts[1] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_day2);

		dayTexts[2] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_day3);

		dayTexts[3] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_day4);

		dayTexts[4] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_day5);

		dayTexts[5] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_day6);

		dayTexts[6] = (TextView) trendPage.findViewById(R.id.weather_page2_trend_bottom_textview_day7);

	}
	
	private View todayPage = null;
	private View trendPage = null;
	/**
	 * Both pages are inflated with a null parent and handed to the adapter. The empty click
	 * listeners make each page clickable, so taps on blank areas are consumed by the page. Since
	 * the trend page sits at index 0, setCurrentItem(0) opens on the trend view, and the "First"
	 * tab listener belongs to the trend tab.
	 */
	private void initPager()
	{
		inflater = this.getLayoutInflater();
		todayPage = inflater.inflate(R.layout.activity_weather_page1_today, null);
		trendPage = inflater.inflate(R.layout.activity_weather_page2_trend, null);
		todayPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		trendPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		pageViews = new ArrayList<View>();
		pageViews.add(trendPage);
		pageViews.add(todayPage);
		
		viewPager = (ViewPager) findViewById(R.id.weather_viewpager);
        pagerAdapter = new CommentPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        findViewById(R.id.weather_tab_trend).setOnClickListener(new WeatherSelectFirstTabListener(this));
        findViewById(R.id.weather_tab_today).setOnClickListener(new WeatherSelectSecondTabListener(this));
        
        /* 绑定一个匿名监听器 */
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
 
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
 
            @Override
            public void onPageSelected(int arg0) {
            }
     });
           
	}
	
	// 获取数据
	final void loadWeather() 
	{
		if(loadTask != null)
		{
			loadTask.cancel(false);
		}
		loadTask = new WeatherLoadTask();
		loadTask.execute(0);
	}
	
	private WeatherLoadTask loadTask;
	/**
	 * Called from finish and onDestroy so that a late result never reaches the views of a closing
	 * activity. The loadTask field is not cleared.
	 */
	private void cancelLoad(){
		if(loadTask != null){
			loadTask.cancel(false);
		}
	}
	
	@Override
	public void finish() {
		cancelLoad();
		if (fromNotification) {
			Logger.write("WeatherActivity", "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(WeatherActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this,"天气预报");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		cancelLoad();
		showLoading(false);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final String logTag = "WeatherActivity";
	/**
	 * Set from the "fromNotificationClicked" extra in onCreate, and stays false when there are no
	 * extras.
	 */
	private boolean fromNotification = false;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_weather);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_weather);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromNotification = bundle.getBoolean(
						"fromNotificationClicked", false);
			}
		}
		initNavBar();
		
		WeatherData.getInstance();
		
		showWeatherPage();		
		
		loadWeather();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with trackPageEnd in onPause under the same page name.
		AppHelper.trackPageStart(this,"天气预报");
	}

}
