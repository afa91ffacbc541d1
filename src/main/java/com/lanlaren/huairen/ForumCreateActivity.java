/*
 * Lets the user write a new forum post or a reply, checks the input, uploads attached photos and
 * posts the result through a bound HttpConnectionService. onCreate reads the mode (doType) and
 * context from the intent extras. initViews then shows or hides the category and photo sections to
 * match that mode, and the first onResume binds the service. Each photo picked from the camera or
 * gallery is compressed and uploaded at once, and the server's file name is kept in photos. submit
 * joins those names into its request bundle and hands the bundle to a confirmation dialog's
 * listener. sendCreateRequest posts such a bundle to forum/createApi, and its callback either
 * broadcasts success for new posts or sets RESULT_OK for replies, then finishes.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.ChoosePhotoAdapter;
import app.list.PhotoItem;
import app.model.ForumPost;
import app.model.User2;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.SingleWheelPickerPopup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumCreateActivity extends Activity implements View.OnClickListener {

	
	public final String tag = "ForumCreateActivity";
	/**
	 * Going by submit: 1 sends a title and category, 2 and 3 read originForum, and 3 also reads
	 * replyToUser, so those extras must be present for that mode.
	 */
	private int doType; //1:create 2:reply main 3:reply 
	/**
	 * Index into categories; the server receives it plus 2 as categoryId.
	 */
	int categoryIndex;
	/**
	 * clubId and eventId stay 0 unless the extra is present, and only values above zero are sent
	 * or broadcast.
	 */
	private int clubId;
	private int eventId;
	String[] categories; 
	private ForumPost originForum;
	private User2 replyToUser;
	
	//layout
	TextView categoryText;
	private EditText titleEdit;
	private EditText contentEdit;
	
	//upload photo
	private String picturePath;
	private GridView photoGrid;
	List<PhotoItem> photos;
	private ChoosePhotoAdapter photoAdapter;
	private UploadServiceConnection serviceConnection;
	private HttpConnectionService connectionService;
	Uri photoUri;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate and cleared in onResume, so the service is bound only on the first resume,
	 * not on every return to the screen.
	 */
	private boolean needsBind=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_forum_create);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        
        Intent intent = getIntent();
        if(intent != null){
	        Bundle bundle = intent.getExtras();
	        // Bundle.getInt returns 0 for an absent key, so a missing extra gives category 0 and
	        // doType 0, which falls to the default branches everywhere.
	        categoryIndex = bundle.getInt("initialCategoryIndex");
	        doType = bundle.getInt("doType");
	        originForum = (ForumPost) bundle.getSerializable("originForum");
	        replyToUser = (User2) bundle.getSerializable("replyToUser");
	        clubId = 0;
	        eventId = 0;
	        if(bundle.containsKey("initialClubId")){
	        	clubId = bundle.getInt("initialClubId");
	        }
	        if(bundle.containsKey("initialEventId")){
	        	eventId = bundle.getInt("initialEventId");
	        }
        }
        
        needsBind = true;
        // Order defines the index used by categoryIndex and the picker; it must be filled before
        // initViews, which reads categories[categoryIndex].
        categories = new String[]{"百姓杂谈", "法律咨询", "你问我答", "孕育心经", "青葱校园", "协会联盟", "养生之道", "农村风貌", "招商加盟"};
        
        
        this.initViews();
        
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds only when a connection object is held, and nulls it so a second pass cannot
		// unbind again.
		if(serviceConnection!=null){
			this.unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "话吧发布");
		if(needsBind)
			bindUploadService();
		needsBind = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "话吧发布");
	}

	void sendCreateRequest(Bundle params) {
		// Without a connected service the request is dropped, the user is told to retry, and a
		// bind starts so that a later tap can succeed.
		if(connectionService!=null){
			this.showProgress(true, "请稍等...");
    		 connectionService.startRequest("forum/createApi", HttpMethod.POST, params, new CreateForumCallback());
    	}else{
    		WCApplication.showToast("请重试");
    		bindUploadService();
    	}
		
	}
	
	private void setPickedPath(String filePath) {
		// The compressed copy's path, not the picked one, becomes picturePath and is what
		// startUpload sends.
		String newPath = ImageUtils.compressImage(this, filePath);
		this.picturePath = newPath;
    	this.startUpload();
    	
	}
	
	private class CreateForumCallback extends SimpleRequestCallback{

		@Override
		public void onSuccess(String body) {
			
			showProgress(false, null);
			
			try {
				JSONObject json = JsonUtils.parseResponse(ForumCreateActivity.this, body);
				// state 0 is success; state 1001 shows the server's data text in a dialog, or a
				// toast when data is null; any other state or a JSON error asks the user to retry.
				if(json != null && json.getInt("state") == 0){
					// Only mode 1 broadcasts; every other mode is treated as a reply and returns
					// RESULT_OK to the caller.
					boolean isForumCreated = doType == 1;
					if(isForumCreated){
						WCApplication.showToast("发表成功");
						Intent intent = new Intent();
			            intent.putExtra("IsCreateForumSuccess", isForumCreated);
			            if(clubId > 0){
			            	intent.putExtra("clubId", clubId);
			            } 
			            if(eventId > 0){
			            	intent.putExtra("eventId", eventId);
			            }
			            intent.setAction("kBroadcast_CreateForumSuccess");
			            sendBroadcast(intent);
					}else{
						//reply
						WCApplication.showToast("回复成功");
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
					}
					
					// Reached in both success branches, so the screen closes only after a state-0
					// reply.
					finish();
				}else if(json != null && json.getInt("state") == 1001){
					if(json.isNull("data")){
						WCApplication.showToast("发表失败");
					}else{
						new AlertDialog.Builder(ForumCreateActivity.this)
						.setTitle("温馨提示")
						.setMessage(json.getString("data"))
						.setNegativeButton("确定", null)
						.show();
					}
					
				}else{
					WCApplication.showToast("请重试");
				}
				 
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			} 
			
			
		}
		
	}
	
	/** create progress dialog by type text */
	private void showProgress(boolean show, String progressMessage){
		// Any open dialog is dismissed first, so at most one exists; calling with show false just
		// closes it.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
        if (show) {
        	progressDialog = DialogUtils.createProgressDialogWithMessage(this, progressMessage);
        	progressDialog.setCancelable(false);
        	progressDialog.show();
        }
    }
	
	
	
	private void bindUploadService(){
		// Binding is asynchronous: connectionService stays null until onServiceConnected runs.
		Intent intent2 = new Intent(this,HttpConnectionService.class);
		serviceConnection = new UploadServiceConnection();
        this.bindService(intent2, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void submit(){
		
		ScreenUtil.hideKeyboard(contentEdit);
		
		Bundle info = new Bundle();
		
		//title
		if(doType == 1){
			String title = titleEdit.getText().toString().trim(); 
			if(title.length() < 1){
				WCApplication.showToast(this, "请填写标题");
				ScreenUtil.showKeyboard(titleEdit);
				return;
			}else if(title.length() > 30){
				WCApplication.showToast(this, "标题最多30个字");
				ScreenUtil.showKeyboard(titleEdit);
				return;
			}
			
			info.putString("title", title);
		}
		
		//content
		String content = contentEdit.getText().toString().trim(); 
		// Content is required in every mode and must be 1 to 3000 characters after trim.
		if(content.length() < 1){
			WCApplication.showToast(this, "请填写内容");
			ScreenUtil.showKeyboard(contentEdit);
			return;
		}else if(content.length() > 3000){
			WCApplication.showToast(this, "内容太长了吧");
			ScreenUtil.showKeyboard(contentEdit);
			return;
		}
		
		info.putString("content", content);
		info.putInt("type", doType);
		
		switch (doType) {
		case 1: //create
			// Example: the first category, index 0, is sent as categoryId 2.
			info.putInt("categoryId", categoryIndex+2);
			// A new post has no parent, so both thread ids are 0.
			info.putInt("forumMainId", 0);
			info.putInt("forumReplyToId", 0);
			if(this.clubId > 0){
				info.putInt("cid", this.clubId);
			}
			if(this.eventId > 0){
				info.putInt("eid", this.eventId);
			}
			break;
		case 2: //reply main
			info.putInt("categoryId", originForum.getCategoryId());
			info.putInt("forumMainId", originForum.getId());
			info.putInt("forumReplyToId", 0);
			break;
		case 3: //reply another
			info.putInt("categoryId", originForum.getCategoryId());
			// Replying to a reply: the thread id comes from originForum's forumMainId and the
			// reply target is originForum itself.
			info.putInt("forumMainId", originForum.getForumMainId());
			info.putInt("forumReplyToId", originForum.getId());
			info.putInt("reply_to_userid", replyToUser.getId());
			break;
		default:
			break;
		}
		
		//check photo
		String imageStr = buildImagesParam();
		if(imageStr!=null && imageStr.length() > 0)
			info.putString("images", imageStr);
		
		
        AlertDialog.Builder builder = new Builder(ForumCreateActivity.this);
        builder.setTitle("确定要发表吗？");
        // Nothing is sent here; the bundle goes to the listener for the confirm button, and cancel
        // only closes the dialog.
        builder.setPositiveButton("确定", new ForumCreateRestoreListener(this, info));
        builder.setNegativeButton("取消", null);
        builder.show();
        
		
		
	}
	
	
	private void initViews() {
		
		
		RelativeLayout centerView = (RelativeLayout) findViewById(R.id.nav_title_rl);
		centerView.setBackgroundResource(R.color.theme_forum_color);
		ImageButton backButton = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
		backButton.setOnClickListener(this);
		TextView titleText = (TextView)findViewById(R.id.nav_title_title_text);
		
		boolean needCategory = false;
		boolean needImages = false;
		// Mode 1 shows the category and photo sections, mode 2 only photos, mode 3 and others
		// neither.
		switch (doType) {
		case 1: 
			titleText.setText("发表话题");
			needCategory = true;
			needImages = true;
			break;
		case 2: 
			titleText.setText("回复楼主");
			needImages = true;
			break;
		case 3: titleText.setText("回复话题");break;
		
		default: 
			titleText.setText("");
			break;
		}
		
		LinearLayout photoModelLayout = (LinearLayout)findViewById(R.id.forum_create_choosephoto_module_linearlayout);
		LinearLayout categoryLayout = (LinearLayout)findViewById(R.id.forum_create_category_linearlayout);
		categoryText = (TextView)findViewById(R.id.forum_create_category_textview);
		titleEdit = (EditText)findViewById(R.id.forum_create_et_title);
		contentEdit = (EditText)findViewById(R.id.forum_create_et_content);
		
		if(needCategory){
			categoryLayout.setVisibility(View.VISIBLE);
			categoryLayout.setOnClickListener(this);
		}else{
			categoryLayout.setVisibility(View.GONE);
		}
		
		if(needImages){
			photoModelLayout.setVisibility(View.VISIBLE);
			RelativeLayout pickButton = (RelativeLayout) findViewById(R.id.forum_create_choosephoto_module_relativelayout_pick);
			pickButton.setOnClickListener(this);
			
			photoGrid = (GridView)findViewById(R.id.forum_create_choosephoto_module_gridview);
			// photos exists only when the photo section is shown; it stays null otherwise, which
			// buildImagesParam checks for.
			photos = new ArrayList<PhotoItem>();
			photoAdapter = new ChoosePhotoAdapter(this, photos);
			photoGrid.setAdapter(photoAdapter);
			// Tapping a grid item goes to a listener that receives the activity.
			photoGrid.setOnItemClickListener(new ForumCreateDeletePhotoItemListener(this));
		}else{
			photoModelLayout.setVisibility(View.GONE);
		}
		
		
		Button doButton = (Button) findViewById(R.id.forum_create_btn_do);
		doButton.setOnClickListener(this);
		//custom view
		
		switch (doType) {
		case 1: 
			// The index from the extras must be within the nine categories, or this lookup throws.
			categoryText.setText(categories[categoryIndex]);
			doButton.setText("立 即 发 表");
			break;
		case 2: 
			doButton.setText("立 即 回 复");
			// In reply modes the title field is disabled and prefilled for display; submit does
			// not send it.
			titleEdit.setEnabled(false);
			titleEdit.setText("回复楼主: "+originForum.getTitle());
			break;
		case 3: 
			doButton.setText("立 即 回 复");
			titleEdit.setEnabled(false);
			titleEdit.setText("回复 " + replyToUser.getUsername()+":");
			break;
		default: 
			break;
		}
		
	}
	
	private void confirmRefresh(){
		
        AlertDialog.Builder builder = new Builder(ForumCreateActivity.this);
        builder.setTitle("真的要退出吗？");
        builder.setMessage("您在本页填写的内容将不会被保存哦");
        builder.setPositiveButton("确定", new ForumCreateCancelListener(this));
        builder.setNegativeButton("取消", null);
        builder.show();
	}
	
	private SingleWheelPickerPopup popup;
	
	private void showCategoryPicker() {
		
		ScreenUtil.hideKeyboard(contentEdit);
		
		AppHelper.getInstance().pageSize = -1;
		
		
		popup = new SingleWheelPickerPopup(this, "选择板块", categories);
		
		// The popup is anchored to the main scroll view; its dismiss listener receives the
		// activity.
		popup.show(findViewById(R.id.forum_create_scrollview_main), 0);
		popup.setOnDismissListener(new ForumCreateDismissListener(this));
        
		
	}
	
	public class UploadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            // bound to HttpConnectionService, keep its instance
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            // From here on connectionService is non-null, which sendCreateRequest and startUpload
            // need.
            connectionService = binder.getService();
            
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        	// Only serviceConnection is cleared, so onDestroy skips unbinding; connectionService
        	// keeps its last reference.
        	serviceConnection = null;
        }
        
    }
	
	private void startUpload() {
		if(picturePath != null){
			if(connectionService != null){
				// A name is built locally with the given prefix, but the name stored afterward is
				// the one the server returns.
				String fileName = AppHelper.buildImageFileName("/p/f/f_"); 
				
				// Created directly rather than through showProgress; UploadFileCallback dismisses
				// it.
				progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				
				Bundle reqParam = new Bundle();
				reqParam.putString("file_name", fileName);
				
				Bundle reqBundle = new Bundle();
				// The first bundle carries form fields, while this one maps file_from_app to the
				// local file to send.
				reqBundle.putString("file_from_app", picturePath);
				
				connectionService.startRequest("/uploadFile/uploadApi", HttpMethod.POST, reqParam, reqBundle, new UploadFileCallback());
			}else{
				// Without a service the upload is not queued; after binding the user must pick the
				// photo again.
				bindUploadService();
			}
		}
	}
	
	private class UploadFileCallback extends SimpleRequestCallback{

		@Override
		public void onSuccess(String body) {
			
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			try {
				JSONObject json = JsonUtils.parseResponse(ForumCreateActivity.this, body);
				if(json != null && json.getInt("state") == 0){
					WCApplication.showToast("上传成功");
					// The response's data object gives the server file name and full path, which
					// PhotoItem stores with the local path.
					String fileFullPath = json.getJSONObject("data").getString("fileFullPath");
					String fileName = json.getJSONObject("data").getString("file_name");
					// picturePath still holds the latest compressed path, which pairs the result
					// with the file just sent.
					PhotoItem pi = new PhotoItem(picturePath, fileName, fileFullPath);
					photos.add(pi);
					refreshPhotoGrid();
				}else{
					WCApplication.showToast("请重试");
				}
				 
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
			
			
		}
	}
	
	final void refreshPhotoGrid(){
		// The grid is made 90dp wide per photo, e.g. three photos give 270dp in pixels, so items
		// lie in one horizontal row.
		int w= ScreenUtil.dpToPx(90.0F)*photos.size();
        LayoutParams params = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
        photoGrid.setLayoutParams(params);// 设置GirdView布局参数,横向布局的关键
        // Scrolls to the end so the newest upload is visible.
        photoGrid.smoothScrollToPosition(photos.size()); //滑动到后面
		
		photoAdapter.notifyDataSetChanged();
	}
	
	private String buildImagesParam(){
		if(photos!=null && photos.size() > 0){
			StringBuffer buffer = new StringBuffer();
			boolean isFirst = true;
			// Names are joined with ";" and no trailing separator, e.g. a, b, c become "a;b;c".
			for (PhotoItem photoItem : photos) {
				if(!isFirst)
					buffer.append(";");
				isFirst = false;
				buffer.append(photoItem.getFileName());
			}
			return buffer.toString();
		}
		return "";
	}

	public void showPhotoChooser() {

		// The cap counts only photos already uploaded, up to 8.
		if (photos.size() >= 8) {
			new AlertDialog.Builder(this).setTitle("亲~最多8张哦")
					.setNegativeButton("确定", null).show();
			return;
		}

		// Items are camera at index 0 and album at index 1; the chosen source is handled by the
		// listener.
		new AlertDialog.Builder(this)
			.setTitle("添加照片")
			.setItems(new String[] { "拍照", "相册" }, new ForumCreatePhotoSourceListener(this))
			.show();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Cancelled or failed picks are ignored.
    	if(resultCode == Activity.RESULT_OK){
    		switch (requestCode) {
    		// Request code 0 is the camera path: the path is read from column 1 of the first row
    		// at photoUri, and any failure is only logged.
    		case 0:
    			try {
    				ContentResolver resolver = getContentResolver(); 
    				Cursor cursor = resolver.query(photoUri, null, null, null, null); 
    				cursor.moveToFirst(); 
    				String imgPath = cursor.getString(1);
    				cursor.close();
    				setPickedPath(imgPath);
    			} catch (Exception e) {
    				Logger.error(tag, e.toString());
    			}
    			break;
    		// Request code 2 is the gallery: the file path is read from the MediaStore DATA column
    		// for the returned uri.
    		case 2: //gallary
    			try {
    				Uri uri = data.getData(); 
    				String[] proj = { MediaStore.Images.Media.DATA }; 
    				CursorLoader cursorLoad = new CursorLoader(this,uri, proj, null, null, null);
        	    	// Calling loadInBackground directly runs the query at once on the current
        	    	// thread.
        	    	Cursor actualimagecursor = cursorLoad.loadInBackground();
           			actualimagecursor.moveToFirst();
           			String imgPath = actualimagecursor.getString(actualimagecursor.getColumnIndex(proj[0])); 
    				setPickedPath(imgPath);
    	        
    			} catch (Exception e) {
    				Logger.error(tag, e.toString());
    			}
    			break;

    		default:
    			break;
    		}
    	}
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the exit confirmation instead of closing immediately.
		this.confirmRefresh();
		
	}

	@Override
	public void onClick(View v) {
		
		// Taps that FastClickUtils reports as too quick are ignored, so one tap cannot open two
		// dialogs or send twice.
		if(FastClickUtils.isFastClick()){return;}
		
		
		switch (v.getId()) {
		case R.id.forum_create_choosephoto_module_relativelayout_pick:this.showPhotoChooser();break;
		case R.id.forum_create_category_linearlayout: showCategoryPicker();break;
		case R.id.forum_create_btn_do:submit();break;
		case R.id.nav_title_imagebtn_back:this.confirmRefresh();break;
		default: 
			break;
		}
	}
}
