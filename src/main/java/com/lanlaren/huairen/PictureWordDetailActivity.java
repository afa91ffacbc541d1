/*
 * Shows one picture-and-text article, whose id arrives as the pictureWordId extra, in a ListView
 * fed by PictureWordAdapter. onCreate stores the id on a PictureWordList and starts
 * LoadPictureWordTask. The task calls refresh() off the main thread while a progress dialog shows,
 * and updateView then shows the list or a no-network layout. A broadcast receiver registered in
 * onCreate opens a tapped picture in ImagePagerActivity.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.PictureWordAdapter;
import app.model.PictureWord;
import app.model.PictureWordList;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;

/**
 * Display an article detail information.
 */
public class PictureWordDetailActivity extends Activity implements View.OnClickListener {
	public final String tag = "PictureWordDetailActivity";

	/**
	 * Created in onCreate before initViews, because the adapter is built over its words list.
	 */
	private PictureWordList data;
	private PictureWordAdapter adapter;
	
	private RelativeLayout noNetLayout;
	private ListView listView;
	private ProgressDialog progressDialog;
	private PictureWordClickReceiver clickReceiver;
	
	private boolean fromNotification = false;
	private LoadPictureWordTask loadTask;
	
	private void updateView(){
		// A null update time after refresh counts as a failed load: a toast appears and the reload
		// layout replaces the list.
		if(data.getUpdateTime() == null){
			WCApplication.showToast("加载失败");
			listView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}else{
			noNetLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Show progress loading animation
	 * @param whether true to show the dialog, false to only dismiss it
	 */
	private void showProgress(boolean whether) {
		// Any open dialog is dismissed first, so at most one is held and a false argument only
		// closes it.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(whether){
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, "加载中...");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	
	/**
	 * initialize views
	 */
	private void initViews() {
		((RelativeLayout) findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_map_color);
		ImageButton leftButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		leftButton.setImageResource(R.drawable.navi_btn_home);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title_title_text)).setText("信息详情");

		Button rightButton = (Button) findViewById(R.id.nav_title_btn_right);
		rightButton.setVisibility(View.GONE);
		
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		noNetLayout.setVisibility(View.GONE);
		noNetLayout.setOnClickListener(new PictureWordDetailClickListener(this));
	
		listView = (ListView) findViewById(R.id.picture_word_detail_listview);
		adapter = new PictureWordAdapter(this, data.getWords());
		listView.setAdapter(adapter);
	}

	final void loadData() {
		// An earlier task is cancelled without interrupting it. A cancelled AsyncTask does not run
		// onPostExecute, so only the newest load updates the views.
		if(loadTask != null){
			loadTask.cancel(false);
		}
		loadTask = new LoadPictureWordTask();
		// The argument 0 is never read by doInBackground.
		loadTask.execute(0);
	}
	
	private void cancelLoad(){
		if(loadTask != null){
			loadTask.cancel(false);
		}
	}

	@Override
	public void finish() {
		// Cancelling the load stops its onPostExecute from touching the dialog or views after
		// finishing.
		cancelLoad();
		// When opened from a notification, MainActivity is started with CLEAR_TOP so closing
		// returns to the main screen.
		if (fromNotification) {
			Logger.write(tag, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(FastClickUtils.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_picture_word_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);
		
		// The list must exist before the intent id is stored on it and before initViews hands its
		// words to the adapter.
		if(data == null){
			data = new PictureWordList();
		}

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			fromNotification = extras.getBoolean("fromNotificationClicked",
					false);
			// Without a pictureWordId extra, getInt returns 0.
			data.pictureWordId = extras.getInt("pictureWordId");
		}

		initViews();
		loadData();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("kBroadcast_PictureWord_ClickPicture");
		clickReceiver = new PictureWordClickReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(clickReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(clickReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page tracking runs between onResume and onPause under the same page name.
		AppHelper.trackPageEnd(this, "图文信息页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "图文信息页");
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	private class PictureWordClickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("kBroadcast_PictureWord_ClickPicture")) {
				PictureWord item = (PictureWord) intent
						.getSerializableExtra("pictureWordItem");
				// Only a non-empty image URL opens the pager.
				if (null != item && null != item.getImage()
						&& item.getImage().length() > 0) {
					Intent intentImages = new Intent(
							PictureWordDetailActivity.this,
							ImagePagerActivity.class);

					// The pager gets a one-element URL array, starts at position 0 and hides its
					// bottom bar.
					String[] urls = new String[1];
					urls[0] = item.getImage();

					intentImages
							.putExtra("com.lanlaren.huairen.Images", urls);
					intentImages
							.putExtra("com.lanlaren.huairen.Image_Position", 0);
					intentImages.putExtra("com.lanlaren.huairen.Show_Bottom",
							false);
					PictureWordDetailActivity.this.startActivity(intentImages);
				}
			}
		}

	}
	
	private class LoadPictureWordTask  extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// onCreate already created the list; the check only guards a task that runs without
			// it.
			if(data == null){
				data = new PictureWordList();
			}
			data.refresh();
			// The result is always 0 and onLoaded ignores it; success is judged by updateView from
			// the update time.
			return 0;
		};

		@Override
		protected void onPostExecute(Integer result) {
			onLoaded(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		};

		protected void onLoaded(Integer result) {
			showProgress(false);
			updateView();
		}
	}
}
