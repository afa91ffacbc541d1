/*
 * Builds the settings screen, whose rows open feedback, contact, about, terms and app sharing from
 * one click handler. The login button's label and colour follow the UserSession login state.
 * onResume calls updateCacheView, which refreshes that button, so its state is current after
 * returning from the login screen. clickedSettingsLogout either opens the welcome screen or asks
 * for logout confirmation through separate listener classes.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;

import app.model.ShareInfo;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.FastClickUtils;

public class SettingsActivity extends Activity implements View.OnClickListener {
	private final String tag = "SettingsActivity";
	private TextView clearCacheView;
	private TextView logoutView;
	
	/**
	 * 初始化配置页面View
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		Button rightButton = (Button) findViewById(R.id.nav_title_btn_right);
		leftButton.setImageResource(R.drawable.navi_btn_home);
		// The back button closes the screen through SettingsCloseListener rather than this
		// activity's onClick.
		leftButton.setOnClickListener(new SettingsCloseListener(this));
		
		((TextView) findViewById(R.id.nav_title_title_text)).setText("设置");
		rightButton.setVisibility(View.GONE);
		
		((RelativeLayout)findViewById(R.id.settings_relativelayout_21_recommendtofriend)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.settings_relativelayout_24_feedback)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.settings_relativelayout_31_aboutus)).setOnClickListener(this);
		((TextView)findViewById(R.id.settings_relativelayout_31_aboutus_textview)).setText("关于在怀仁");
		((RelativeLayout)findViewById(R.id.settings_relativelayout_33_agreement)).setOnClickListener(this);
		((TextView)findViewById(R.id.settings_relativelayout_33_agreement_textview)).setText("在怀仁服务条款");
		((RelativeLayout)findViewById(R.id.settings_relativelayout_23_app_version)).setOnClickListener(this);

		logoutView = (TextView)findViewById(R.id.settings_textview_logout);

		// Called here and again from onResume, so the label is correct both at creation and after
		// a login elsewhere.
		updateLogoutView();

		// The clear-cache label is written only in updateCacheView, which onResume calls.
		clearCacheView = (TextView)findViewById(R.id.settings_tv_clear_cache);
		
		((TextView)findViewById(R.id.settings_textview_app_version)).setText("【我要分享】在怀仁 v" + AppUtils.getAppVersionName());
	}
	
	/**
	 * A logged-in user sees a logout label on the theme colour; otherwise a login label on green.
	 */
	private void updateLogoutView(){
		if(UserSession.getInstance().isLoggedIn()){
			logoutView.setText("退 出 登 录");
			logoutView.setBackgroundColor(getResources().getColor(R.color.theme_main_navi_color));
		}else{
			logoutView.setText("立 即 登 录");
			logoutView.setBackgroundColor(getResources().getColor(R.color.flat_green_color));
		}
	}

	@SuppressWarnings("deprecation")
	private void updateCacheView(){
		// The cache size is not computed; the label always shows a placeholder.
		clearCacheView.setText("清除缓存 ---");
		updateLogoutView();
	}

	/**
	 * Has the public void (View) form that a layout's android:onClick attribute needs. A user who
	 * is not logged in goes to the welcome screen; otherwise a confirmation dialog hands the
	 * logout to SettingsLogoutConfirmListener.
	 */
	public void clickedSettingsLogout(View v){
		if(!UserSession.getInstance().isLoggedIn()){
			startActivity(new Intent(this, WCWelcomeActivity.class));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定退出吗？").setIcon(
				R.drawable.ic_launcher).setCancelable(true)
				.setPositiveButton("确定",
						new SettingsLogoutConfirmListener(this)).setNegativeButton(
						"取消", new SettingsDialogCancelListener(this));
		builder.show();
	}


	@Override
	public void finish() {
		super.finish();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Clicks that come too close together are dropped before any row is handled.
		if(FastClickUtils.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.settings_relativelayout_24_feedback:
			AppHelper.trackEvent(this, "SettingFeedback");
			FeedbackAgent fbAgent = new FeedbackAgent(this);  
			fbAgent.startFeedbackActivity(); 
			break;
		case R.id.settings_relativelayout_21_recommendtofriend:
			AppHelper.trackEvent(this, "SettingContactUs");
			Intent intent1 = new Intent(SettingsActivity.this, ContactUsActivity.class);
			// Opens the contact screen with isSetToTop false.
			intent1.putExtra("isSetToTop", false);
			this.startActivity(intent1);
			break;
		case R.id.settings_relativelayout_31_aboutus:
			AppHelper.trackEvent(this, "SettingAboutUs");
			this.startActivity(new Intent(SettingsActivity.this, SettingsAboutUsActivity.class));
			break;
		case R.id.settings_relativelayout_33_agreement:
			AppHelper.trackEvent(this, "SettingAgreement");
			this.startActivity(new Intent(SettingsActivity.this, SettingsAgreementActivity.class));
			break;
		case R.id.settings_relativelayout_23_app_version:
			// The app-version row shares the app instead of showing version details. It fills a
			// ShareInfo with a title, text, download page and icon, and passes it to
			// AppHelper.shareContent.
			ShareInfo info = new ShareInfo();
			info.setTitle("【在怀仁】怀仁人都在玩的手机软件");
			info.setContent("把怀仁装进口袋，在指尖演绎生活。");
			info.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.lanlaren.huairen");
			info.setImageUrl("http://bj.bcebos.com/zaiwuxiangcommon/icon120_huairen.png");
			AppHelper.shareContent(this, info);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "设置页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "设置页");
		
		// Refreshing here shows any login or logout that happened while another screen was open.
		updateCacheView();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
}
