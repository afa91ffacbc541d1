/*
 * Hosts a three-page forum in a ViewPager that is switched by three radio tabs; pages 1 and 2 need
 * a logged-in user. Both tab clicks and swipes check UserSession, and a logged-out user is shown
 * the login dialog and sent back to page 0. Back returns to page 0 before leaving the activity.
 * When the activity was opened from a notification, finishing it starts MainActivity with
 * CLEAR_TOP.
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

public class ForumActivity extends FragmentActivity implements View.OnClickListener {
	public final String TAG = "ForumActivity";
	RadioButton bbsTab;
	RadioButton favoriteTab;
	RadioButton myPostTab;
	private ViewPager viewPager;
	
	/**
	 * Read from the "fromNotificationClicked" extra, and false when the extra is absent.
	 */
	private boolean fromNotification = false;
	
	private void initViews(Bundle savedInstanceState) {
		viewPager = (ViewPager) this.findViewById(R.id.forum_viewpager);
		
		bbsTab = (RadioButton) this.findViewById(R.id.forum_tab_0);
		favoriteTab = (RadioButton) this.findViewById(R.id.forum_tab_1);
		myPostTab = (RadioButton) this.findViewById(R.id.forum_tab_2);
		bbsTab.setOnClickListener(this);
		favoriteTab.setOnClickListener(this);
		myPostTab.setOnClickListener(this);
		
		bbsTab.setBackgroundResource(R.drawable.maingroup_forum);
		favoriteTab.setBackgroundResource(R.drawable.maingroup_forum);
		myPostTab.setBackgroundResource(R.drawable.maingroup_forum);
		bbsTab.setText("怀仁话吧");
		favoriteTab.setText("我的收藏");
		myPostTab.setText("我的发表");
		
		
		ForumPagerAdapter adapter = new ForumPagerAdapter(
				getSupportFragmentManager());
		
		viewPager.setAdapter(adapter);
		// Swiping to a login-only page without a login returns to the first page.
		viewPager.setOnPageChangeListener(new ForumPageChangeListener(this) {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				if (position > 0 && !UserSession.getInstance().isLoggedIn()) {
					AppHelper.showLoginRequiredDialog(ForumActivity.this);
					viewPager.setCurrentItem(0, false);
				}
			}
		});
	}

	@Override
	public void finish() {
		// MainActivity is started before super.finish(), so closing a notification-launched forum
		// lands on the main screen.
		if (fromNotification) {
			Logger.write(TAG, "从点击通知而来！");
			
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back from page 1 or 2 jumps to page 0 without animation; only back on page 0 leaves the
		// activity.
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
			// The right nav button only writes a log entry.
			Logger.write(TAG, "去！！！免费！发布了！！！");
			
			break;
			
		case R.id.forum_tab_0:
			viewPager.setCurrentItem(0, false);
			break;
			
		case R.id.forum_tab_1:
			if (UserSession.getInstance().isLoggedIn()) {
				viewPager.setCurrentItem(1, false);
			} else {
				AppHelper.showLoginRequiredDialog(this);
				
				// Re-checks the first tab, so the radio group keeps showing the page that is
				// actually displayed.
				bbsTab.setChecked(true);
			}
			break;
			
		case R.id.forum_tab_2:
			if (UserSession.getInstance().isLoggedIn()) {
				viewPager.setCurrentItem(2, false);
			} else {
				AppHelper.showLoginRequiredDialog(this);
				
				bbsTab.setChecked(true);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				fromNotification = extras.getBoolean("fromNotificationClicked", false);
			}
		}
		
		setContentView(R.layout.activity_forum);
		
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
