/*
 * Shows a static page titled 手机开店须知 with a fixed numbered list of five items and a back button; it
 * uses no network and keeps no state.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.FastClickUtils;

public class ShopManageTipActivity extends Activity implements
		View.OnClickListener {
	private void initViews() {
		((RelativeLayout) findViewById(R.id.nav_title_rl))
				.setBackgroundResource(R.color.theme_map_color);

		ImageButton navTitleBackBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		navTitleBackBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title_title_text)).setText("手机开店须知");

		TextView tipContentView = (TextView) findViewById(R.id.shop_manage_tip_tv_tip_content);

		// Builds five numbered lines with a blank line between entries and a single newline after
		// the last one.
		StringBuilder sb = new StringBuilder();
		sb.append("1. 高级会员(svip)").append("\n\n");
		sb.append("2. 普通会员(vip)").append("\n\n");
		sb.append("3. 首页广告位推广").append("\n\n");
		sb.append("4. 推送消息主动通知用户").append("\n\n");
		sb.append("5. 置顶费用").append("\n");
		tipContentView.setText(sb.toString());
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
	public void onClick(View view) {
		// Ignores taps that FastClickUtils flags as too quick; the back button is the only view
		// this handles.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (view.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_manage_tip);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
