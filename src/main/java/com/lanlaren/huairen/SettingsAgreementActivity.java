/*
 * Shows an agreement text, using an Agreement instance that is created in initViews and then
 * either shown at once or refreshed first. If the instance has no update time, no content, or an
 * update time more than an hour old, a LoadAgreementTask shows a progress dialog, calls refresh on
 * a background thread and then shows the result on the UI thread. showContent treats a null update
 * time as a failed load and shows the error layout instead of the text. Finishing the activity
 * cancels any running task.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Agreement;
import app.util.AppHelper;
import app.util.DialogUtils;

public class SettingsAgreementActivity extends Activity
{
	public final String tag = "SettingsAgreementActivity";
	
	/**
	 * Shared by the UI thread and the task's background thread: initViews replaces it, and
	 * fetchAgreement refreshes it in place.
	 */
	private Agreement agreementCache;
	
	private LoadAgreementTask loadTask;
	private ProgressDialog progressDialog;
	private RelativeLayout errorLayout;

	private TextView contentView;

	private class LoadAgreementTask extends AsyncTask<Integer, Void, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			return fetchAgreement(params);
		}

		/**
		 * Always returns 0 and onLoaded ignores the result, so success or failure is judged later
		 * only by the Agreement's update time. The null check covers a task running before
		 * initViews has set the cache.
		 */
		protected Integer fetchAgreement(Integer... params)
		{
			if (agreementCache == null)
			{
				agreementCache = new Agreement();
			}
			
			agreementCache.refresh();

			return 0;
		}

		protected void onLoaded(Integer result)
		{
			showProgress(false);
			showContent();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			onLoaded(result);
		}
	}

	private void showContent()
	{
		// A missing update time after a load means refresh did not succeed, so the text view is
		// hidden and the error layout is shown.
		if (agreementCache.getUpdateTime() == null)
		{
			WCApplication.showToast("加载失败");
			
			contentView.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			errorLayout.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			// Null content with a valid update time shows an empty text rather than failing.
			contentView.setText(agreementCache.getContent() != null ? agreementCache.getContent() : "");
		}
	}

	/**
	 * Any existing dialog is dismissed first, so only one progress dialog is tracked at a time.
	 */
	private void showProgress(boolean bShow)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (bShow)
		{
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, "加载中...");
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	private void initViews()
	{
		((RelativeLayout) findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_main_navi_color);
		
		((ImageButton) findViewById(R.id.nav_title_imagebtn_back)).setOnClickListener(new AgreementCloseListener(this));
		
		((TextView) findViewById(R.id.nav_title_title_text)).setText("在怀仁服务条款");
		
		errorLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
		errorLayout.setVisibility(View.GONE);
		errorLayout.setOnClickListener(new AgreementClickListener(this));
		
		contentView = (TextView) findViewById(R.id.settings_agreement_tv_content);
		contentView.setMovementMethod(new ScrollingMovementMethod());
		
		agreementCache = new Agreement();
		
		// 缓存内容一小时内有效，否则重新加载
		if (agreementCache.getUpdateTime() == null
				|| agreementCache.getContent() == null
				|| (System.currentTimeMillis() - agreementCache.getUpdateTime().getTime()) > 60 * 60 * 1000)
		{
			// The cache is reloaded when it is older than 60*60*1000 = 3,600,000 ms. For example,
			// an update 90 minutes ago gives 5,400,000 ms, which triggers a reload. The || order
			// means getTime() is only reached when the update time is non-null.
			loadAgreement();
		}
		else
		{
			showContent();
		}		
	}
	
	/**
	 * cancel(false) does not interrupt a running refresh, but AsyncTask skips onPostExecute for a
	 * cancelled task, so only the newest task updates the views.
	 */
	final void loadAgreement()
	{
		if (loadTask != null)
		{
			loadTask.cancel(false);
		}

		loadTask = new LoadAgreementTask();
		loadTask.execute(0);
	}
	
	private void cancelLoad()
	{
		if (loadTask != null)
		{
			loadTask.cancel(false);
		}
	}

	@Override
	public void finish()
	{
		// Cancelling here stops a load still in flight from calling onPostExecute and touching
		// views after the activity finishes.
		cancelLoad();
		super.finish();
	}
	
	@Override
    public void onBackPressed() 
    {
		finish();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title to be applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_settings_agreement);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// Ends the page tracking that onResume starts, so each start has a matching end.
		AppHelper.trackPageEnd(this, "用户协议");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		AppHelper.trackPageStart(this, "用户协议");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
	}
}
