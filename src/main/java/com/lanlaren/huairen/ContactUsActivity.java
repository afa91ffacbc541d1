/*
 * Lists contacts held in a ContactUs cache, which is refreshed off the UI thread by an AsyncTask
 * while a progress dialog is shown. The intent flag "isSetToTop" switches the title, header text
 * and tracked page name between a pin-to-top notice and the contact-us page. onResume reloads when
 * the cache has no update time, no items, or is over an hour old. After loading, updateView shows
 * either the list or a tap-to-reload panel.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.ContactUsAdapter;
import app.model.ContactUs;
import app.util.AppHelper;
import app.util.DialogUtils;

public class ContactUsActivity extends Activity {
	public final String tag = "ContactUsActivity";

	private RelativeLayout noNetLayout;

	private ListView listView;
	private ContactUsAdapter adapter;

	/** 总共的联系人列表，从网络获取. */
	ContactUs contactCache;

	/** 异步加载数据任务. */
	private ContactLoadTask loadTask;

	/** 是否为置顶模式，决定标题与提示文字. */
	private boolean setToTop = false;

	private ProgressDialog progressDialog;

	public ContactUsActivity() {
	}

	/**
	 * Raw AsyncTask: doInBackground forwards to loadInBackground and onPostExecute forwards to
	 * onLoadFinished, with casts between them.
	 */
	private class ContactLoadTask extends AsyncTask {

		protected Integer loadInBackground(Integer... force) {
			// Runs on the worker thread and creates the cache only if onCreate has not already
			// done so.
			if (contactCache == null) {
				contactCache = new ContactUs();
			}

			// The returned 0 is passed to onLoadFinished, which ignores it.
			contactCache.refresh();

			return 0;
		}

		protected void onLoadFinished(Integer result) {
			showProgress(false);
			updateView();

		}

		@Override
		protected Object doInBackground(Object... paramVarArgs) {
			// loadContacts passes an Integer[], which arrives unchanged as the varargs array, so
			// this cast succeeds.
			return loadInBackground((Integer[]) paramVarArgs);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoadFinished((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showProgress(true);
		}
	}

	private void updateView() {
		try {
			// A null update time after a refresh is taken as a failed load.
			if (contactCache.getUpdateTime() == null) {
				WCApplication.showToast("加载失败");

				listView.setVisibility(View.GONE);
				noNetLayout.setVisibility(View.VISIBLE);
			} else {
				noNetLayout.setVisibility(View.GONE);

				listView.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	private void showProgress(boolean show) {
		// Any dialog already showing is dismissed first, so at most one is visible.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this,
					"加载中...");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	private void initViews() {
		RelativeLayout navTitleRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navTitleRl.setBackgroundResource(R.color.theme_main_navi_color);

		ImageButton back = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		back.setOnClickListener(new ContactUsBackListener(this));

		TextView title = (TextView) findViewById(R.id.nav_title_title_text);
		title.setText(setToTop ? "置  顶" : "联系我们");

		Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.GONE);

		// No Network
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		noNetLayout.setVisibility(View.GONE);
		noNetLayout.setOnClickListener(new ContactUsLoadClickListener(this));

		// List
		listView = (ListView) findViewById(R.id.contact_us_listview);
		listView.setOnItemClickListener(new ContactItemClickListener(this));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.listview_contact_us_header,
				listView, false);
		TextView headerTV = (TextView) header
				.findViewById(R.id.listview_contact_us_header_textview_text);
		headerTV.setText(setToTop ? "如需将您的信息置顶\n请联系“在怀仁”工作人员" : "在怀仁团队");
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(header);

		// contactCache must exist before this point; onCreate creates it first.
		adapter = new ContactUsAdapter(this, contactCache.getItems());
		listView.setAdapter(adapter);
	}

	final void loadContacts() {
		if (loadTask != null) {
			// cancel(false) lets a running refresh finish, but the task's onPostExecute is not
			// called, so its result never reaches the views.
			loadTask.cancel(false);
		}
		loadTask = new ContactLoadTask();
		loadTask.execute(new Integer[] { 0 });
	}

	private void cancelLoad() {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
	}

	@Override
	public void finish() {
		// Cancels any load so a late result is not delivered after finishing.
		cancelLoad();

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
		setContentView(R.layout.activity_contact_us);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				setToTop = extras.getBoolean("isSetToTop",
						false);
			}
		}

		if (contactCache == null) {
			contactCache = new ContactUs();
		}

		initViews();

		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AppHelper.trackPageEnd(this, setToTop ? "置顶" : "联系我们");
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppHelper.trackPageStart(this, setToTop ? "置顶" : "联系我们");

		// 3600000 ms is one hour. A cache updated 61 minutes ago reloads, while one updated 59
		// minutes ago is kept.
		if (contactCache.getUpdateTime() == null
				|| contactCache.getItems() == null
				|| contactCache.getItems().size() <= 0) {
			// 首次进入Activity，缓存中无内容
			loadContacts();
		} else if (System.currentTimeMillis()
				- contactCache.getUpdateTime().getTime() > 3600000) {
			// 缓存时间过长，重新加载
			loadContacts();
		}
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
