/*
 * Shows every evaluation of one welfare offer in a pull-to-refresh list, backed by a
 * WelfareEvaluateCache keyed by welfareId. Loads go through a bound HttpConnectionService.
 * requestEvaluates sends the request at once if bound; otherwise it sets requestHeld and binds,
 * and onServiceConnected sends the held load. EvaluateLoadCallback feeds the JSON answer into the
 * cache and then refreshes the adapter, the empty view and the pull mode. onCreate either starts a
 * refresh or reuses cached rows younger than 30 minutes, and the first onResume binds the service
 * if nothing has bound it yet.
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
import app.cache.WelfareEvaluateCache;
import app.model.ShopEvaluation2;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

/**
 * Every evaluation of one welfare offer, from "welfare/indexEvaluateApi" paged by fromId. A row
 * opens its replies.
 */
public class WelfareEvaluateAllActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only in onCreate and cleared by the first onResume, so onResume binds at most once per
	 * creation and later resumes never rebind.
	 */
	private boolean needBind = false;

	private FrameLayout emptyLayout;
	private TextView emptyTipView;

	private PullToRefreshListView listView;
	private EvaluateAdapter adapter;

	/**
	 * Holds the loaded rows, the paging cursor (fromId), the last update time and the ready flag;
	 * the adapter is built over its getItems() list.
	 */
	WelfareEvaluateCache listData;
	private int welfareId;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	private HttpConnectionService connectionService;
	private EvaluateServiceConnection serviceConnection;
	/** Set while a load waits for the binding; the connection then sends it. */
	private boolean requestHeld = false;

	@Override
	public void onBackPressed() {
		// Leaves without any extra state to save or result to set.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Taps that come too close together are dropped before any id is checked.
		if (!FastClickUtils.isFastClick()) {
			switch (v.getId()) {
			case R.id.nav_title_imagebtn_back:
				finish();
				break;
			default:
				break;
			}
		}
	}

	public class EvaluateServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			connectionService = binder.getService();
			// A load asked for before the binding completed is sent now.
			if (requestHeld) {
				requestEvaluates();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only serviceConnection is cleared here; connectionService keeps its last value, and
			// onDestroy then skips unbindService.
			serviceConnection = null;
		}
	}

	class EvaluateLoadCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String jsonStrResult) {
			try {
				JSONObject jsonData = JsonUtils.parseResponse(WelfareEvaluateAllActivity.this, jsonStrResult);
				// Only state 0 with a non-null data object changes the list. A non-zero state with
				// valid JSON leaves ready and the rows as they were.
				if (jsonData != null && !jsonData.isNull("state") && jsonData.getInt("state") == 0) {
					if (!jsonData.isNull("data")) {
						listData.ready = true;
						// The data object is handed to the cache; replaceOnUpdate, set by
						// reloadFirstPage or loadNextPage before the request, is left on the cache
						// for this update.
						listData.updateFromJson(jsonData.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(listData.getUpdateTime()));
					}
				} else if (jsonData == null) {
					// A null parse result marks the data not ready, so an empty list shows the
					// network-error tip instead of the no-evaluations text.
					listData.ready = false;
				}
			} catch (JSONException e) {
				listData.ready = false;
			} finally {
				// Runs on success, on failure and on a parse exception alike, so the refresh
				// spinner never stays up.
				updateEmptyView();
				listView.onRefreshComplete();
				// BOTH allows pull-up paging while the cache still has a fromId; without one only
				// pull-down refresh stays enabled.
				listView.setMode(listData.hasFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}
	}

	private void updateEmptyView() {
		// The empty layout covers the list only when there are no rows; the text depends on
		// whether the last load succeeded (ready).
		if (listData.getItems().size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (listData.ready) {
				emptyTipView.setText("暂无评价");
			} else {
				emptyTipView.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private void bindConnectionService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new EvaluateServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The first page is requested with fromId 0, and the cache is flagged to replace its rows.
	 */
	final void reloadFirstPage() {
		listData.replaceOnUpdate = true;
		requestEvaluates();
	}

	/**
	 * Asks for the page after the cache's current fromId, with replaceOnUpdate cleared.
	 */
	final void loadNextPage() {
		listData.replaceOnUpdate = false;
		requestEvaluates();
	}

	private void requestEvaluates() {
		Bundle param = new Bundle();
		param.putInt("welfareId", welfareId);
		// Example: if loadNextPage runs while getFromId() is 57, fromId 57 is sent;
		// reloadFirstPage sends 0 whatever the cursor is.
		param.putInt("fromId", listData.replaceOnUpdate ? 0 : listData.getFromId());
		// requestHeld records a load that cannot be sent yet, so onServiceConnected can send it
		// once binding completes.
		requestHeld = connectionService == null;
		if (connectionService != null) {
			connectionService.startRequest("welfare/indexEvaluateApi", HttpUtils.HttpMethod.POST, param, new EvaluateLoadCallback());
		} else if (serviceConnection == null) {
			bindConnectionService();
		}
	}

	private void initViews() {
		RelativeLayout titleRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		titleRl.setBackgroundResource(R.color.theme_map_color);
		ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.nav_title_title_text);
		titleTv.setText("全部评价");
		findViewById(R.id.nav_title_btn_right).setVisibility(View.GONE);

		emptyLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		emptyTipView = (TextView) findViewById(R.id.listview_no_data_textview_tip);

		listView = (PullToRefreshListView) findViewById(R.id.evaluate_all_pulltorefresh_listview);
		listView.setOnRefreshListener(new WelfareEvaluateAllPullToRefreshListener(this));
		listView.setOnItemClickListener(new WelfareEvaluateAllItemClickListener(this));
		listView.setOnLastItemVisibleListener(new WelfareEvaluateAllLoadMoreListener(this));

		ListView actualListView = listView.getRefreshableView();
		// The adapter shares the cache's list, so notifyDataSetChanged after updateFromJson is
		// enough to redraw.
		adapter = new EvaluateAdapter(this, listData.getItems());
		actualListView.setAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_evaluate_all);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing welfareId stays 0, which makes onResume finish the activity.
			welfareId = bundle.getInt("welfareId");
		}

		// Avatars show the default icon while loading or when the URI is empty, are cached in
		// memory and on disk, decoded as RGB_565 and drawn with 17dp rounded corners.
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

		// Built even when welfareId is 0; onResume then finishes the activity.
		listData = new WelfareEvaluateCache(welfareId);
		initViews();

		// Set after initViews so the first onResume binds only if no load has already started a
		// binding.
		needBind = true;
		// Reload unless the cached list is non-empty and younger than 30 minutes
		if (listData.getUpdateTime() == null || listData.getItems().size() == 0
				|| System.currentTimeMillis() - listData.getUpdateTime().getTime() >= 1800000) {
			// Example: rows last updated 10 minutes ago give 600000 ms, below 1800000, so the else
			// branch reuses them; 40 minutes gives 2400000 and a refresh starts.
			listView.setRefreshing();
		} else {
			listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(listData.getUpdateTime()));
			listView.setMode(listData.hasFromId() ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	protected void onDestroy() {
		// Unbinds only a binding this activity still holds.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "福利评价列表");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "福利评价列表");
		// welfareId of 0 or less means there is no offer to list, so the screen closes instead of
		// binding.
		if (welfareId <= 0) {
			finish();
		} else if (needBind && serviceConnection == null) {
			bindConnectionService();
		}
		needBind = false;
	}

	public class EvaluateAdapter extends ArrayAdapter<ShopEvaluation2> {
		private LayoutInflater inflater;

		public EvaluateAdapter(Activity context, List<ShopEvaluation2> items) {
			super(context, 0, items);
			inflater = context.getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when there is no convertView to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_evaluate_all_item, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.evaluate_all_item_iv_user_avatar);
				holder.userName = (TextView) convertView.findViewById(R.id.evaluate_all_item_tv_user_name);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.evaluate_all_item_ratingbar);
				holder.content = (TextView) convertView.findViewById(R.id.evaluate_all_item_tv_content);
				holder.replyIcon = (ImageView) convertView.findViewById(R.id.evaluate_all_item_imageview_replycount);
				holder.replyCount = (TextView) convertView.findViewById(R.id.evaluate_all_item_textview_reply_count);
				holder.time = (TextView) convertView.findViewById(R.id.evaluate_all_item_tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ShopEvaluation2 item = getItem(position);
			if (item.getUser() != null) {
				imageLoader.displayImage(item.getUser().getAvatar(), holder.avatar, displayOptions);
				holder.userName.setText(item.getUser().getUsername());
			} else {
				holder.avatar.setImageResource(R.drawable.icon_user_avatar40b);
				holder.userName.setText("");
			}
			holder.ratingBar.setRating(item.getScore());
			holder.content.setText(item.getContent());
			holder.time.setText(DateUtils.toDotDateTime(item.getAddTime()));
			// The reply icon and count appear only for a positive count; with 0 both are cleared
			// so a recycled row shows none.
			if (item.getReplyCount() > 0) {
				holder.replyIcon.setVisibility(View.VISIBLE);
				holder.replyCount.setText("" + item.getReplyCount());
			} else {
				holder.replyIcon.setVisibility(View.GONE);
				holder.replyCount.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView userName;
			RatingBar ratingBar;
			TextView content;
			ImageView replyIcon;
			TextView replyCount;
			TextView time;
		}
	}
}
