/*
 * Shows a scanned text result, passed in the content extra, in a scrollable TextView under the
 * common custom title bar, whose back button closes the screen.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QRScanTextResultActivity extends Activity {
	public final String tag = "QRScanTextResultActivity";
	
	private TextView contentView;
	
	private String content;
	
	/**
	 * initialize views
	 */
	private void initViews() {
		((RelativeLayout) findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_main_navi_color);
		ImageButton leftButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		leftButton.setOnClickListener(new QRScanResultCloseListener(this));
		((TextView) findViewById(R.id.nav_title_title_text)).setText("扫码结果");

		contentView = (TextView) findViewById(R.id.qr_scan_text_result_tv_content);
		// With a scrolling movement method, text longer than the view can be scrolled inside the
		// TextView.
		contentView.setMovementMethod(new ScrollingMovementMethod());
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
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_qr_scan_text_result);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);
		// When there are no extras, or no content extra, content stays null and the view keeps its
		// layout text.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			content = extras.getString("content");
		}
		// initViews must run before the text is set, because it assigns contentView.
		initViews();
		if(content != null){
			contentView.setText(content);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}
}
