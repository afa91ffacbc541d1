/*
 * Shows one parent comment as a fixed list header, with its replies listed underneath. The replies
 * are fetched page by page from "comment/indexReplyApi" through a bound HttpConnectionService, and
 * the user can delete replies through "comment/deleteApi". The launching intent must carry the
 * parent comment as "replyToComment". Its id keys the ReplyCache and is sent with every list
 * request as "rid", and its author decides whether the header offers delete or report. requestData
 * defers through requestPending until onServiceConnected, and ReplyResponseCallback merges each
 * page into the cache and updates the list mode. moduleId only picks the colours and icons.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.cache.ReplyCache;
import app.list.ReplyPreviewAdapter;
import app.model.Comment;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class WCCommentReplyActivity extends FragmentActivity implements View.OnClickListener{
	private FrameLayout noDataLayout;
	private ProgressDialog progressDialog;
	private TextView noDataText;
	private PullToRefreshListView listView;
	private ReplyPreviewAdapter adapter;
	/**
	 * Avatar options for the header. The default avatar shows while loading and for an empty URI,
	 * images are cached in memory and on disk, and bitmaps are decoded as RGB_565, which uses half
	 * the memory of ARGB_8888.
	 */
	DisplayImageOptions displayOptions;
	
	ReplyCache model;
	
	private ReplyServiceConnection serviceConnection; 
	private HttpConnectionService httpService;
	
	private boolean resumedFromPause = false;
	private boolean requestPending = false;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Selects the theme colour and icon set. It is 0 when the extra is absent, which falls into
	 * the official icon set.
	 */
	int moduleId;
	int objectId;
	/**
	 * Parent comment passed as a Serializable extra. initModel, requestData and addReplyHeader all
	 * dereference it, so it must be present.
	 */
	Comment replyToComment;
	/**
	 * Index in the cache's items of the reply being deleted. DeleteResponseCallback removes that
	 * index when the server confirms, so it must be set before deleteReply and still point at the
	 * same reply when the response arrives.
	 */
	int deletePosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_comment_reply);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			moduleId = bundle.getInt("moduleId");
			objectId = bundle.getInt("objectId", 0);
			// The cast expects a Comment; a missing key yields null.
			replyToComment = (Comment) bundle.getSerializable("replyToComment");
		}
		
        displayOptions = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.icon_user_avatar40b)
		        .showImageForEmptyUri(R.drawable.icon_user_avatar40b)
			    .delayBeforeLoading(0)
			    .cacheInMemory(true)
			    .cacheOnDisk(true)
			    .imageScaleType(ImageScaleType.EXACTLY)
			    .bitmapConfig(Bitmap.Config.RGB_565)
			    .considerExifParams(true)
			    .build();
		
		initModel();
		initViews();
		
		// Lets the first onResume bind the service.
		resumedFromPause = true;
		
		// Unlike a time-checked cache, this screen reloads every time it is created.
		listView.setRefreshing();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AppHelper.trackPageEnd(this, "留言的回复列表");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AppHelper.trackPageStart(this, "留言的回复列表");
		
		if (resumedFromPause) {
			bindHttpService();
		}
		
		resumedFromPause = false;
	}

	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			this.unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}

	/**
	 * 更新空View的显示以及显示的文字
	 */
	private void updateEmptyView() {
		if (this.model.getItems().size() == 0){
			noDataLayout.setVisibility(View.VISIBLE);
			// When a load succeeds but the list is empty, the overlay stays visible with blank
			// text. After a failed load it shows the network error tip.
			if (model.loaded) {
				noDataText.setText("");
			} else {
				noDataText.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}	
	
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		this.serviceConnection = new ReplyServiceConnection();
		this.bindService(intent, this.serviceConnection,
                Service.BIND_AUTO_CREATE);
	}

	public class ReplyServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocalBinder binder = (LocalBinder)service;
			httpService = binder.getService();
			if (requestPending) {
				requestPending = false;
				requestData();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference stops onDestroy from unbinding a connection the system
			// already lost.
			serviceConnection = null;
		}
		
	}
	
	final void loadMore() {
		// replaceOnUpdate true makes requestData send fromId 0 rather than the cache cursor.
		model.replaceOnUpdate = true;
		requestData();
	}
	
	final void refreshData() {
		// With the flag false, the cache's getFromId value is sent as the cursor.
		model.replaceOnUpdate = false;
		requestData();		
	}
	
	private void requestData() {
		Bundle params = new Bundle();
		// rid identifies the parent comment whose replies are listed.
		params.putInt("rid", replyToComment.getCommentId());
		params.putInt("fromId", model.replaceOnUpdate ? 0 : model.getFromId());
		
		// Without a bound service this starts binding; the request is sent once the service connects.
		if (httpService != null) {
			httpService.startRequest("comment/indexReplyApi", HttpMethod.POST, params, new ReplyResponseCallback());
		} else {
			requestPending = true;
			bindHttpService();
		}
	}
	
	class ReplyResponseCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String response) {
			// A null response counts as a failed load: the network tip shows and the spinner
			// stops, while the mode is left unchanged.
			if (response == null) {
				model.loaded = false;
				updateEmptyView();
				WCCommentReplyActivity.this.listView.onRefreshComplete();
				return;
			}
			
			try {
				JSONObject responseObject = JsonUtils.parseResponse(WCCommentReplyActivity.this, response);
				// Only state 0 with data merges into the cache. Any other state leaves the cache
				// untouched, while finally still stops the spinner and resets the mode.
				if (responseObject != null && !responseObject.isNull("state") && responseObject.getInt("state") == 0) {
					if (!responseObject.isNull("data")) {
						model.loaded = true;
						model.mergeFromJson(responseObject.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						
						WCCommentReplyActivity.this.listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(model.getUpdatedAt()));//改变刷新时间显示
					}
				}
			} catch (JSONException e) {
				// A malformed payload counts as a failed load, so an empty list shows the network
				// error tip.
				model.loaded = false;
			} finally {
				updateEmptyView();
				WCCommentReplyActivity.this.listView.onRefreshComplete();
				// BOTH enables pull-up paging while hasMore is true.
				WCCommentReplyActivity.this.listView.setMode(model.hasMore() ? Mode.BOTH : Mode.PULL_FROM_START);//改变刷新模式
			}
		
		}
	}
	
	void deleteReply(int commentId) {
		// Closes any dialog left from an earlier delete so that only one shows.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		progressDialog = DialogUtils.createProgressDialogWithMessage(this, "删除中...");
		// Not cancelable, so the user waits for the server's answer before using the list again.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Bundle params = new Bundle();
		params.putInt("did", commentId);
		
		// Without a bound service the delete is not queued. The user is asked to retry while
		// binding starts, whereas requestData sets requestPending instead.
		if (httpService != null) {
			httpService.startRequest("comment/deleteApi", HttpMethod.POST, params, new DeleteResponseCallback());
		} else {
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			bindHttpService();
		}
	}
	
	class DeleteResponseCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String response) {
			// The dialog is closed first, so every outcome below, success or error, leaves the
			// screen usable.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			try {
				JSONObject responseObject = JsonUtils.parseResponse(WCCommentReplyActivity.this, response);
				if (responseObject != null && !responseObject.isNull("state") && responseObject.getInt("state") == 0) {
					// Removal relies on deletePosition still matching the deleted reply's index in
					// the cache.
					model.removeItem(deletePosition);
					adapter.notifyDataSetChanged();
				} else {
					// State 1001 carries an optional message: without data a generic failure toast
					// appears, and with data the server's text shows in a dialog. A missing state
					// makes getInt throw, which ends in the retry toast from the catch block.
					if (responseObject != null && responseObject.getInt("state") == 1001) {
						if (responseObject.isNull("data")) {
							WCApplication.showToast("删除失败");
						} else {
							new AlertDialog.Builder(WCCommentReplyActivity.this).setTitle("温馨提示").setMessage(responseObject.getString("data")).setNegativeButton("确定", null).show();
						}
					} else {
						WCApplication.showToast("请重试");
					}
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			} finally {
				// Deleting the last reply empties the list, so the empty view is checked again
				// after every outcome.
				updateEmptyView();
			}
		}
	}
	
	/**
	 * Builds the parent comment's row from the regular comment item layout and adds it as the
	 * ListView header. The single-reply tip is hidden and the bottom action bar is forced visible.
	 */
	private void addReplyHeader(ListView parent) {
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view  = inflater.inflate(R.layout.listview_comment_list_item,parent, false);
		LinearLayout userInfoLayout = (LinearLayout)view.findViewById(R.id.comment_list_item_linearlayout_user_info);
		ImageView userIv = (ImageView)view.findViewById(R.id.comment_list_item_imageview_user_avatar);
		ImageView sexView = (ImageView) view.findViewById(R.id.comment_list_item_imageview_user_sex);
		TextView nameTv = (TextView)view.findViewById(R.id.comment_list_item_textview_user_name);
		TextView levelTv = (TextView)view.findViewById(R.id.user_level_view_textview_level);
		TextView timeTv = (TextView) view.findViewById(R.id.comment_list_item_textview_add_time);
		TextView contentTv = (TextView)view.findViewById(R.id.comment_list_item_textview_content);
		
		LinearLayout singleTipLayout = (LinearLayout)view.findViewById(R.id.comment_single_reply_tip_view_linearlayout);
		singleTipLayout.setVisibility(View.GONE);
		
		RelativeLayout bottomHandleLayout = (RelativeLayout)view.findViewById(R.id.comment_bottom_handle_view_main_relativelayout);
		bottomHandleLayout.setVisibility(View.VISIBLE);
		LinearLayout bottomHandleDeleteLayout = (LinearLayout)view.findViewById(R.id.comment_bottom_handle_view_linearlayout_delete);
		ImageView bottomHandleDeleteIv = (ImageView)view.findViewById(R.id.comment_bottom_handle_view_imageview_delete);
		TextView bottomHandleDeleteTv = (TextView)view.findViewById(R.id.comment_bottom_handle_view_textview_delete);
		LinearLayout bottomHandleReportLayout = (LinearLayout)view.findViewById(R.id.comment_bottom_handle_view_linearlayout_report);
		LinearLayout bottomHandleReplyLayout = (LinearLayout)view.findViewById(R.id.comment_bottom_handle_view_linearlayout_reply);
		ImageView bottomHandleReplyIv = (ImageView)view.findViewById(R.id.comment_bottom_handle_view_imageview_reply);
		TextView bottomHandleReplyTv = (TextView)view.findViewById(R.id.comment_bottom_handle_view_textview_reply);
		
		//选中的图片以及文字的显示
		switch (moduleId) {
		case 1:
		case 2:
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_shop);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_shop);
			break;
		case 3:
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_yp);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_yp);
			break;
		case 4:
			//车
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_car);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_car);
			break;
		case 5:
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_house);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_house);
			break;
		case 6:
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_ug);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_ug);
			break;
		case 7:
			//求职招聘
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_job);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_job);
			break;
		case 8:
			//论坛
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_forum);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_forum);
			break;
		case 10:
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_article);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_article);
			break;
		default:
			bottomHandleReplyIv.setImageResource(R.drawable.replylight_icon_official);
			bottomHandleDeleteIv.setImageResource(R.drawable.deletelight_icon_official);
			break;
		}
		
		// The reply label always takes the module theme colour. The delete label only gets it
		// below, when delete is shown.
		int themeColor = AppHelper.getThemeColor(moduleId);
		bottomHandleReplyTv.setTextColor(themeColor);
		
		//是自己的留言则显示删除按钮
		if (UserSession.getInstance().isUser(replyToComment.getUserId())) {
			bottomHandleDeleteLayout.setVisibility(View.VISIBLE);
			bottomHandleReportLayout.setVisibility(View.GONE);
			bottomHandleDeleteTv.setTextColor(themeColor);
		} else {
			bottomHandleDeleteLayout.setVisibility(View.GONE);
			bottomHandleReportLayout.setVisibility(View.VISIBLE);
		}
		
		//处理按钮设置点击事件监听器
		bottomHandleReplyLayout.setOnClickListener(new ReplyCommentClickListener(this));
		bottomHandleReportLayout.setOnClickListener(new ReplyReportClickListener(this));
		bottomHandleDeleteLayout.setOnClickListener(new ReplyDeleteClickListener(this));
		
		//设置用户个人主页点击事件
		userInfoLayout.setOnClickListener(new ReplyHomePageClickListener(this));
		
		imageLoader.displayImage(replyToComment.getUser().getAvatar(), userIv, displayOptions, null);
		// Sex values above 0 show icon_sex_1; 0 or below shows icon_sex_0.
		sexView.setImageResource(replyToComment.getUser().getSex() > 0 ? R.drawable.icon_sex_1 : R.drawable.icon_sex_0);
		nameTv.setText(replyToComment.getUser().getUsername());
		levelTv.setText("Lv." + AppHelper.getLevelForScore(replyToComment.getUser().getScore()));
		//按积分多少，给予底色
		levelTv.setBackgroundResource(AppHelper.getLevelColorRes(replyToComment.getUser().getScore()));
		
		timeTv.setText(DateUtils.toMonthDayTime(replyToComment.getAddTime()));
		contentTv.setText(replyToComment.getContent());
		
		// Passing false for isSelectable makes the header row not selectable. Header rows count in
		// ListView positions, so click positions include it.
		parent.addHeaderView(view,null,false);
	}

	/**
	 * 初始化数据Model
	 */
	private void initModel() {
		// The cache is keyed by the parent comment id.
		model = new ReplyCache(replyToComment.getCommentId());
	}

	/**
	 * 初始化各View
	 */
	private void initViews() {
		// Colour resource for the module, used as the title bar background.
		int themeColorRes = AppHelper.getThemeColorRes(moduleId);
		
		//设置顶部导航处的显示，全局共用
		RelativeLayout navTitleRl = (RelativeLayout) this.findViewById(R.id.nav_title_rl);
		navTitleRl.setBackgroundResource(themeColorRes);
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.nav_title_imagebtn_back);
		backBtn.setOnClickListener(this);
		TextView nav_title = (TextView)this.findViewById(R.id.nav_title_title_text);
		nav_title.setText("留言的回复");
		Button rightBtn = (Button)this.findViewById(R.id.nav_title_btn_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		noDataLayout = (FrameLayout)this.findViewById(R.id.listview_no_data_framelayout);
		noDataText = (TextView)this.findViewById(R.id.listview_no_data_textview_tip);
		
		//设置listview内容显影等
		listView = (PullToRefreshListView)this.findViewById(R.id.comment_reply_list_pulltorefresh_listview);
		listView.setOnRefreshListener(new WCCommentReplyRefreshListener(this));
		listView.setOnItemClickListener(new WCCommentReplyItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ReplyListRefreshListener(this));
		
		ListView actualListView = (ListView) listView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		
		//添加被回复的留言作为列表头
		addReplyHeader(actualListView);
		
		// The parent author's id is passed to the adapter together with the items.
		adapter = new ReplyPreviewAdapter(this, model.getItems(), replyToComment.getUserId());
        actualListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
		// Taps that FastClickUtils judges too fast are ignored.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			this.finish();
			break;
		case R.id.nav_title_btn_right:
			//refresh
			listView.setRefreshing();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		// The system back key goes through the same finish as the title bar back button.
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// An OK result for request code 1000 reloads the list through the pull-to-refresh
			// control.
			case 1000:
				listView.setRefreshing();
				break;
			default:
				break;
			}
		}
	}
	
}
