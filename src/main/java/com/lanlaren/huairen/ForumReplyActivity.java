/*
 * Shows one forum post as a fixed list header and, below it, a pull-to-refresh list of that post's
 * replies held in a ForumPageCache. onCreate reads the post and the thread owner's id from the
 * intent extras, builds the image options, the cache and the views, then starts a refresh.
 * onResume binds HttpConnectionService, and the connection stores the service in httpService.
 * Reply pages are fetched through requestReplyList and deletions through deleteReply. Both answer
 * on callbacks that change the cache, notify the adapter and update the empty-state view. When no
 * service is bound yet, either request only starts a new bind and sends nothing.
 */
package com.lanlaren.huairen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.list.CommentReplyAdapter;
import app.cache.ForumPageCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.model.ForumPost;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.util.FastClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumReplyActivity extends FragmentActivity implements View.OnClickListener {
	private HttpConnectionService httpService;
	private ForumServiceConnection serviceConnection;
	private ProgressDialog progressDialog;
	/**
	 * Id of the thread owner, read from the intent; the header post shows the owner flag when its
	 * author id equals this value.
	 */
	private int mainForumUserId;
	
	// 进入留言评论界面时是否需要重新绑定服务
	private boolean needRebind = false;
	
	/**
	 * Loader instance from ImageLoader.getInstance(), used for both the header avatar and the post
	 * pictures.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Built in onCreate before initViews, since bindReplyHeader passes these options to
	 * displayImage.
	 */
	DisplayImageOptions avatarOptions;
	DisplayImageOptions picOptions;
	
	// 最上面的留言数据
	ForumPost replyToItem;
	
	// 评论列表要显示的数据
	ForumPageCache pager;
	
	// 选中的位置
	int selectedPosition;
	
	/**
	 * 没有数据的布局
	 */
	private FrameLayout noDataLayout;
	
	/**
	 * 没有数据的提示
	 */
	private TextView noDataTip;
	
	/**
	 * 根据缓存里的数据数量来选择是否显示“没有数据”的View
	 */
	private void updateEmptyView() {
		if (pager.getItems().size() == 0) {
			noDataLayout.setVisibility(View.VISIBLE);

			// An empty list after a successful load gets a blank tip, while an empty list with no
			// successful load shows the network error text.
			if (pager.loaded) {
				noDataTip.setText("");
			} else {
				noDataTip.setText(getResources().getString(R.string.network_error_no_data_tip_text));
			}
		} else {
			noDataLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 服务连接
	 */
	public class ForumServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to HttpConnectionService, cast the IBinder and get HttpConnectionService instance
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            // Only stores the service; no request is sent from here, so a list or delete request
            // made before binding has to be triggered again.
            httpService = binder.getService();
        }

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Clearing the field makes onDestroy skip unbindService for this connection.
			serviceConnection = null;
		}
    }
	
	/**
	 * 删除回复的回调
	 */
	class ForumDeleteCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseInfo) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			try {
				JSONObject json = JsonUtils.parseResponse(ForumReplyActivity.this, responseInfo);
				// State 0 means the server deleted the reply: the row at selectedPosition is
				// removed from the cache and the list redrawn, so selectedPosition must still
				// point at that reply when the answer arrives.
				if (json != null && !json.isNull("state") && json.getInt("state") == 0) {
					pager.removeItem(selectedPosition);
					adapter.notifyDataSetChanged();
				} else if (json != null && json.getInt("state") == 1001) {// 出现某种限制
					if (json.isNull("data")) {
						WCApplication.showToast("删除失败");
					} else {
						new AlertDialog.Builder(ForumReplyActivity.this).setTitle("温馨提示")
																				.setMessage(json.getString("data"))
																				.setNegativeButton("确定", null)
																				.show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			} finally {
				// Runs on every outcome, including a parse failure, so removing the last reply
				// brings up the empty view.
				updateEmptyView();
			}
		}
	}
	
	/**
	 * 删除回复
	 */
	void deleteReply(int id) {
		// Any dialog still showing from an earlier call is dismissed before the field is replaced,
		// so it is not left on screen.
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = DialogUtils.createProgressDialogWithMessage(this, "删除中...");
		// The dialog cannot be cancelled, so the user waits until ForumDeleteCallback dismisses
		// it, or until it closes at once when the service is not yet bound.
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Bundle data = new Bundle();
		// The server receives only the reply id, under the key "id".
		data.putInt("id", id);
		if (httpService != null) {
			httpService.startRequest("forum/deleteApi", HttpUtils.HttpMethod.POST, data, new ForumDeleteCallback());
		} else {
			progressDialog.dismiss();
			WCApplication.showToast("请重试");
			// The delete is not queued; after the bind completes the user must start it again.
			bindHttpService();
		}
	}
	
	/**
	 * Sets the cache flag so that requestReplyList asks for page 0.
	 */
	final void reloadFirstPage() {
		pager.needsRefresh = true;
		requestReplyList();
	}
	
	/**
	 * Clears the flag so that requestReplyList asks for the cache's current page.
	 */
	final void loadNextPage() {
		pager.needsRefresh = false;
		requestReplyList();
	}
	
	/**
	 * Inflates one post item view, fills it from replyToItem and adds it to listView as a header;
	 * initViews calls it before setting the adapter on the same list.
	 */
	private void bindReplyHeader(final ListView listView) {
		final ForumPost item = replyToItem;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.listview_forum_detail_item, listView, false);
		
		LinearLayout userLayout;
		ImageView avatarImgView, userSexImgView;
		TextView userNameView, userLevelView, isMainForumOwnerFlagView, floorView, addTimeView/*留言时间*/, contentView/*留言内容*/;
		// Eight fixed slots, matching the pic0 to pic7 views looked up below.
		ImageView[] contentImages = new ImageView[8];
		LinearLayout singleReplyView;
		LinearLayout commentReplyBtn, commentReportBtn, commentDeleteBtn;
		ImageView commentReplyBtnImg, commentDeleteBtnImg;
		TextView commentReplyBtnTxt, commentDeleteBtnTxt;
		
		userLayout = (LinearLayout)convertView.findViewById(R.id.forum_detail_item_linearlayout_user_info);
		
		// 头像、姓名、等级
		avatarImgView = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_user_avatar);
		userSexImgView = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_user_sex);
		userNameView = (TextView)convertView.findViewById(R.id.forum_detail_item_textview_user_name);
		userLevelView = (TextView)convertView.findViewById(R.id.user_level_view_textview_level);
		// 楼主标识
		isMainForumOwnerFlagView = (TextView)convertView.findViewById(R.id.forum_detail_item_textview_is_mainforum_owner);
		// 楼层
		floorView = (TextView)convertView.findViewById(R.id.forum_detail_item_textview_floor);
		// 时间
		addTimeView = (TextView)convertView.findViewById(R.id.forum_detail_item_textview_add_time);
		// 留言内容
		contentView = (TextView)convertView.findViewById(R.id.forum_detail_item_textview_content);
		
		// 留言内容可能会有最多8张图片
		contentImages[0] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic0);
		contentImages[1] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic1);
		contentImages[2] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic2);
		contentImages[3] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic3);
		contentImages[4] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic4);
		contentImages[5] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic5);
		contentImages[6] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic6);
		contentImages[7] = (ImageView)convertView.findViewById(R.id.forum_detail_item_imageview_pic7);
		
		singleReplyView = (LinearLayout)convertView.findViewById(R.id.comment_single_reply_tip_view_linearlayout);
		
		commentReplyBtn = (LinearLayout)convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_reply);
		commentReportBtn = (LinearLayout)convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_report);
		commentDeleteBtn = (LinearLayout)convertView.findViewById(R.id.comment_bottom_handle_view_linearlayout_delete);
		commentReplyBtnImg = (ImageView)convertView.findViewById(R.id.comment_bottom_handle_view_imageview_reply);
		commentDeleteBtnImg = (ImageView)convertView.findViewById(R.id.comment_bottom_handle_view_imageview_delete);
		commentReplyBtnTxt = (TextView)convertView.findViewById(R.id.comment_bottom_handle_view_textview_reply);
		commentDeleteBtnTxt = (TextView)convertView.findViewById(R.id.comment_bottom_handle_view_textview_delete);
		
		// 点击用户信息
		userLayout.setOnClickListener(new ForumReplyAuthorClickListener(ForumReplyActivity.this, item));
		
		// 头像加载
		if (item.getUser() != null && item.getUser().getAvatar() != null && item.getUser().getAvatar().length() > 0) {
			avatarImgView.setTag(item.getUser().getAvatar());
			imageLoader.displayImage(item.getUser().getAvatar(), avatarImgView, avatarOptions, new ForumReplyAvatarLoadListener(ForumReplyActivity.this, avatarImgView));
		} else {
				avatarImgView.setTag("");
				avatarImgView.setImageResource(R.drawable.icon_user_avatar40b);
		}
		
		// 性别
		if (item.getUser() != null) {
		// A sex value greater than 0 picks icon_sex_1; 0 or less picks icon_sex_0.
		userSexImgView.setImageResource(item.getUser().getSex() > 0 ? R.drawable.icon_sex_1 : R.drawable.icon_sex_0);
		
		userNameView.setText(item.getUser().getUsername());
		// Level text and background colour both come from the user's score, so "Lv." plus the
		// level returned for that score.
		userLevelView.setText("Lv." + AppHelper.getLevelForScore(item.getUser().getScore()));
		userLevelView.setBackgroundResource(AppHelper.getLevelColorRes(item.getUser().getScore()));
		}
		
		// 留言时间
		addTimeView.setText(DateUtils.toMonthDayTime(item.getAddTime()));
		
		// 楼主标识
		isMainForumOwnerFlagView.setVisibility(item.getUserId() == mainForumUserId ? View.VISIBLE : View.GONE);

		// XX楼
		String floorString = item.getFloor() + "";
		floorView.setText(floorString);
		contentView.setText(item.getContent());
		
		// 留言图片初始化
		for (ImageView imgv: contentImages) {
			imgv.setVisibility(View.GONE);
			imgv.setTag("");
		}
		
		if (item.getImages() != null && item.getImages().length > 0){
			// Image i fills slot i and its click listener receives index i; for example a post
			// with three images shows slots 0, 1 and 2 and leaves 3 to 7 hidden.
			for (int i = 0; i < item.getImages().length; i++) {
				String name = item.getImages()[i];
				ImageView imgv = contentImages[i];
				imgv.setVisibility(View.VISIBLE);
				imgv.setTag(name);
				imageLoader.displayImage(name, imgv, picOptions, new ForumReplyImageLoadListener(ForumReplyActivity.this, imgv));
				imgv.setOnClickListener(new ForumReplyImageClickListener(ForumReplyActivity.this, item, i));
			}
		}
		
		// 不显示单条回复提示
		singleReplyView.setVisibility(View.GONE);
		
		// 底部交互按钮
		commentReplyBtnImg.setImageResource(R.drawable.replylight_icon_forum);
		commentDeleteBtnImg.setImageResource(R.drawable.deletelight_icon_forum);
		// 回复文字按钮的颜色
		int color = AppHelper.getThemeColor(8);
		commentReplyBtnTxt.setTextColor(color);
		// 只有留言的“留言人可以删除”，否则进行举报处理
		if (UserSession.getInstance().isUser(item.getUserId())) {
			commentDeleteBtn.setVisibility(View.VISIBLE);
			commentReportBtn.setVisibility(View.GONE);
			commentDeleteBtnTxt.setTextColor(color);
		} else {
			commentDeleteBtn.setVisibility(View.GONE);
			commentReportBtn.setVisibility(View.VISIBLE);
		}

		commentReplyBtn.setOnClickListener(new ForumReplyCreateClickListener(this, item));
		commentReportBtn.setOnClickListener(new ForumReplyReportClickListener(this, item));
		commentDeleteBtn.setOnClickListener(new ForumReplyDeleteClickListener(this, item));

		// The false flag makes the header unselectable; as a ListView header it also takes the
		// first position in the refreshable view, ahead of the adapter's rows.
		listView.addHeaderView(convertView, null, false);
	}
	
	/**
	 * 绑定HTTP连接服务
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ForumServiceConnection();
		// BIND_AUTO_CREATE creates the service if needed; httpService is filled in later,
		// asynchronously, by onServiceConnected.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * 获取留言的回复列表
	 */
	private void requestReplyList() {
		Bundle params = new Bundle();
		// Each key carries the pager field written beside it; the cache receives these values when
		// createPager builds it.
		params.putInt("type", pager.categoryId);
		params.putInt("categoryId", pager.orderType);
		params.putInt("forumMainId", pager.filterType);
		params.putInt("forumReplyToId", pager.viewType);
		// needsRefresh true requests page 0; otherwise the cache's current page is sent.
		params.putInt("curPage", pager.needsRefresh ? 0 : pager.getCurPage());

		if (httpService != null) {
			httpService.startRequest("forum/indexApi", HttpUtils.HttpMethod.POST, params, new ForumIndexCallback());
		} else {
			// Without a service the request is dropped and only a bind is started.
			bindHttpService();
		}
	}
	
	class ForumIndexCallback extends SimpleRequestCallback {
		@Override
		public void onSuccess(String responseInfo) {
			// A null response marks the cache as not loaded, so an empty list shows the network
			// error tip, and the pull-to-refresh spinner is stopped.
			if (responseInfo == null) {
				pager.loaded = false;
				updateEmptyView();
				listView.onRefreshComplete();
			} else {
				try {
					JSONObject json = JsonUtils.parseResponse(ForumReplyActivity.this, responseInfo);
					// Only state 0 with a data object updates the cache and the last-updated
					// label; any other state leaves the cache and loaded flag as they were but
					// still finishes the refresh below.
					if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
						pager.loaded = true;
						pager.updateFromJson(json.getJSONObject("data"));
						adapter.notifyDataSetChanged();
						listView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatUpdateTime(pager.getUpdateTime()));
					}
				} catch (JSONException e) {
					pager.loaded = false;
				} finally {
					updateEmptyView();
					listView.onRefreshComplete();
					// Pull-up loading is enabled only while the cache reports another page;
					// otherwise only pull-down refresh stays active.
					listView.setMode(pager.hasPage() ? Mode.BOTH : Mode.PULL_FROM_START);
				}
			}
		}
	}
	
	private CommentReplyAdapter adapter;
	
	private PullToRefreshListView listView;
	
	/**
	 * replyToItem and pager must already be set, because the title, the header and the adapter
	 * read them.
	 */
	private void initViews() {
		RelativeLayout navRl = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navRl.setBackgroundResource(R.color.theme_forum_color);
		
		ImageButton backImgBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backImgBtn.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
		// XX楼
		titleText.setText(new StringBuilder(String.valueOf(replyToItem.getFloor())).append("楼").toString());
		
		Button postBtn = (Button) findViewById(R.id.nav_title_btn_right);
		postBtn.setVisibility(View.VISIBLE);
		// The right title button starts a refresh through onClick.
		postBtn.setOnClickListener(this);
		
		noDataLayout = (FrameLayout) findViewById(R.id.listview_no_data_framelayout);
		noDataTip = (TextView) findViewById(R.id.listview_no_data_textview_tip);
		
		listView = (PullToRefreshListView) findViewById(R.id.comment_reply_list_pulltorefresh_listview);
		listView.setOnRefreshListener(new ForumReplyRefreshListener(this));
		listView.setOnItemClickListener(new ForumReplyItemClickListener(this));
		listView.setOnLastItemVisibleListener(new ForumReplyLoadMoreListener(this));
		ListView refreshableView = listView.getRefreshableView();
		// 注册长按菜单
		registerForContextMenu(refreshableView);
		
		// 列表头部显示被回复的留言
		bindReplyHeader(refreshableView);
		
		// The adapter receives the cache's item list and the post author's id.
		adapter = new CommentReplyAdapter(this, pager.getItems(), replyToItem.getUserId());
		
		refreshableView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Returning with RESULT_OK for request code 1000 starts a new refresh of the list.
			case 1000:// 刷新列表
				listView.setRefreshing();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks that FastClickUtils reports as too quick are ignored.
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back: {
			finish();
		}
			break;
		case R.id.nav_title_btn_right:
			listView.setRefreshing();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, to
		// install the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题
		setContentView(R.layout.activity_comment_reply);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		
		Bundle bundle = getIntent().getExtras();
		// replyToItem is read by createPager and initViews just below, so the extras must carry
		// "replyToForumItem".
		if (bundle != null) {
			mainForumUserId = bundle.getInt("mainForumUserIdd");
			replyToItem = (ForumPost)bundle.getSerializable("replyToForumItem");
		}
		
		// Avatar options show the default avatar while loading and for an empty uri, cache in
		// memory and on disk, and use RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888.
		avatarOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_user_avatar40b)
        .showImageForEmptyUri(R.drawable.icon_user_avatar40b)
        .delayBeforeLoading(0)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .build();
		
		// Picture options differ from the avatar options by also showing the placeholder when
		// loading fails.
		picOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.default_pic600400)
        .showImageForEmptyUri(R.drawable.default_pic600400)
        .showImageOnFail(R.drawable.default_pic600400)
        .delayBeforeLoading(0)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(true)
        .build();
		
		// Order matters: pager must exist before initViews builds the adapter on its items, and
		// listView must exist before setRefreshing.
		createPager();
		initViews();
		// Binding is left to onResume, which follows onCreate, so needRebind is set here.
		needRebind = true;
		listView.setRefreshing();
	}
	
	private void createPager() {
		// The cache is tied to this post: its thread id and its own id are passed after the fixed
		// values 7 and 0.
		pager = new ForumPageCache(7, 0, replyToItem.getForumMainId(), replyToItem.getId());
	}

	@Override
	protected void onDestroy() {
		// Unbinds only when a connection is still held, so unbindService is not called for a
		// connection that was cleared.
		if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
	}

	@Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(ForumReplyActivity.this, "留言的回复列表");
    }

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(ForumReplyActivity.this, "留言的回复列表");
		// needRebind is true only after onCreate, so the service is bound once per instance and
		// not on every resume.
		if (needRebind) {
			bindHttpService();
		}
		needRebind = false;
	}
}
