/*
 * Shows a shop or item photo album in a drag grid, lets the user add photos, and returns the final
 * URL list to the caller. Initial URLs come from the intent extras. Each one gets an ImageView in
 * photoGrid and an entry in photoUrls at the same position. A new photo is compressed, uploaded
 * through the bound HttpConnectionService, then registered with an add-photo request whose reply
 * supplies the URL to display. Leaving edit mode sends the joined list to an update request if it
 * differs from the snapshot taken on entering edit mode; with no id it only marks the list as
 * changed for finish to return.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.GDragViewGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ImageUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WCShopManageAlbumActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Selects the shop endpoints and the "shopId" parameter key; when false, itemKind 3 picks the
	 * promotion title and upload path, and any other kind the goods ones.
	 */
	private boolean isShop;
	private int itemKind;
	/**
	 * Sent as shopId or itemId; a value of zero or below counts as no id (see hasNoId), so edits
	 * are only returned to the caller, never saved here.
	 */
	private int shopOrItemId;
	
	private String[] initialImageUrls;
	
	private ImageButton backButton;
	private Button rightButton;
	
	GDragViewGroup photoGrid;
	private ImageView addButton;
	private ProgressDialog progressDialog;
	private TextView tipText;
	
	/**
	 * Null until onServiceConnected runs, so every request path checks it and binds again instead
	 * of sending.
	 */
	private HttpConnectionService connectionService;
	private AlbumServiceConnection serviceConnection;
	
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Kept parallel to photoGrid's children: URL i belongs to child i, because addPhotoView
	 * inserts each view at index photoUrls.size(), ahead of the add button.
	 */
	ArrayList<String> photoUrls = new ArrayList<String>();
	/**
	 * Joined URL list captured when edit mode starts; savePhotos compares against it, ignoring
	 * case, to skip unchanged saves.
	 */
	private String originalPhotos;
	/**
	 * When true, finish returns the joined URL list as the "photos" extra with RESULT_OK.
	 */
	private boolean photosChanged = false;
	boolean editMode = false;
	
	/** 调用系统相机所拍照片所存储的路径 */
    Uri photoUri;

    /** 待上传的本地照片路径 */
	private String localPhotoPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_manage_album);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);
		editMode = false;
		// Failed or empty URLs show the default picture; RGB_565 uses two bytes per pixel instead
		// of four for ARGB_8888.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_pic100b)
				.showImageForEmptyUri(R.drawable.default_pic100b)
        		.cacheOnDisc(false)
        		.cacheOnDisk(true)
        		.considerExifParams(true)
        		.imageScaleType(ImageScaleType.EXACTLY)
        		.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Without extras isShop stays false and shopOrItemId stays 0, so hasNoId is true.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			isShop = bundle.getBoolean("ShopAlbumManage_IsShop");
			itemKind =  bundle.getInt("ShopAlbumManage_ItemKind");
			shopOrItemId = bundle.getInt("ShopAlbumManage_ShopOrItemId");
			initialImageUrls = bundle.getStringArray("ShopAlbumManage_Images");
		} 
		// Must run before addPhotoView, which needs photoGrid set.
		initViews();
		if (null != initialImageUrls) {
			for (String url : initialImageUrls) {
				addPhotoView(url);
			}
		}
		// With editMode false this appends the add button after the photos when there are fewer
		// than 12.
		updateEditMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHelper.trackPageStart(this, "编辑相册");
		// The binding made here is released in onStop.
		bindConnectionService();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppHelper.trackPageEnd(this, "编辑相册");
	}

	@Override
	protected void onStop() {
		if (null != serviceConnection) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onStop();
	}
	
	@Override
	public void finish() {
		photoGrid.removeAllViews();
		// Without a change no result is set, so the caller receives the default RESULT_CANCELED.
		if (photosChanged) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("photos", joinPhotoUrls());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Cursor cursor;
			switch (requestCode) {
				// Takes column index 1 of the first row at photoUri as the file path to upload.
				case 0:
					cursor = getContentResolver().query(photoUri, null, null, null, null);
	                cursor.moveToFirst();
	                String photoPath = cursor.getString(1);
	                cursor.close();
	                uploadPhoto(photoPath);
					break;
				// Resolves the picked content URI to a file path through the DATA column; any
				// failure is swallowed, so nothing is uploaded.
				case 2:
					try {
		                Uri result = data.getData();
		                
		                String[] proj = { MediaStore.Images.Media.DATA };
		                
		                // 好像是android多媒体数据库的封装接口，具体的看Android文档
						CursorLoader loader = new CursorLoader(this, result, proj, null, null, null);
		                cursor = loader.loadInBackground();
		                // 将光标移至开头 ，这个很重要，不小心很容易引起越界
		                cursor.moveToFirst();
		                // 最后根据索引值获取图片路径
		                String path = cursor.getString(cursor.getColumnIndex(proj[0]));
		                uploadPhoto(path);
					} catch (Exception e) {
					}
					break;
				default:
					break;
			}
		}
	}
	
    @Override
    public void onBackPressed(){
        this.finish();
    }
    
    @Override
    public void onClick(View v) {
    	// Taps arriving too soon after the previous one are ignored.
    	if (FastClickUtils.isFastClick()) {
			return;
		}
        switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			editMode = !editMode;
			updateEditMode();
			// Toggling off edit mode is the moment changes are saved.
			if (!editMode) {
				// With no id there is no record to update, so the list is only flagged for return
				// through finish.
				if (hasNoId()) {
					photosChanged = true;
				} else {
					savePhotos();
				}
			}
			break;
		default:
			break;
		}
    }
    
    public void showAddPhotoDialog() {
    	// Twelve is the album limit, also enforced by addPhotoView and updateEditMode.
    	if (photoUrls.size() >= 12) {
    		new AlertDialog.Builder(this)
			.setTitle("最多12张照片").setNegativeButton("确定", null).show();   		
    	} else {
    		new AlertDialog.Builder(this)
    		.setTitle("添加照片")
    		.setItems(new String[] {
					"拍照", "相册" 
    		}, new AlbumSourceDialogListener(this)).show();    	
    	}
    }

	private void initViews() {
    	RelativeLayout containerRL = (RelativeLayout) 
    			findViewById(R.id.nav_title_rl);
    	containerRL.setBackgroundResource(R.color.theme_map_color);
    	backButton = (ImageButton) 
    			findViewById(R.id.nav_title_imagebtn_back);
		backButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.nav_title_btn_right);
        rightButton.setText("编辑");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        TextView titleText = (TextView) 
        		findViewById(R.id.nav_title_title_text);
		titleText.setText(isShop ? "管理店面相册" : 
			(itemKind == 3 ? "管理促销活动相册" : "管理商品相册"));
		
		tipText = (TextView) findViewById(R.id.shop_manage_album_tv_top);
		
		photoGrid = (GDragViewGroup) 
				findViewById(R.id.shop_manage_album_gdrag_viewgroup);
		photoGrid.setOnRearrangeListener(new ShopAlbumDragListener(this));
		photoGrid.setOnItemClickListener(new AlbumItemClickListener(this));
	}
	
	/**
	 * Only stores the service; a disconnect clears serviceConnection so onStop does not unbind it.
	 */
	public class AlbumServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {		
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service; 
			connectionService = binder.getService();
		}
	
		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
	}
	
	/**
	 * Each call creates a new connection object and replaces the field.
	 */
	private void bindConnectionService() { 
		Intent serviceIntent = new Intent(WCShopManageAlbumActivity.this,
				HttpConnectionService.class);  
		serviceConnection = new AlbumServiceConnection();  
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);  
	}
	
    private void showProgress(boolean show, String msg) {
    	showProgressDialog(show, msg, false);
	}
	
	/**
	 * Any open dialog is dismissed first, so at most one is held in progressDialog.
	 */
	private void showProgressDialog(boolean show, String msg, boolean cancelable) {
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (show) {
			progressDialog = DialogUtils
					.createProgressDialogWithMessage(
							WCShopManageAlbumActivity.this, msg);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(new AlbumCancelListener(this));
			progressDialog.show();
		}
	}
	
	/**
	 * The reply's "data" is a semicolon-separated list of the album's photos, and its last entry
	 * is taken as the new one: "a.jpg;b.jpg;c.jpg" adds "c.jpg".
	 */
	private class AddPhotoCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String result) {
			showProgress(false, null);
	    	try {
	    		JSONObject object = JsonUtils.parseResponse(WCShopManageAlbumActivity.this, result);    		
	    		if (object != null && object.getInt("state") == 0) {
	    			photosChanged = true;
	    			String photosStr = object.getString("data");
	    			String[] urls = photosStr.split(";");
	    			String newUrl = urls[urls.length - 1];
	    			addPhotoView(newUrl);
	    		} else {
	    			WCApplication.showToast(
	    					WCShopManageAlbumActivity.this,
	    					"请重试");
	    		}
	    	} catch (JSONException e) {
	    	}
		}
	}
	
	/**
	 * On state 0 only sets photosChanged and shows a toast; the grid already reflects the saved
	 * order.
	 */
	private class UpdatePhotoCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String result) {
			showProgress(false, null);
	    	try {
	    		JSONObject object = JsonUtils.parseResponse(WCShopManageAlbumActivity.this, result);
	    		if (object != null && object.getInt("state") == 0) {
	    			photosChanged = true;
	    			WCApplication.showToast(
	    					WCShopManageAlbumActivity.this, "更新成功");
	    		} else {
	    			WCApplication.showToast(
	    					WCShopManageAlbumActivity.this, "请重试");
	    		}
	    	} catch (JSONException e) {
	    	}
		}
	}
	
	private void uploadPhoto(String photoPath) {
        // The compressed file's path is kept in localPhotoPath for uploadLocalPhoto.
        localPhotoPath = ImageUtils.compressImage(this, photoPath);
        uploadLocalPhoto();
	}
	
	private void uploadLocalPhoto() {
		if (null != localPhotoPath) {
        	// If the service is not bound yet, this call only binds; nothing is sent.
        	if (null == connectionService) {
        		bindConnectionService();
        	} else {
        		String filePath = AppHelper.buildImageFileName(
        				isShop ? "/p/sp/p_" : (itemKind == 3 ? "/p/is/s_" : "/p/ip/p_"));
		        // Created directly rather than through showProgress, so this dialog has no cancel
		        // listener.
		        progressDialog = DialogUtils
		        		.createProgressDialogWithMessage(WCShopManageAlbumActivity.this, "请稍等..."); 
		        progressDialog.setCancelable(false);     
		        progressDialog.show();
		        
		        Bundle params = new Bundle();
		        params.putString("file_name", filePath);
		        Bundle files = new Bundle();
		        files.putString("file_from_app", localPhotoPath);
		        // First of two requests: the upload returns a file_name that UploadFileCallback
		        // then registers with the shop or item.
		        connectionService.startRequest("/uploadFile/uploadApi",
						HttpUtils.HttpMethod.POST, 
						params, files, new UploadFileCallback());
        	}
		}
	}
	
	private class UploadFileCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String result) {
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			try {
		  		JSONObject object = JsonUtils.parseResponse(WCShopManageAlbumActivity.this, result);    		
	    		if (object != null && object.getInt("state") == 0) {
	    			WCApplication.showToast("上传成功");
	                JSONObject json = object.getJSONObject("data");
	                String fileName = json.getString("file_name");
	                Bundle params = new Bundle();
	                // Same parameter key as savePhotos, chosen by isShop.
	                params.putInt(isShop ? "shopId" : "itemId", shopOrItemId);
	                params.putString("url", fileName);
	                
        			// An unbound service here means the uploaded file is not registered in this
        			// call.
        			if (null == connectionService) { 
        				bindConnectionService(); 
        			} else { 
	                	connectionService.startRequest(
	                			isShop ? "shop/addAPhotoApi" : "item/addAPhotoApi", 
	                			HttpUtils.HttpMethod.POST, params, new AddPhotoCallback());
        			}
	    		} else {
	    			WCApplication.showToast("请重试");
	    		}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}
    
    /**
     * Appends one photo to both the grid and photoUrls, keeping their indexes aligned, and removes
     * the add button once the count reaches 12.
     */
    private void addPhotoView(String photoUrl) {
    	ImageView photoView = new ImageView(this); 
    	photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    	imageLoader.displayImage(photoUrl, photoView,
  			      displayOptions, new AlbumImageLoadingListener(this));
    	// With 3 photos and the add button present, the view goes to index 3, just before the
    	// button.
    	photoGrid.addView(photoView, photoUrls.size());
    	photoUrls.add(photoUrl);
    	if (photoUrls.size() >= 12) {
    		hideAddButton();
    	}
    }
    
    /**
     * Sends the whole ordered URL list only if it differs from originalPhotos; when unbound it
     * only starts a bind.
     */
    private void savePhotos() {
    	String urls = joinPhotoUrls();
    	if (!urls.equalsIgnoreCase(originalPhotos)) {
    		Bundle params = new Bundle();
    		params.putString("urls", urls);
    		params.putInt(isShop ? "shopId" : "itemId", shopOrItemId);
    		showProgress(true, "请稍等...");
    		if (null != connectionService) {
    			connectionService.startRequest(
        				isShop ? "shop/updatePhotoApi" : "item/updatePhotoApi", 
        				HttpUtils.HttpMethod.POST, params,
        				new UpdatePhotoCallback());
    		} else {
    			bindConnectionService();
    		}
    	}
    }
    
	/**
	 * Builds ";a;b" and strips the leading separator to give "a;b"; an empty list yields "".
	 */
	private String joinPhotoUrls() {
    	String photos = "";
    	if (null != photoUrls && photoUrls.size() > 0) {
	    	for (String url : photoUrls) {
	    		photos += ";" + url;
	    	}
	    	photos = photos.substring(1);
    	}
    	return photos;
    }
    
    /**
     * Entering edit mode hides the back and add buttons and snapshots the list; leaving restores
     * them, with the add button only below 12 photos.
     */
    private void updateEditMode() {
    	if (editMode) {
			backButton.setVisibility(View.GONE);
			rightButton.setText("完成");
			tipText.setText("点击图片可删除，长按图片可拖动排序");
			photoGrid.setEditMode(true);
			if (photoUrls.size() < 12) {
				hideAddButton();
			}
			originalPhotos = joinPhotoUrls();
		} else {
			backButton.setVisibility(View.VISIBLE);
			rightButton.setText("编辑");
			tipText.setText("点击右上角按钮‘编辑’");
			photoGrid.setEditMode(false);
			if (photoUrls.size() < 12) {
				showAddButton();
			}       		    				
		}
    }
    
    private boolean hasNoId() {
    	return shopOrItemId <= 0;
    }
    
    /**
     * The button is created once; the parent check keeps it from being added to the grid twice.
     */
    private void showAddButton() {
    	if (null == addButton) {
    		addButton = new ImageView(this);
    		addButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
    		addButton.setImageResource(R.drawable.pic_shop_manage_album_add_image);
    	}
    	if (null == addButton.getParent()) {
    		photoGrid.addView(addButton);
    	}   	
    }
    
    private void hideAddButton() {
    	if (null != addButton && null != addButton.getParent()) {
    		photoGrid.removeView(addButton);
    	}
    }    
}
