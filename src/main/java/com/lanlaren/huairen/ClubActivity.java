/*
 * Hosts a two-tab club screen made of radio buttons and a ViewPager backed by ClubPagerAdapter.
 * Every page after the first is open only to a logged-in user, which is checked both on tab click
 * and on swipe. Back first returns to page 0 and only then leaves. When the activity was opened
 * from a notification, finishing also brings MainActivity forward.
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

public class ClubActivity extends FragmentActivity implements View.OnClickListener {
	public final String TAG = "ClubActivity";
	private ViewPager viewPager;
	RadioButton tab0, tab1;
	/**
	 * Set in onCreate from the launching intent's extras; stays false when there are no extras.
	 */
	private boolean fromNotificationClicked = false;

	private void initViews(final Bundle savedInstanceState) {
		viewPager = (ViewPager) findViewById(R.id.club_viewpager);
		tab0 = (RadioButton) findViewById(R.id.club_tab_0);
		tab1 = (RadioButton) findViewById(R.id.club_tab_1);
		tab0.setOnClickListener(this);
		tab1.setOnClickListener(this);
		tab0.setBackgroundResource(R.drawable.maingroup_club);
		tab1.setBackgroundResource(R.drawable.maingroup_club);

		tab0.setText("户外娱乐");
		tab1.setText("我的");
		ClubPagerAdapter viewPagerAdapter = new ClubPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(viewPagerAdapter);
		// Swiping to a login-only page without a login returns to the first page.
		viewPager.setOnPageChangeListener(new ClubPageChangeListener(this) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if (position > 0 && !UserSession.getInstance().isLoggedIn()) {
					AppHelper.showLoginRequiredDialog(ClubActivity.this);
					// After the login prompt appears, snaps back to page 0 without animation.
					viewPager.setCurrentItem(0, false);
				}
			}
		});
	}

	@Override
	public void finish() {
		if (fromNotificationClicked) {
			Logger.write(TAG, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity in the task, so the
			// user lands on it rather than on an earlier screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		super.finish();
	}

	@Override
	public void onBackPressed() {
		// Back from any page other than the first returns to page 0 instead of leaving.
		int index = viewPager.getCurrentItem();
		if (index > 0) {
			viewPager.setCurrentItem(0, false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nav_title_imagebtn_back: {// back
			finish();
		}
			break;
		case R.id.club_tab_0: {
			viewPager.setCurrentItem(0, false);
		}
			break;
		case R.id.club_tab_1: {
			if (UserSession.getInstance().isLoggedIn()) {
				viewPager.setCurrentItem(1, false);
			} else {
				AppHelper.showLoginRequiredDialog(this);
				// Re-checks the first tab so the radio group does not show the second tab as
				// selected while page 0 stays visible.
				tab0.setChecked(true);
			}
		}
			break;

		case R.id.nav_title_btn_right: {// right
			Logger.write(TAG, "去！！！免费！发布了！！！");
		}
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromNotificationClicked = bundle.getBoolean("fromNotificationClicked", false);
			}
		}

		setContentView(R.layout.activity_club);
		initViews(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with trackResume in onResume.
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
