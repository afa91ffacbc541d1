/*
 * Hosts a three-page ViewPager for one deal kind read from the launching intent's extras, with
 * three radio tabs that switch pages. onCreate reads the kind before initViews runs, and the kind
 * picks the tab artwork, the first tab's label and the pages the DealPagerAdapter builds. Pages 1
 * and 2 need a logged-in UserSession: tab clicks and swipes to them both show the login dialog and
 * fall back to page 0. Back presses return to page 0 before leaving, and finish reopens
 * MainActivity when the screen was opened from a notification.
 */
package com.lanlaren.huairen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import app.model.UserSession;
import app.util.AppHelper;
import app.util.Logger;

public class DealActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager viewPager;

	RadioButton tabButton0, tabButton1, tabButton2;

	public final String logTag = "DealActivity";

	private int dealKind;
	private boolean fromNotificationClicked = false;

	/**
	 * Only kinds 1, 2, 3 and 5 have a case; for any other value the backgrounds and the first
	 * label stay as the layout set them, while the other two labels are set regardless of kind.
	 */
	private void updateTabStyle() {
		switch (dealKind) {
		case 1:
			tabButton0.setBackgroundResource(R.drawable.maingroup_deal_usedgoods);
			tabButton1.setBackgroundResource(R.drawable.maingroup_deal_usedgoods);
			tabButton2.setBackgroundResource(R.drawable.maingroup_deal_usedgoods);
			tabButton0.setText("二手闲置");
			break;
		case 2:
			tabButton0.setBackgroundResource(R.drawable.maingroup_deal_house);
			tabButton1.setBackgroundResource(R.drawable.maingroup_deal_house);
			tabButton2.setBackgroundResource(R.drawable.maingroup_deal_house);
			tabButton0.setText("租房买房");
			break;
		case 3:
			tabButton0.setBackgroundResource(R.drawable.maingroup_deal_job);
			tabButton1.setBackgroundResource(R.drawable.maingroup_deal_job);
			tabButton2.setBackgroundResource(R.drawable.maingroup_deal_job);
			tabButton0.setText("工作招聘");
			break;
		case 5:
			tabButton0.setBackgroundResource(R.drawable.maingroup_deal_carpool);
			tabButton1.setBackgroundResource(R.drawable.maingroup_deal_carpool);
			tabButton2.setBackgroundResource(R.drawable.maingroup_deal_carpool);
			tabButton0.setText("拼个车");
			break;
		}
		tabButton1.setText("我的收藏");
		tabButton2.setText("我的发布");
	}

	/**
	 * Must run after setContentView and after dealKind is read, since both updateTabStyle and the
	 * pager adapter take the kind.
	 */
	private void initViews(Bundle savedInstanceState) {
		viewPager = (ViewPager) findViewById(R.id.deal_viewpager);

		tabButton0 = (RadioButton) findViewById(R.id.deal_tab_0);
		tabButton1 = (RadioButton) findViewById(R.id.deal_tab_1);
		tabButton2 = (RadioButton) findViewById(R.id.deal_tab_2);

		tabButton0.setOnClickListener(this);
		tabButton1.setOnClickListener(this);
		tabButton2.setOnClickListener(this);

		updateTabStyle();

		DealPagerAdapter pagerAdapter = new DealPagerAdapter(getSupportFragmentManager(), dealKind);
		viewPager.setAdapter(pagerAdapter);
		// Swiping to a login-only page without a login returns to the first page.
		viewPager.setOnPageChangeListener(new DealPageChangeListener(this) {
			// The base listener's work runs first; then a user who is not logged in and lands on
			// page 1 or 2 is sent back to page 0 without animation.
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if (position > 0 && !UserSession.getInstance().isLoggedIn()) {
					AppHelper.showLoginRequiredDialog(DealActivity.this);
					viewPager.setCurrentItem(0, false);
				}
			}
		});
	}

	/**
	 * When opened from a notification, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP before
	 * this screen closes, so closing leads back to MainActivity with any activities above it
	 * cleared.
	 */
	@Override
	public void finish() {
		if (fromNotificationClicked) {
			Logger.write(logTag, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(DealActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}

	/**
	 * On page 1 or 2 the first back press jumps to page 0; only on page 0 does it close the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(0, false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			Logger.write(logTag, "去！！！免费！发布了！！！");
			break;
		case R.id.deal_tab_0:
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.deal_tab_1:
			// Besides showing the login dialog, the first tab is checked again so the radio group
			// does not mark a tab whose page was never opened.
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(DealActivity.this);
				tabButton0.setChecked(true);
			} else {
				viewPager.setCurrentItem(1, false);
			}
			break;
		case R.id.deal_tab_2:
			if (!UserSession.getInstance().isLoggedIn()) {
				AppHelper.showLoginRequiredDialog(DealActivity.this);
				tabButton0.setChecked(true);
			} else {
				viewPager.setCurrentItem(2, false);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			dealKind = extras.getInt("dealKind");
			// Defaults to false when the extra is absent; finish reads it to decide whether to
			// reopen MainActivity.
			fromNotificationClicked = extras.getBoolean("fromNotificationClicked", false);
		}

		initViews(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackResume(this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

}
