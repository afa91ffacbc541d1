/*
 * A form that either creates a shop or edits the current one, chosen by the "isCreate" intent
 * extra. All network calls go through a bound HttpConnectionService; the first onResume binds it,
 * and each request method rebinds when it is still null. A logo goes from the chooser to the
 * camera (7000) or the gallery (7002), then to a crop (7001), is cached and uploaded, and
 * LogoUploadCallback stores its server file name. submitShop checks the fields in a fixed order
 * and builds a parameter Bundle for a confirm dialog. postCreate and postUpdate send it, and their
 * callbacks set RESULT_OK extras and finish.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import app.model.AreaCache;
import app.model.Shop;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ImageUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.RegionPickerPopup;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCreateActivity extends Activity implements OnClickListener
{
	
	/**
	 * Non-null while this activity holds a binding. onDestroy unbinds only when it is non-null,
	 * and onServiceDisconnected clears it.
	 */
	private UploadServiceConnection serviceConnection;
	/**
	 * Null until onServiceConnected runs. postCreate, postUpdate and uploadLogo check it before
	 * sending and call bindUploadService when it is null.
	 */
	private HttpConnectionService connectionService;
	
	/**
	 * Set at the end of onCreate so that the first onResume binds the service. onResume clears it,
	 * so later resumes do not bind again.
	 */
	private boolean needConnect = false;

	public class UploadServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cast requires the service to hand back its LocalBinder, which holds for a
			// service bound inside the same process.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			connectionService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Only the connection reference is cleared here; connectionService keeps its last
			// value.
			serviceConnection = null;
		}
	}
	
	private Button submitButton;
	/**
	 * Target that the camera writes to and the crop writes its output to. onCreate gives it a
	 * default, and takePhoto and the gallery branch replace it with a new MediaStore entry.
	 */
	private Uri photoUri;
	private Uri cropSourceUri;
	/**
	 * Path of the cropped bitmap saved to cache; uploadLogo does nothing while it is null.
	 */
	private String uploadedFilePath;
	private String logoFileName;
	
	private ImageView avatarView; //商铺logo
	
	private EditText shopNameEdit; //店名
	private View shopNameBackground;
	private RegionPickerPopup areaDialog; //商铺区域
	private Shop shopInfo;
	TextView areaText;
	private EditText contactsEdit;
	private EditText businessHoursEdit;
	private EditText addressEdit;
	private ImageView addressTipIcon;
	private EditText briefEdit;
	private EditText descEdit;
	private LinearLayout checkboxLayout;
	private CheckBox entityCheckBox;
	private TextView topTipText;
	
	DisplayImageOptions imageOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private boolean logoUploaded = false;
	/**
	 * An index into AreaCache, not an area id; -1 means no area is chosen yet. submitShop converts
	 * it to an id with getIdAt.
	 */
	int selectedAreaId = -1;
	private boolean isCreate = true;
	private int shopId = 0;
	/**
	 * Zero means no location picked. The checks treat any latitude within 0.01 of zero as unset.
	 */
	private double latitude = 0;
	private double longitude = 0;

	private ProgressDialog progressDialog;
	
	/**
	 * Returns null for a null uri or a FileNotFoundException, and also when BitmapFactory cannot
	 * decode the stream.
	 */
	private Bitmap decodeBitmap(Uri uri)
	{
		Bitmap bitmap = null;

		if (uri != null)
		{
			try
			{
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			}
			catch (FileNotFoundException e)
			{
			}
		}

		return bitmap;
	}

	private void bindUploadService()
	{
		Intent serviceIntent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new UploadServiceConnection();
		// BIND_AUTO_CREATE creates the service if it is not running. connectionService is filled
		// in asynchronously by onServiceConnected, not by the time this returns.
		this.bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
	}
	
	void postCreate(Bundle params)
	{
		// The dialog is not cancelable, so the user waits for CreateShopCallback to dismiss it.
		showProgress(true, "请稍等...");
		
		if (connectionService != null)
		{
			connectionService.startRequest("shop/createApi", HttpUtils.HttpMethod.POST, params, new CreateShopCallback());
		}
		else
		{
			// When the service is not yet bound, the dialog is dropped, the user is asked to retry
			// and binding restarts, so a later tap can go through.
			showProgress(false, null);
			WCApplication.showToast("请重试");
			bindUploadService();
		}
	}
	
	private void showProgress(boolean bShow, String msg)
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (bShow)
		{
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, msg);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows a toast and moves focus to
	 * the field or opens the picker involved; nothing is sent in that case. The limits are: name
	 * 2–15 characters, contacts and business hours 1–60, address and brief 1–30, description at
	 * least 1. A logo upload is required only when creating.
	 */
	private void submitShop()
	{		
		ScreenUtil.hideKeyboard(businessHoursEdit);
		
		String shopName = shopNameEdit.getText().toString().trim();
		String contacts = contactsEdit.getText().toString().trim();
		String businessHours = businessHoursEdit.getText().toString().trim();
		
		String address = addressEdit.getText().toString().trim();
		
		String brief = briefEdit.getText().toString().trim();
		String description = descEdit.getText().toString().trim();
	
		if (shopName.length() < 2)
		{
			WCApplication.showToast(this, "店名至少2个字");
			ScreenUtil.showKeyboard(shopNameEdit);
		}
		else if (shopName.length() > 15)
		{
			WCApplication.showToast(this, "店名最多15个字");
			ScreenUtil.showKeyboard(shopNameEdit);
		}
		else if (isCreate && !logoUploaded)
		{
			WCApplication.showToast(this, "请添加店面形象");
			
			showAvatarChooser();
		}
		else if (selectedAreaId < 0)
		{
			WCApplication.showToast(this, "请选择区域");
			showAreaPicker();
		}
		else if (contacts.length() < 1)
		{
			WCApplication.showToast(this, "请填写联系电话");
			ScreenUtil.showKeyboard(contactsEdit);
		}
		else if (contacts.length() > 60)
		{
			WCApplication.showToast(this, "联系电话最多60位");
			ScreenUtil.showKeyboard(contactsEdit);
		}
		else if (businessHours.length() < 1)
		{
			WCApplication.showToast(this, "请填写营业时间");
			ScreenUtil.showKeyboard(businessHoursEdit);
		}
		else if (businessHours.length() > 60)
		{
			WCApplication.showToast(this, "营业时间最多60位");
			ScreenUtil.showKeyboard(businessHoursEdit);
		}
		else if (address.length() < 1)
		{
			WCApplication.showToast(this, "请填写店面地址");
			ScreenUtil.showKeyboard(addressEdit);
		}
		else if (address.length() > 30)
		{
			WCApplication.showToast(this, "地址最多30个字");
			ScreenUtil.showKeyboard(addressEdit);
		}
		else if (Math.abs(latitude) < 0.01)
		{
			WCApplication.showToast(this, "请点选店面位置");
			openMapPicker();
		}
		else if (brief.length() < 1)
		{
			WCApplication.showToast(this, "请给您的店铺写一句话签名吧");
			ScreenUtil.showKeyboard(briefEdit);
		}
		else if (brief.length() > 30)
		{
			WCApplication.showToast(this, "签名最多30个字");
			ScreenUtil.showKeyboard(briefEdit);
		}
		else if (description.length() < 1)
		{
			WCApplication.showToast(this, "请填写详细描述");
			ScreenUtil.showKeyboard(descEdit);
		}
		else
		{
			Bundle params = new Bundle();
			
			if (isCreate)
			{
				params.putString("name", shopName);
			}
			
			params.putInt("areaId", AreaCache.getInstance().getIdAt(selectedAreaId));
			
			params.putString("contacts", contacts);
			params.putString("businessHours", businessHours);
			params.putString("address", address);
			// Coordinates are sent as integer microdegrees, and the cast truncates toward zero,
			// e.g. 37.1234567 → 37123456. Even ±180 degrees gives ±180,000,000, which fits in an
			// int.
			params.putInt("latitude", (int)(latitude * 1e6));
			params.putInt("longitude", (int)(longitude * 1e6));
			
			params.putString("brief", brief);
			params.putString("description", description);
			
			// The logo key is sent only after an upload in this session, so an edit without a new
			// photo sends no logo.
			if (logoUploaded)
			{
				params.putString("logo", logoFileName);
			}

			// Only creation sends the name, isBoss=1 and the entity flag from the checkbox. The
			// name field is disabled when editing.
			if (isCreate)
			{
				params.putInt("isBoss", 1);
				
				params.putInt("entity", entityCheckBox.isChecked() ? 1 : 0);
				
				new AlertDialog.Builder(this)
					.setTitle("确定要开店吗？")
					.setMessage("创建之后不可删除该店面，并且不可修改店面名字")
					.setPositiveButton("确定", new ShopCreateRetryListener(this, params))
					.setNegativeButton("取消", null)
					.show();
			}
			else
			{
				// Editing identifies the shop by shopId, which onCreate takes from AppHelper's
				// userInfo; it is 0 when that is null.
				params.putInt("shopId", shopId);
							
				new AlertDialog.Builder(this)
					.setTitle("确定要修改吗？")
					.setPositiveButton("确定", new ShopCreateSaveListener(this, params))
					.setNegativeButton("取消", null)
					.show();
			}
		}
	}
	
	final void postUpdate(Bundle params)
	{
		showProgress(true, "请稍等...");

		if (connectionService != null)
		{
			connectionService.startRequest("shop/updateApi", HttpUtils.HttpMethod.POST, params, new UpdateShopCallback());
		}
		else
		{
			showProgress(false, null);
			WCApplication.showToast("请重试");
			bindUploadService();
		}
	}

	/**
	 * state 0 returns RESULT_OK with shouldReloadMyShop=true and finishes. state 1001 shows the
	 * "data" string in a dialog, or a toast when it is null. Any other state shows a retry toast.
	 * A JSONException is ignored after the dialog has already been dismissed.
	 */
	private class CreateShopCallback extends SimpleRequestCallback
	{
		@Override
		public void onSuccess(String response)
		{
			showProgress(false, null);

			JSONObject rootObj = null;
			
			try
			{
				rootObj = JsonUtils.parseResponse(ShopCreateActivity.this, response);
				
				if (rootObj != null
						&& rootObj.getInt("state") == 0)
				{
					WCApplication.showToast(ShopCreateActivity.this, "上传成功" + "\n" + "请等待审核");
					
					//申请成功，刷新 "我的店面"
					Intent data = new Intent();
					data.putExtra("shouldReloadMyShop", true);
					setResult(RESULT_OK, data);					
					
					finish();
				}
				else if (rootObj != null
						&& rootObj.getInt("state") == 1001)
				{
					if (rootObj.isNull("data"))
					{
						WCApplication.showToast("创建失败");
					}
					else
					{
						
						new AlertDialog.Builder(ShopCreateActivity.this)
						.setTitle("温馨提示")
						.setMessage(rootObj.getString("data"))
						.setNegativeButton("确定", null)
						.show();
					}
				}
				else
				{
					WCApplication.showToast("请重试");
				}
			}
			catch (JSONException e)
			{

			}
		}
	}
	
	/**
	 * On state 0 this returns RESULT_OK with shouldReloadMyShop=false and
	 * shouldRefreshShopDetail=true, then finishes; any other state only shows a retry toast.
	 */
	private class UpdateShopCallback extends SimpleRequestCallback
	{
		@Override
		public void onSuccess(String response)
		{
			showProgress(false, null);

			JSONObject rootObj = null;

			try
			{
				rootObj = JsonUtils.parseResponse(ShopCreateActivity.this, response);

				if (rootObj != null
						&& rootObj.getInt("state") == 0)
				{
					WCApplication.showToast(ShopCreateActivity.this, "修改成功");
					
					//修改成功，刷新店面详情
					Intent data = new Intent();
					data.putExtra("shouldReloadMyShop", false);
					data.putExtra("shouldRefreshShopDetail", true);
					setResult(RESULT_OK, data);
					
					finish();
				}
				else
				{
					WCApplication.showToast(ShopCreateActivity.this, "请重试");
				}
			}
			catch (JSONException e)
			{
				
			}
		}
	}

	/**
	 * Must run after onCreate has read isCreate, which decides the title, the top tip, whether the
	 * name can be edited, the entity checkbox and the button text.
	 */
	private void initViews()
	{
		((RelativeLayout) findViewById(R.id.nav_title_rl)).setBackgroundResource(R.color.theme_map_color);

		((ImageButton) findViewById(R.id.nav_title_imagebtn_back)).setOnClickListener(this);

		((TextView) findViewById(R.id.nav_title_title_text)).setText(isCreate ? "手机开店" : "店面修改");

		topTipText = (TextView) findViewById(R.id.shop_create_tv_top_tip);
		topTipText.setText("您最多可以开2个店面");
		topTipText.setVisibility(isCreate ? View.VISIBLE : View.GONE);
		
		avatarView = (ImageView) findViewById(R.id.shop_create_iv_avatar);
		avatarView.setOnClickListener(this);

		shopNameBackground = findViewById(R.id.shop_create_view_shop_name_bg);
		shopNameEdit = (EditText) findViewById(R.id.shop_create_et_shop_name);
		shopNameEdit.setEnabled(isCreate);
		shopNameEdit.setFocusable(isCreate);

		((RelativeLayout) findViewById(R.id.shop_create_rl_shop_area)).setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.shop_create_tv_area);

		contactsEdit = (EditText) findViewById(R.id.shop_create_et_shop_contacts);
		businessHoursEdit = (EditText) findViewById(R.id.shop_create_et_shop_businesshour);
		addressEdit = (EditText) findViewById(R.id.shop_create_et_shop_address);
		addressTipIcon = (ImageView) findViewById(R.id.shop_create_iv_shop_address_tip);
		addressTipIcon.setOnClickListener(this);
		addressTipIcon.setSelected(false);

		briefEdit = (EditText) findViewById(R.id.shop_create_et_shop_brief);
		descEdit = (EditText) findViewById(R.id.shop_create_et_shop_desc);

		checkboxLayout = (LinearLayout) findViewById(R.id.shop_create_linearlayout_checkbox);
		checkboxLayout.setVisibility(isCreate ? View.VISIBLE : View.GONE);

		entityCheckBox = (CheckBox) findViewById(R.id.shop_create_checkbox_hasentity);

		submitButton = (Button) findViewById(R.id.shop_create_btn_do);
		submitButton.setText(isCreate ? "立 即 开 店" : "立 即 修 改");
		submitButton.setOnClickListener(this);

		fillShopData();
	}

	/**
	 * In create mode, or when shopInfo is null, the area label shows the first entry of the area
	 * array, but selectedAreaId stays -1, so submitShop still asks for an area. In edit mode the
	 * fields, the area index and the coordinates are filled from shopInfo, so the area and
	 * location checks already pass.
	 */
	private void fillShopData()
	{
		if (isCreate || shopInfo == null)
		{
			shopNameBackground.setVisibility(View.VISIBLE);
			
			String[] areas = WCApplication.getInstance().getResources().getStringArray(R.array.array_area);
			
			if (areas != null && areas.length > 0)
			{
				areaText.setText(areas[0]);
			}
		}
		else
		{
			shopNameBackground.setVisibility(View.GONE);
			
			shopNameEdit.setText(shopInfo.getName());
			
			imageLoader.displayImage(shopInfo.getLogo(), avatarView, imageOptions, null);
			
			selectedAreaId = AreaCache.getInstance().toIndex(shopInfo.getAreaId());			
			areaText.setText(AreaCache.getInstance().getNameByPosition(shopInfo.getAreaId()));			 
			
			contactsEdit.setText(shopInfo.getContacts());
			businessHoursEdit.setText(shopInfo.getBusinessHours());
			
			addressEdit.setText(shopInfo.getAddress());
			latitude = shopInfo.getLatitude();
			longitude = shopInfo.getLongitude();
			addressTipIcon.setSelected(true);
			
			briefEdit.setText(shopInfo.getBrief());
			descEdit.setText(shopInfo.getDesc());
		}
	}
	
	private void showAreaPicker()
	{
		ScreenUtil.hideKeyboard(businessHoursEdit);
		
		AppHelper.getInstance().pageSize = -1;

		this.areaDialog = new RegionPickerPopup(ShopCreateActivity.this);
		// The popup starts at the selected index, or at 0 when none is chosen (-1).
		this.areaDialog.show(findViewById(R.id.shop_create_scrollview_main), Math.max(selectedAreaId, 0));
		this.areaDialog.setOnDismissListener(new ShopCreateCategoryDismissListener(this));
	}
	
	private void openMapPicker()
	{
		Intent intent = new Intent(this, WCMapSelectLatLongActivity.class);
		intent.putExtra("currentThemeColor", getResources().getColor(R.color.theme_map_color));
		
		// Existing coordinates are passed only when a location is already set; the result comes
		// back under request code 1000.
		if (Math.abs(latitude) > 0.01)
		{
			intent.putExtra("hasInitialData", true);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
		}
		else
		{
			intent.putExtra("hasInitialData", false);
		}
		
		startActivityForResult(intent, 1000);
	}
	
	private void confirmExit()
	{
		new AlertDialog.Builder(this)
			.setTitle("真的要退出吗？")
			.setMessage("您在本页填写的内容将不会被保存哦")
			.setPositiveButton("确定", new ShopCreateCancelListener(this))
			.setNegativeButton("取消", null)
			.show();
	}
	
	private void showAvatarChooser()
	{
		new AlertDialog.Builder(this)
			.setTitle("设置店面形象照片")
			.setItems(new String[] { "拍照", "相册" }, new ShopCreateOptionListener(this))
			.show();
	}
	
	final void takePhoto()
	{
		// 指定调用相机拍照后的照片存储的路径
		Intent intent = new Intent();
		// Inserting an empty MediaStore row gives a content uri for the camera to write the full
		// photo to, instead of returning only a thumbnail.
		ContentValues values = new ContentValues();
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 7000);
	}
	
	/**
	 * Requests a square 640x640 JPEG of cropSourceUri written to photoUri. Because return-data is
	 * false, the image is read from photoUri rather than from the result intent.
	 */
	private void cropPhoto()
	{
		Intent startIntent = new Intent("com.android.camera.action.CROP");
		startIntent.setDataAndType(cropSourceUri, "image/*");
		startIntent.putExtra("crop", "true");
		startIntent.putExtra("aspectX", 1);
		startIntent.putExtra("aspectY", 1);
		startIntent.putExtra("outputX", 640); // 输出图片大小
		startIntent.putExtra("outputY", 640);
		startIntent.putExtra("scale", true);
		startIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startIntent.putExtra("return-data", false);
		startIntent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		startIntent.putExtra("noFaceDetection", true);
		// 调用系统的裁剪
		startActivityForResult(startIntent, 7001);
	}
	
	final void pickPhoto()
	{
		// The result, code 7002, carries the picked image's uri in its data.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		this.startActivityForResult(intent, 7002);
	}
	
	private void uploadLogo()
	{
		// Without a cached file there is nothing to upload. When the service is unbound, this call
		// only starts binding and the file is not sent.
		if (uploadedFilePath != null)
		{
			if (connectionService == null)
			{
				bindUploadService();
			}
			else
			{
				String fileName = AppHelper.buildImageFileName("/p/sl/l_");
				
				progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				
				Bundle params = new Bundle();
				params.putString("file_name", fileName);
				
				Bundle files = new Bundle();
				files.putString("file_from_app", uploadedFilePath);
				
				// The file is sent under the key "file_from_app" along with a generated name built
				// from the "/p/sl/l_" prefix; the server's own file name comes back in
				// LogoUploadCallback.
				connectionService.startRequest("/uploadFile/uploadApi", HttpUtils.HttpMethod.POST, params, files, new LogoUploadCallback());
			}
		}
	}
	
	/**
	 * state 0 stores data.file_name as logoFileName and sets logoUploaded, which satisfies the
	 * logo check in submitShop, then shows the cached file in the avatar. Any other state or a
	 * JSONException shows a retry toast.
	 */
	private class LogoUploadCallback extends SimpleRequestCallback
	{
		@Override
		public void onSuccess(String response)
		{			
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			JSONObject rootObj = null;
			
			try
			{
				rootObj = JsonUtils.parseResponse(ShopCreateActivity.this, response);
				
				if (rootObj != null
						&& rootObj.getInt("state") == 0)
				{
					WCApplication.showToast("上传成功");
					
					logoFileName = rootObj.getJSONObject("data").getString(
							"file_name");
					logoUploaded = true;
					
					// Uri.parse(...).toString() gives back the same string, so decodeFile reads
					// the cache path as saved.
					Bitmap img = BitmapFactory.decodeFile(Uri.parse(uploadedFilePath).toString());
					avatarView.setImageBitmap(img);
				}
				else
				{
					WCApplication.showToast("请重试");
				}
			}
			catch (JSONException e)
			{
				WCApplication.showToast("请重试");
			}
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result other than RESULT_OK, such as a cancelled camera or crop, leaves every field
		// unchanged.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 1000: // 地图选点
				if (data != null)
				{
					// A missing extra reads as 0. A result within 0.01 of zero clears both
					// coordinates and deselects the tip icon, so the state always matches the
					// validity test.
					latitude = data.getDoubleExtra("latitude", 0);
					longitude = data.getDoubleExtra("longitude", 0);
					
					if (Math.abs(latitude) > 0.01)
					{
						addressTipIcon.setSelected(true);
					}
					else
					{
						addressTipIcon.setSelected(false);
						latitude = 0;
						longitude = 0;
					}
				}
				break;
			case 7000: // 拍照
				// The camera wrote to photoUri, so the crop reads that image and writes its output
				// back to the same uri.
				cropSourceUri = photoUri;
				cropPhoto();
				break;
			case 7002: // 相册
				try
				{
					// The crop reads the picked image and writes to a new photoUri, so the picked
					// image stays as it was. Any exception, such as null data, is ignored and no
					// crop starts.
					cropSourceUri = data.getData();
					photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new ContentValues());
					cropPhoto();
				}
				catch (Exception e)
				{
				}
				break;
			case 7001: // 裁剪
				// The crop is read from photoUri because return-data is false. If no bitmap
				// decodes, nothing is cached or uploaded.
				Bitmap bitmap = decodeBitmap(photoUri);
				if (bitmap != null)
				{
					uploadedFilePath = ImageUtils.saveBitmapToCache(this, bitmap);
					
					uploadLogo();
				}
				break;
			}
		}
	}
	
	@Override
    public void onBackPressed() 
    {
		confirmExit();
    }

	@Override
	public void onClick(View v)
	{
		// Taps that FastClickUtils reports as too quick are dropped, so a double tap cannot open
		// two dialogs or submit twice.
		if (FastClickUtils.isFastClick())
		{
			return;
		}
		
		switch (v.getId())
		{
		case R.id.nav_title_imagebtn_back:
			confirmExit();
			break;
		case R.id.shop_create_rl_shop_area:
			showAreaPicker();
			break;
		case R.id.shop_create_iv_shop_address_tip:
			openMapPicker();
			break;
		case R.id.shop_create_btn_do:
			submitShop();
			break;
		case R.id.shop_create_iv_avatar:
			showAvatarChooser();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_shop_create);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		// Default output uri used until takePhoto or a gallery pick replaces it with a MediaStore
		// entry.
		photoUri = Uri.parse("file:///sdcard/imguploadtmp.jpg");

		Intent intent = getIntent();
		
		if (intent != null)
		{
			Bundle params = intent.getExtras();
			if (params != null)
			{
				// Without extras, isCreate stays true, shopInfo stays null and shopId stays 0.
				// With extras, shopInfo is read from AppHelper's userInfo rather than from the
				// intent.
				isCreate = params.getBoolean("isCreate", true);
								
				shopInfo = AppHelper.getInstance().userInfo;
				
				shopId = shopInfo == null ? 0 : shopInfo.getId();
			}
		}
		
		// Used only to show the existing logo when editing; the image is cached in memory and on
		// disk and fades in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
				.delayBeforeLoading(0)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		initViews();
		
		needConnect = true;
	}

	@Override
	protected void onDestroy()
	{
		// Unbinds only while a connection is held, since unbinding a connection that is not bound
		// throws.
		if (serviceConnection != null)
		{
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (needConnect)
		{
			bindUploadService();
		}
		
		needConnect = false;
	}

	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
	}
}
