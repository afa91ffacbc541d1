/*
 * Shows one welfare evaluation as a fixed list header, followed by its replies, in a
 * pull-to-refresh list backed by a WelfareEvaluateReplyCache keyed by the evaluation id. Loads go
 * through a bound HttpConnectionService. requestReplies sends the request at once or sets
 * requestHeld and binds, and ReplyServiceConnection sends the held load once connected.
 * ReplyLoadCallback feeds the answer into the cache and updates the adapter, the tip row and the
 * pull mode. The reply button opens WelfareEvaluateCreateActivity in reply mode with request code
 * 1000, and a RESULT_OK answer starts a fresh load.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import app.cache.WelfareEvaluateReplyCache;
import app.model.ShopEvaluation2;
import app.model.UserSession;
import app.model.WelfareEvaluate;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

/**
 * One welfare evaluation (as the list header) and its replies, from
 * "welfare/indexEvaluateReplyApi" paged by fromId. The bottom button writes a reply.
 */
public class WelfareEvaluateReplyListActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared by the first onResume, so the service is bound at most once
	 * there.
	 */
	private boolean needBind = false;

	private FrameLayout emptyLayout;
	private TextView emptyTipView;

	private PullToRefreshListView listView;
	private ReplyAdapter adapter;

	/**
	 * Holds the reply rows, the paging cursor, the update time and the ready flag; the adapter
	 * wraps its getItems() list.
	 */
	WelfareEvaluateReplyCache listData;
	/**
	 * The evaluation passed in the intent; onCreate finishes if it is missing, so later code
	 * assumes it is non-null.
	 */
	private ShopEvaluation2 evaluation;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	private HttpConnectionService connectionService;
	private ReplyServiceConnection serviceConnection;
	/** Set while a load waits for the binding; the connection then sends it. */
	private boolean requestHeld = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply was written: reload from the first page.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			listView.setRefreshing();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			case R.id.welfare_evaluate_reply_list_btn_do_create_reply:
				// A logged-out user gets the login prompt and the form is not opened.
				if (!UserSession.getInstance().isLoggedIn()) {
					AppHelper.showLoginRequiredDialog(this);
					return;
				}
				Intent intent = new Intent(this, WelfareEvaluateCreateActivity.class);
				// Only welfareEvaluateId is passed, which puts WelfareEvaluateCreateActivity into
				// reply mode.
				intent.putExtra("welfareEvaluateId", evaluation.getId());
				startActivityForResult(intent, 1000);
				break;
			default:
				break;
			}
		}
	}

	public class ReplyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			connectionService = binder.getService();
			// Sends a load asked for while the binding was still pending.
			if (requestHeld) {
				requestReplies();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// connectionService keeps its value; only the binding reference is dropped, so
			// onDestroy skips unbinding.
			serviceConnection = null;
		}
	}

	class ReplyLoadCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String jsonStrResult) {
			try {
				JSONObject jsonData = JsonUtils.parseResponse(WelfareEvaluateReplyListActivity.this, jsonStrResult);
				// Only state 0 with a non-null data object updates the replies; other states with
				// valid JSON leave ready and the rows unchanged.
				if (jsonData != null && !jsonData.isNull("state") && jsonData.getInt("state") == 0) {
					if (!jsonData.isNull("data")) {
						listData.ready = true;
						listData.updateFromJson(jsonData.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(listData.getUpdateTime()));
					}
				} else if (jsonData == null) {
					// A null parse result marks the data not ready, which switches the tip to the
					// network-error text.
					listData.ready = false;
				}
			} catch (JSONException e) {
				listData.ready = false;
			} finally {
				// Runs on every outcome, so the refresh indicator always stops and the mode
				// follows whether more pages exist.
				updateEmptyView();
				listView.onRefreshComplete();
				// Pull-up paging stays enabled only while the cache has a fromId.
				listView.setMode(listData.hasFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	/**
	 * The evaluation itself stays visible as the header, so an empty reply list only shows a tip
	 * row text, not the full-screen empty view.
	 */
	private void updateEmptyView() {
		emptyLayout.setVisibility(View.GONE);
		if (listData.getItems().size() == 0) {
			emptyTipView.setVisibility(View.VISIBLE);
			// Example: a successful load with no replies gives ready true and the no-replies text;
			// a failed first load gives the network-error string.
			emptyTipView.setText(listData.ready ? "暂无回复" : getResources().getString(R.string.network_error_no_data_tip_text));
		} else {
			emptyTipView.setVisibility(View.GONE);
		}
	}

	private void bindConnectionService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ReplyServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	final void reloadFirstPage() {
		// The first page is fetched with fromId 0 and the cache is flagged to replace its rows.
		listData.replaceOnUpdate = true;
		requestReplies();
	}

	final void loadNextPage() {
		// Continues from the cache's fromId with replaceOnUpdate cleared.
		listData.replaceOnUpdate = false;
		requestReplies();
	}

	private void requestReplies() {
		Bundle param = new Bundle();
		param.putInt("welfareEvaluateId", evaluation.getId());
		// Example: getFromId() of 30 during loadNextPage sends fromId 30; a reload always sends 0.
		param.putInt("fromId", listData.replaceOnUpdate ? 0 : listData.getFromId());
		// Marks the load as held when no service is bound yet, so onServiceConnected can send it.
		requestHeld = connectionService == null;
		if (connectionService != null) {
			connectionService.startRequest("welfare/indexEvaluateReplyApi", HttpUtils.HttpMethod.POST, param, new ReplyLoadCallback());
		} else if (serviceConnection == null) {
			bindConnectionService();
		}
	}

	private View createHeader() {
		// Reuses the row layout of the evaluation list, so the header looks like the row the user
		// tapped.
		View header = getLayoutInflater().inflate(R.layout.activity_evaluate_all_item, null);
		ImageView avatar = (ImageView) header.findViewById(R.id.evaluate_all_item_iv_user_avatar);
		TextView userName = (TextView) header.findViewById(R.id.evaluate_all_item_tv_user_name);
		RatingBar ratingBar = (RatingBar) header.findViewById(R.id.evaluate_all_item_ratingbar);
		TextView content = (TextView) header.findViewById(R.id.evaluate_all_item_tv_content);
		ImageView replyIcon = (ImageView) header.findViewById(R.id.evaluate_all_item_imageview_replycount);
		TextView replyCount = (TextView) header.findViewById(R.id.evaluate_all_item_textview_reply_count);
		TextView time = (TextView) header.findViewById(R.id.evaluate_all_item_tv_time);
		// Without a user, the avatar and name keep what the layout gives them; the header is built
		// once and never recycled, so nothing needs resetting.
		if (evaluation.getUser() != null) {
			imageLoader.displayImage(evaluation.getUser().getAvatar(), avatar, displayOptions);
			userName.setText(evaluation.getUser().getUsername());
		}
		ratingBar.setRating(evaluation.getScore());
		content.setText(evaluation.getContent());
		time.setText(DateUtils.toDotDateTime(evaluation.getAddTime()));
		// The reply count is hidden here, since the replies are listed below.
		replyIcon.setVisibility(View.GONE);
		replyCount.setText("");
		return header;
	}

	private void initViews() {
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		titleRl.setBackgroundResource(R.color.theme_map_color);
		ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.nav_title_title_text);
		titleTv.setText("评价详情");
		findViewById(R.id.nav_title_btn_right).setVisibility(View.GONE);

		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		// Kept hidden for good; the no-data state is shown through emptyTipView inside the list
		// instead.
		emptyLayout.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.welfare_evaluate_reply_list_pulltorefresh_listview);
		listView.setOnRefreshListener(new WelfareEvaluateReplyPullToRefreshListener(this));
		// No item click listener is set, so reply rows do nothing when tapped.
		listView.setOnLastItemVisibleListener(new WelfareEvaluateReplyLoadMoreListener(this));

		Button replyBtn = (Button) findViewById(R.id.welfare_evaluate_reply_list_btn_do_create_reply);
		replyBtn.setOnClickListener(this);

		ListView actualListView = listView.getRefreshableView();
		// Headers go in before setAdapter, because ListView before API 19 rejects addHeaderView
		// once an adapter is set; passing false makes them unselectable.
		actualListView.addHeaderView(createHeader(), null, false);
		// The tip row is a header under the evaluation, so it appears above the replies and
		// scrolls with them.
		emptyTipView = new TextView(this);
		emptyTipView.setPadding(ScreenUtil.dpToPx(12.0F), ScreenUtil.dpToPx(12.0F), 0, ScreenUtil.dpToPx(12.0F));
		emptyTipView.setVisibility(View.GONE);
		actualListView.addHeaderView(emptyTipView, null, false);
		adapter = new ReplyAdapter(this, listData.getItems());
		actualListView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_welfare_evaluate_reply_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		evaluation = (ShopEvaluation2) getIntent().getSerializableExtra("welfareEvaluateItem");
		// Without an evaluation there is nothing to show; finishing inside onCreate sends the
		// activity straight to onDestroy, which finds no binding to release.
		if (evaluation == null) {
			finish();
			return;
		}

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_avatar40b)
				.showImageForEmptyUri(R.drawable.icon_user_avatar40b)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(17.0F)))
				.build();

		listData = new WelfareEvaluateReplyCache(evaluation.getId());
		initViews();

		// Set after initViews, so a refresh started below that has already begun binding stops
		// onResume from binding a second time.
		needBind = true;
		// Reloads when there is no update time or no rows, or when the data is at least 1800000 ms
		// (30 minutes) old; otherwise the cached replies are shown with their update label.
		if (listData.getUpdateTime() == null || listData.getItems().size() == 0
				|| System.currentTimeMillis() - listData.getUpdateTime().getTime() >= 1800000) {
			listView.setRefreshing();
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(listData.getUpdateTime()));
			listView.setMode(listData.hasFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only while this activity still holds a binding.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "福利评价回复列表");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "福利评价回复列表");
		if (needBind && serviceConnection == null) {
			bindConnectionService();
		}
		needBind = false;
	}

	/**
	 * Adapter for the reply rows, which use their own layout with no rating or reply count.
	 */
	public class ReplyAdapter extends ArrayAdapter<WelfareEvaluate> {
		private LayoutInflater inflater;

		public ReplyAdapter(Activity context, List<WelfareEvaluate> items) {
			super(context, 0, items);
			inflater = context.getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated only when there is no recycled view; their views are looked up
			// once and kept in the ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_welfare_evaluate_reply, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.listview_welfare_evaluate_reply_imageview_avatar);
				holder.userName = (TextView) convertView.findViewById(R.id.listview_welfare_evaluate_reply_textview_username);
				holder.content = (TextView) convertView.findViewById(R.id.listview_welfare_evaluate_reply_textview_content);
				holder.time = (TextView) convertView.findViewById(R.id.listview_welfare_evaluate_reply_textview_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WelfareEvaluate item = getItem(position);
			if (item.getUser() != null) {
				imageLoader.displayImage(item.getUser().getAvatar(), holder.avatar, displayOptions);
				holder.userName.setText(item.getUser().getUsername());
			} else {
				holder.avatar.setImageResource(R.drawable.icon_user_avatar40b);
				holder.userName.setText("");
			}
			holder.content.setText(item.getContent());
			holder.time.setText(DateUtils.toDotDateTime(item.getAddTime()));
			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView userName;
			TextView content;
			TextView time;
		}
	}
}
