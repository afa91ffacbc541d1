/*
 * Shows a pull-to-refresh list of the users blacklisted for a club or event, chosen by intent
 * extras, and lets an entry be removed from it. The list data lives in a ClubEventMemberList, and
 * the UserAdapter displays its items. Requests go through a bound HttpConnectionService whose
 * reference is set only in onServiceConnected. Binding starts on the first onResume, and a request
 * made before the service connects starts a bind and is dropped. The response handlers update the
 * list, the last-updated label, the empty view and the pull mode, which is BOTH while more pages
 * exist and PULL_FROM_START otherwise.
 */
package com.lanlaren.huairen;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ClubEventMemberList;
import app.list.UserAdapter;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.Logger;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubEventBlacklistActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * List position saved just before a removal request is sent; PutToBlacklistHandler removes
	 * that item on success, so a second request sent before the first answer overwrites it.
	 */
	private int pendingPosition;
	/**
	 * Read from the "fromNotificationClicked" extra in onCreate and used by finish to decide
	 * whether to reopen MainActivity.
	 */
	private boolean fromNotification = false;
	ClubEventMemberList data;
	
	private HttpConnectionService connectionService;
	private BlacklistServiceConnection serviceConnection;
	
	public final String TAG = "ClubEventBlacklistActivity";
	/**
	 * True only between onCreate and the first onResume, so the service is bound once by the
	 * lifecycle.
	 */
	private boolean shouldBindOnResume = false;
	private PullToRefreshListView listView;
	private UserAdapter adapter;
	
	private FrameLayout emptyLayout;
	private TextView emptyText;
	private ProgressDialog progressDialog;

	
	/**
	 * Sends a t=2 request for the user and blocks the screen with a non-cancelable dialog that
	 * the response handler dismisses. If the service is not connected yet, this closes the dialog,
	 * only starts binding and sends nothing.
	 */
	final void putToBlacklist(int userId, int position) {
		// Dismisses any dialog left from an earlier call so that only one dialog is tracked in the
		// field.
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = DialogUtils.createProgressDialogWithMessage(this, "移出中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		Bundle bundle = new Bundle();
		bundle.putInt("t", 2);//移出操作
		bundle.putInt("uid", userId);
		bundle.putInt("coe", data.clubId);
		bundle.putInt("oid", data.eventId);
		if (connectionService != null) {
			// The position is stored only when a request is really sent, because only then will a
			// handler read it.
			this.pendingPosition = position;
			connectionService.startRequest("club/putToBlacklistApi", HttpUtils.HttpMethod.POST, bundle, new PutToBlacklistHandler());
		} else {
			// No handler will run to close the dialog, so it is closed here; the caller must retry
			// once the service has connected.
			progressDialog.dismiss();
			bindHttpService();
		}
	}
	
	/**
	 * Each call creates a new connection object and overwrites the field, and onDestroy unbinds
	 * only the one the field holds.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new BlacklistServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * With clearOnUpdate true, loadBlacklist asks for fromId 0, the start of the list;
	 * disableFilter clears the flag so the next request continues from data.getFromId().
	 */
	final void enableFilter() {
		data.clearOnUpdate = true;
		loadBlacklist();
	}
	
	final void disableFilter() {
		data.clearOnUpdate = false;
		loadBlacklist();
	}
	
	private void loadBlacklist() {
		Bundle bundle = new Bundle();
		// For example, clearOnUpdate true sends fromId 0, while false sends whatever getFromId()
		// returns for the loaded items.
		int fromId = data.clearOnUpdate ? 0 : data.getFromId();
		bundle.putInt("fromId", fromId);
		bundle.putInt("coe", data.clubId);
		bundle.putInt("oid", data.eventId);
		if (connectionService != null) {
			connectionService.startRequest("club/indexBlacklistApi", HttpUtils.HttpMethod.POST, bundle, new IndexResponseHandler());
		} else {
			// The load is not queued; it has to be started again after onServiceConnected sets
			// connectionService.
			bindHttpService();
		}
	}
	
	private void initViews() {
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.nav_title_rl);
		rl.setBackgroundResource(R.color.theme_club_color);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
		btnBack.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.nav_title_title_text);
		tv.setText("黑名单");
		
		Button btnRight = (Button)findViewById(R.id.nav_title_btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
		
		emptyLayout = (FrameLayout)findViewById(R.id.listview_no_data_framelayout);
		emptyText = (TextView)findViewById(R.id.listview_no_data_textview_tip);
		listView = (PullToRefreshListView)findViewById(R.id.clubevent_blacklist_pulltorefresh_listview);
		listView.setOnRefreshListener(new BlacklistRefreshListener(this));
		listView.setOnItemClickListener(new BlacklistItemClickListener(this));
		listView.setOnLastItemVisibleListener(new BlacklistLoadMoreListener(this));
		ListView lv = listView.getRefreshableView();
		registerForContextMenu(lv);
		// The adapter is built on the list returned by data.getItems(); the handlers change data
		// and then call notifyDataSetChanged instead of setting a new adapter.
		adapter = new UserAdapter(this, data.getItems());
		lv.setAdapter(adapter);
	}
	
	@Override
	public void finish() {
		if (fromNotification) {
			Logger.write(TAG, "从点击通知而来！");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
			// above it, so back from a notification lands in the main screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back is routed through finish so the notification case is handled there.
		finish();
	}
	
	@Override
	public void onClick(View view) {
		// Clicks that isFastClick reports as too quick are ignored.
		if (!FastClickUtils.isFastClick()) {
			switch (view.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			case R.id.nav_title_btn_right:
				// Starting the refresh indicator calls the refresh listener set in initViews.
				listView.setRefreshing();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_clubevent_blacklist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		int clubOrEvent = 0, objectId = 0;
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fromNotification = bundle.getBoolean("fromNotificationClicked", false);
				clubOrEvent = bundle.getInt("clubOrEvent");
				objectId = bundle.getInt("objectId");
			}
		}
		// clubOrEvent and objectId stay 0 when the intent or its extras are missing.
		data = new ClubEventMemberList(clubOrEvent, objectId);
		
		initViews();
		
		shouldBindOnResume = true;
		// Cached data is shown only if it has items and is less than 36*1000 ms old; updated 20 s
		// ago it is shown with its label, while 40 s ago a refresh is started.
		if (data.getUpdatedAt() != null && data.getItems().size() > 0 && (System.currentTimeMillis() - data.getUpdatedAt().getTime() < 36*1000d)) {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(data.getUpdatedAt()));
			listView.setMode(data.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setRefreshing();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (shouldBindOnResume) {
			bindHttpService();
		}
		this.shouldBindOnResume = false;
	}
	
	@Override
	public void startActivity(Intent intent) {
		
		super.startActivity(intent);
	}
	
	class IndexResponseHandler extends SimpleRequestCallback {
		@Override
		public void onSuccess(String response) {
			if (response != null) {
				JSONObject json = null;
				try {
					json = JsonUtils.parseResponse(ClubEventBlacklistActivity.this, response);
					if (json != null && !json.isNull("state")
							&& json.getInt("state") == 0
							&& !json.isNull("data")) {
						// locked marks a successful load; updateEmptyView uses it to choose the
						// no-data text over the network-error text.
						data.locked = true;
						data.fromJson(json.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(data.getUpdatedAt()));
					}
				} catch (JSONException e) {
					data.locked = false;
				} finally {
					updateEmptyView();
					listView.onRefreshComplete();
					listView.setMode(data.hasMore() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				}
			} else {
				// A null response counts as a network failure, so the empty view shows the error
				// text.
				data.locked = false;
				updateEmptyView();
				listView.onRefreshComplete();
			}
		}
	}
	
	
	public class BlacklistServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder)service;
			// No request is resent here; a load or removal that found no service has to be started
			// again.
			connectionService = binder.getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only serviceConnection is cleared, so onDestroy skips unbinding while
			// connectionService keeps its old reference.
			serviceConnection = null;
		}
	}
	
	private class PutToBlacklistHandler extends SimpleRequestCallback {
		@Override
		public void onSuccess(String response) {
			if (progressDialog != null) progressDialog.dismiss();
			try {
				JSONObject json = JsonUtils.parseResponse(ClubEventBlacklistActivity.this, response);
				if (json != null && !json.isNull("state")
						&& json.getInt("state") == 0 ) {
					// Removes by the position saved in putToBlacklist, then redraws the list.
					data.removeItem(pendingPosition);
					adapter.notifyDataSetChanged();
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}
	
	
	private void updateEmptyView() {
		if (data.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (data.locked) {
				emptyText.setText(getResources().getString(R.string.listview_no_data_tip_text));
			} else {
				emptyText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		}
		else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
}
