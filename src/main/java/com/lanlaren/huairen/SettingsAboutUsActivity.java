/*
 * Shows the about screen with the app's version name from AppUtils, a share row handled by
 * AboutUsShareListener and a close button, and tracks the page between resume and pause.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppHelper;
import app.util.AppUtils;

public class SettingsAboutUsActivity extends Activity {
	private void initViews() {
		ImageButton leftButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		leftButton.setOnClickListener(new AboutUsCloseListener(this));
		((TextView) findViewById(R.id.nav_title_title_text)).setText("关于在怀仁");
		
		((TextView)findViewById(R.id.about_us_textview_text)).setText("在怀仁 v" + AppUtils.getAppVersionName() + "\n\n怀仁人都在玩的手机软件");
		
		((TextView)findViewById(R.id.settings_about_us_textview_share_app)).setText("我要分享在怀仁App");
		((LinearLayout)findViewById(R.id.settings_about_us_linearlayout_share_app)).setOnClickListener(new AboutUsShareListener(this));
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings_about_us);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking runs between onResume and onPause under the same page name.
		AppHelper.trackPageEnd(this, "关于我们");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "关于我们");
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

}
