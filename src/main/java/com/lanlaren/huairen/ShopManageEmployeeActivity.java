/*
 * Shows the members of one shop in a pull-to-refresh list and lets the user add or delete them
 * through a bound HttpConnectionService. Member pages from shopMember/indexApi go into a
 * ShopMemberCache, and the EmployeeAdapter is built on that cache's item list, so callbacks update
 * the cache and then call notifyDataSetChanged. Adding a member starts with a phone dialog, then
 * calls user/addShopMemberWithPhoneApi, then opens the remark-name editor; a RESULT_OK from the
 * editor triggers a new refresh. Deletion is driven by a private broadcast carrying
 * toDeleteMemberId, which is stored first because the delete callback reads it back. While
 * httpService is still null, a request is not sent and only a service bind is started.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ShopMemberCache;
import app.list.EmployeeAdapter;
import app.model.ShopInquiry;
import app.model.User2;
import app.model.UserParser;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店内成员管理
 */
public class ShopManageEmployeeActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Shop whose members are shown; it is read from the "shopId" extra in onCreate, sent with
	 * every load request and passed to the editor as shopIdForCreate.
	 */
	private int shopId;

	/**
	 * Bar holding the add-member button; it is made visible after a successful load or whenever
	 * the list has items, and nothing here hides it again.
	 */
	private RelativeLayout bottomLayout;

	private FrameLayout emptyLayout;

	private TextView emptyTipView;

	private PullToRefreshListView listView;

	private EmployeeAdapter adapter;

	DisplayImageOptions displayOptions;

	private DeleteMemberReceiver deleteReceiver;

	/**
	 * Holds the items, current page, loaded flag and clearOnLoad switch; the adapter wraps its
	 * item list, so it must exist before initViews runs.
	 */
	ShopMemberCache memberData;

	private ProgressDialog progressDialog;
	private HttpConnectionService httpService;
	private HttpServiceConnection serviceConnection;
	/**
	 * Set in onCreate so that only the first onResume binds the service; later resumes skip
	 * binding.
	 */
	private boolean needRebind = false;
	/**
	 * Id of the member being deleted; DeleteMemberReceiver sets it before deleteMember runs, and
	 * DeleteMemberCallback removes that id once the server returns state 0.
	 */
	private int toDeleteMemberId;

	/**
	 * With no items, the placeholder text depends on memberData.loaded, so a failed or unparsed
	 * load shows the network-error tip instead of the open-shop prompt. With items, the bottom bar
	 * is shown and the placeholder hidden; in the empty case the bottom bar's visibility is left
	 * unchanged.
	 */
	private void updateEmptyView() {
		if (memberData.getItems().size() == 0) {
			this.emptyLayout.setVisibility(View.VISIBLE);

			if (memberData.loaded) {
				this.emptyTipView.setText("亲~赶紧的开店吧\n\n点击“我要开店”");
			} else {
				this.emptyTipView.setText(getResources().getString(
						R.string.network_error_no_data_tip_text));
			}
		} else {
			this.bottomLayout.setVisibility(View.VISIBLE);
			this.emptyLayout.setVisibility(View.GONE);
		}
	}

	String phone;

	/**
	 * Dismisses any earlier progress dialog so only one is tracked, shows a non-cancelable one,
	 * then posts memberId to shopMember/deleteApi. If the service is not bound yet, the dialog is
	 * closed and a bind is started; the deletion is not queued and has to be triggered again.
	 */
	private void deleteMember(int memberId) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		this.progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"请稍等...");
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();

		Bundle params = new Bundle();
		params.putInt("memberId", memberId);
		if (httpService != null) {
			this.httpService.startRequest("shopMember/deleteApi",
					HttpUtils.HttpMethod.POST, params, new DeleteMemberCallback());
		} else {
			this.progressDialog.dismiss();
			bindHttpService();
		}
	}

	/**
	 * State 0 removes toDeleteMemberId from the cache and refreshes the adapter. State 1001 shows
	 * the server's "data" text in a dialog, or a failure toast when it is null, and any other
	 * state asks for a retry. If "state" is missing, the 1001 check throws JSONException, which
	 * also ends in the retry toast. The empty view is updated in every case.
	 */
	class DeleteMemberCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String rawContent) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			try {
				JSONObject jsonObject = JsonUtils.parseResponse(
						ShopManageEmployeeActivity.this, rawContent);
				if (jsonObject != null && !jsonObject.isNull("state")
						&& jsonObject.getInt("state") == 0) {
					ShopManageEmployeeActivity.this.memberData
							.removeMember(toDeleteMemberId);
					ShopManageEmployeeActivity.this.adapter
							.notifyDataSetChanged();
				} else if (jsonObject != null
						&& jsonObject.getInt("state") == 1001) {
					if (jsonObject.isNull("data")) {
						WCApplication.showToast("删除失败");
					} else {
						new AlertDialog.Builder(ShopManageEmployeeActivity.this)
								.setTitle("温馨提示")
								.setMessage(jsonObject.getString("data"))
								.setNegativeButton("确定", null).show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			} finally {
				updateEmptyView();
			}
		}
	}

	/**
	 * Uses the same progress-dialog handling and unbound-service fallback as deleteMember, posting
	 * the given phone number to user/addShopMemberWithPhoneApi.
	 */
	void addMemberByPhone(String phone) {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		this.progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"请稍等...");
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();

		Bundle params = new Bundle();
		params.putString("phone", phone);
		if (httpService != null) {
			this.httpService.startRequest("user/addShopMemberWithPhoneApi",
					HttpUtils.HttpMethod.POST, params, new AddMemberCallback());
		} else {
			this.progressDialog.dismiss();
			bindHttpService();
		}
	}

	/**
	 * On state 0 the returned "data" user is parsed and passed to the remark-name editor with no
	 * originShopMemberItem extra, so the editor opens in create mode. It is started with request
	 * code 1000, which onActivityResult turns into a list refresh. The member is only created when
	 * that editor submits. State 1001 and other failures are reported as in DeleteMemberCallback.
	 */
	class AddMemberCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String rawContent) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			try {
				JSONObject jsonObject = JsonUtils.parseResponse(
						ShopManageEmployeeActivity.this, rawContent);
				if (jsonObject != null && !jsonObject.isNull("state")
						&& jsonObject.getInt("state") == 0) {
					User2 user = UserParser.parseUser(jsonObject.getJSONObject("data"));

					Intent intent = new Intent(
							ShopManageEmployeeActivity.this,
							ShopManageEmployeeUpdateRemarkNameActivity.class);
					intent.putExtra("nameForCreate", user.getUsername());
					intent.putExtra("phoneForCreate", phone);
					intent.putExtra("userIdForCreate", user.getId());
					intent.putExtra("shopIdForCreate", shopId);
					startActivityForResult(intent, 1000);
				} else if (jsonObject != null
						&& jsonObject.getInt("state") == 1001) {
					if (jsonObject.isNull("data")) {
						WCApplication.showToast("请重试");
					} else {
						new AlertDialog.Builder(ShopManageEmployeeActivity.this)
								.setTitle("温馨提示")
								.setMessage(jsonObject.getString("data"))
								.setNegativeButton("确定", null).show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			} finally {
				updateEmptyView();
			}
		}
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	public class HttpServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Keeps the service from the local binder; requests dropped before this runs are not
			// retried.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			ShopManageEmployeeActivity.this.httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clears only the connection, so onDestroy skips unbindService; httpService keeps its
			// last reference.
			ShopManageEmployeeActivity.this.serviceConnection = null;
		}
	}

	/**
	 * Each call creates a new connection object and overwrites the field, so onDestroy unbinds
	 * only the one held last; BIND_AUTO_CREATE starts the service if it is not running.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Setting clearOnLoad makes loadMembers ask for page 0 instead of the cache's current page.
	 */
	final void enableFilter() {
		this.memberData.clearOnLoad = true;
		loadMembers();
	}

	/**
	 * With clearOnLoad false, loadMembers requests memberData.getCurPage().
	 */
	final void disableFilter() {
		this.memberData.clearOnLoad = false;
		loadMembers();
	}

	/**
	 * For example, with clearOnLoad false and getCurPage() returning 2, the request sends
	 * curPage=2; with clearOnLoad true it sends 0. Without a bound service nothing is sent, and
	 * onRefreshComplete is not called on that path.
	 */
	private void loadMembers() {
		Bundle params = new Bundle();
		params.putInt("shopId", shopId);
		params.putInt("curPage",
				memberData.clearOnLoad ? 0 : memberData.getCurPage());
		if (httpService != null) {
			this.httpService.startRequest("shopMember/indexApi",
					HttpUtils.HttpMethod.POST, params, new LoadMembersCallback());
		} else {
			bindHttpService();
		}
	}

	class LoadMembersCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String rawContent) {
			// A null body marks the data as not loaded and returns before the finally block, so
			// the pull mode is left unchanged.
			if (rawContent == null) {
				memberData.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
				return;
			}

			try {
				JSONObject jsonObject = JsonUtils.parseResponse(
						ShopManageEmployeeActivity.this, rawContent);
				// Only state 0 with non-null "data" counts as success; other states leave
				// memberData.loaded as it was.
				if (jsonObject != null && !jsonObject.isNull("state")
						&& jsonObject.getInt("state") == 0
						&& !jsonObject.isNull("data")) {
					memberData.loaded = true;
					bottomLayout.setVisibility(View.VISIBLE);
					memberData.updateFromJson(jsonObject.getJSONObject("data"));
					adapter.notifyDataSetChanged();
					listView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatUpdateTime(memberData
									.getUpdateTime()));
				}
			} catch (JSONException e) {
				memberData.loaded = false;
			} finally {
				updateEmptyView();
				listView.onRefreshComplete();
				// Pulling from the end of the list is enabled only while memberData.hasPage() is
				// true; otherwise only pull-down refresh remains.
				listView.setMode(memberData.hasPage() ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private void initMemberData() {
		// Built from shopId, so it must run after the extras are read in onCreate.
		memberData = new ShopMemberCache(shopId);
	}

	private void initViews() {
		((RelativeLayout) findViewById(R.id.nav_title_rl))
				.setBackgroundResource(R.color.theme_map_color);

		ImageButton navTitleBackBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		navTitleBackBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title_title_text)).setText("店内成员");

		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyTipView = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		bottomLayout = (RelativeLayout) findViewById(R.id.shop_manage_employee_relativelayout_bottom);
		((Button) findViewById(R.id.shop_manage_employee_btn_do_add_employee))
				.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.shop_manage_employee_pulltorefresh_listview);
		listView.setOnRefreshListener(new MemberRefreshListener(this));
		// The editor treats the originShopMemberItem extra's presence as edit mode, and its
		// absence as create mode.
		listView.setOnItemClickListener(new MemberItemClickListener(this));

		listView.setOnLastItemVisibleListener(new MemberLoadMoreListener(this));

		ListView stopsView = listView.getRefreshableView();
		registerForContextMenu(stopsView);

		// The adapter is given the cache's own list rather than a copy made here, so cache updates
		// followed by notifyDataSetChanged show up directly.
		adapter = new EmployeeAdapter(this, memberData.getItems());
		stopsView.setAdapter(adapter);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; request 1000 from AddMemberCallback and request 1001 both
		// start a pull-to-refresh instead of changing the list locally.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1000:
			case 1001:
				listView.setRefreshing();
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View view) {
		// Drops taps that FastClickUtils reports as too quick, so a double tap does not open two
		// dialogs or finish twice.
		if (FastClickUtils.isFastClick()) {
			return;
		}

		switch (view.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.shop_manage_employee_btn_do_add_employee: {
			// The dialog's phone field; AddMemberDialogListener receives it for the confirm
			// button, and nothing here checks the 11-digit hint.
			final EditText phoneEdit = new EditText(this);
			phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneEdit.setHint("11位手机号");

			new AlertDialog.Builder(this)
					.setTitle("请填写店员手机号").setView(phoneEdit)
					.setPositiveButton("确定", new AddMemberDialogListener(this, phoneEdit))
					.setNegativeButton("取消", null).show();
			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_manage_employee);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 when "shopId" is absent from the extras.
			this.shopId = bundle.getInt("shopId");
		}

		displayOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

		// The cache must come before the views, because initViews builds the adapter on the
		// cache's item list.
		initMemberData();
		initViews();

		needRebind = true;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kBroadcast_ShopManageEmployee_DeleteMember");
		this.deleteReceiver = new DeleteMemberReceiver();
		// On API 33 and later the receiver is registered as not exported; on earlier versions only
		// senders holding the app's private permission can reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(this.deleteReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(this.deleteReceiver, intentFilter,
					WCApplication.PRIVATE_BROADCAST_PERMISSION, null);
		}

		listView.setRefreshing();
	}

	/**
	 * Stores the id before calling deleteMember, so the callback removes the same id that the
	 * request sent.
	 */
	private class DeleteMemberReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"kBroadcast_ShopManageEmployee_DeleteMember")) {
				toDeleteMemberId = intent.getExtras().getInt("toDeleteMemberId");
				deleteMember(intent.getExtras().getInt("toDeleteMemberId"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(this.deleteReceiver);

		if (this.serviceConnection != null) {
			unbindService(this.serviceConnection);
			this.serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with trackPageStart in onResume under the same page name.
		AppHelper.trackPageEnd(this, "我的店铺");
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppHelper.trackPageStart(this, "我的店铺");
		// Binds once, after onCreate has set needRebind; the flag is then cleared.
		if (needRebind) {
			bindHttpService();
		}
		needRebind = false;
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
