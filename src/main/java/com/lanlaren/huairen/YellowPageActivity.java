/*
 * Shows a three-tab yellow-page screen in which radio buttons and a ViewPager select the same
 * pages. Tab taps go through onClick and swipes go through the page-change listener. Both paths
 * let page 0 open freely but check UserSession before pages 1 and 2, falling back to page 0 when
 * no user is logged in. Back also returns to page 0 before it leaves the screen.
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

public class YellowPageActivity extends FragmentActivity implements
		View.OnClickListener {

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	public final String tag = "YellowPageActivity";

	private ViewPager viewPager;

	/**
	 * All three tabs get the same background drawable; only their captions differ.
	 */
	private void initTabLabels() {
        tabCommonPhone.setBackgroundResource(R.drawable.maingroup_yellowpage);
        tabCommonPhone.setText("常用电话");
        tabFavorites.setBackgroundResource(R.drawable.maingroup_yellowpage);
        tabFavorites.setText("我的收藏");
        tabMyPosts.setBackgroundResource(R.drawable.maingroup_yellowpage);
        tabMyPosts.setText("我的发布");
		
	}

	/**
	 * The views are looked up before listeners and labels are set on them, and the adapter is
	 * attached before the page listener is added.
	 */
	private void initViews(Bundle savedInstanceState) {
		viewPager = (ViewPager) findViewById(R.id.yellowpage_viewpager);

        tabCommonPhone = (RadioButton)findViewById(R.id.yellowpage_tab_0);
        tabFavorites = (RadioButton)findViewById(R.id.yellowpage_tab_1);
        tabMyPosts = (RadioButton)findViewById(R.id.yellowpage_tab_2);
		
		tabCommonPhone.setOnClickListener(this);
		tabFavorites.setOnClickListener(this);
		tabMyPosts.setOnClickListener(this);

		// 切换分组按钮的图标和文字
		initTabLabels();
		
		// 为viewPager添加适配器
		YellowPageAdapter fragmentAdapter = new YellowPageAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fragmentAdapter);
		
		// 为viewPager添加page切换监听器
		// Swiping to a login-only page without a login returns to the first page.
		viewPager.setOnPageChangeListener(new YellowPageChangeListener(this) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Page 0 is the only page open without a login; for example, swiping to page 2
				// while logged out shows the dialog and jumps back to page 0 with no animation.
				if (position > 0 && !UserSession.getInstance().isLoggedIn()) {
					AppHelper.showLoginRequiredDialog(YellowPageActivity.this);
					viewPager.setCurrentItem(0, false);
				}
			}
		});
	}

	RadioButton tabCommonPhone;
	RadioButton tabFavorites;
	RadioButton tabMyPosts;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// From page 1 or 2, Back lands on page 0 first, and only a Back press on page 0 leaves the
		// activity.
		if (viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(0, false);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.yellowpage_tab_0:
			// 切换到首页分组（常用电话）
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.yellowpage_tab_1:
			// 我的收藏分组
			if (UserSession.getInstance().isLoggedIn()) {
				viewPager.setCurrentItem(1, false);
			}
			else {
				// The click has already checked the tapped button, so the check is moved back to
				// the first tab to match the page still shown.
				AppHelper.showLoginRequiredDialog(this);
				tabCommonPhone.setChecked(true);
			}
			break;
		case R.id.yellowpage_tab_2:
			// 我的发布分组
			if (UserSession.getInstance().isLoggedIn()) {
				viewPager.setCurrentItem(2, false);
			}
			else {
				AppHelper.showLoginRequiredDialog(this);
				tabCommonPhone.setChecked(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yellowpage);

		// initViews needs the layout from setContentView in place, or its findViewById lookups
		// find nothing.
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

}
