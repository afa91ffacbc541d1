/*
 * Runs a screen where a shop's two license photos and a message are submitted for verification, or
 * where already approved photos are viewed. In onCreate, the extras pick the mode: with "hasPass"
 * true, the given license URLs are shown. Otherwise ShopInfoTask posts shopId and type and
 * reshapes the views from the reply. Tapping an image view takes a camera photo, and its path runs
 * through onActivityResult, onImagePicked and uploadPhoto; the returned server file name lands in
 * license1Path or license2Path, chosen by the shared useLicense1 flag. submit sends both names and
 * the message through the bound HttpConnectionService, and finish hands URLs back only when
 * approval was first seen during this visit.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.ScreenUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopIdentifyActivity extends Activity implements View.OnClickListener {

	private final String TAG = "ShopIdentifyActivity";
	private Button rightButton;
	private TextView titleView;

	private EditText contentEdit;
	private ImageView license1View;
	private ImageView license2View;

	private TextView tip1View;
	private TextView tip2View;
	private TextView photo1TipView;

	private TextView photo2TipView;
	private HttpConnectionService httpService;
	private ShopServiceConnection serviceConnection;
	private String imagePath;
	private Uri photoUri;
	private ShopInfoTask shopInfoTask;
	private ProgressDialog progressDialog;
	private int shopType;
	private int shopId;
	private String license1Path;
	private String license2Path;
	/**
	 * Chooses which slot a photo fills. onClick sets it before takePhoto, uploadPhoto reads it for
	 * the file-name prefix, and UploadCallback reads it to choose the path field and the view to
	 * update.
	 */
	private boolean useLicense1 = true;

	/**
	 * Records whether approval came in with the extras; finish compares it with passed, so a
	 * result is only returned when approval first appeared on this screen.
	 */
	private boolean passedAtStart = false;
	private boolean passed = false;
	/**
	 * Remote URLs of the two photos, used for display, preview and the finish result; the server
	 * file names sent on submit are kept separately in license1Path and license2Path.
	 */
	private String license1Url;
	private String license2Url;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions imageOptions;

	/**
	 * Handles the reply to one photo upload. On state 0 it stores data.file_name in the slot
	 * chosen by useLicense1 and shows the local upload file in that view; any other state or a
	 * JSON error only shows a retry toast.
	 */
	private class UploadCallback extends SimpleRequestCallback {

		@Override
		public void onSuccess(String result) {

			// Closes the dialog opened by uploadPhoto before parsing, so it closes on every
			// outcome of a successful request.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			try {
				JSONObject responseJson = JsonUtils.parseResponse(
						ShopIdentifyActivity.this, result);
				if (responseJson != null && responseJson.getInt("state") == 0) {
					WCApplication.showToast("上传成功");

					JSONObject dataJson = responseJson.getJSONObject("data");
					String fileName = dataJson.getString("file_name");

					if (useLicense1) {
						license1Path = fileName;
						license1View.setImageURI(Uri.parse(imagePath));
					} else {
						license2Path = fileName;
						license2View.setImageURI(Uri.parse(imagePath));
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
	 * httpService stays null until onServiceConnected runs later, so callers that find it null
	 * only start binding here and do not send their request; onDestroy unbinds through
	 * serviceConnection.
	 */
	private void bindHttpService() {
		Intent httpIntent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new ShopServiceConnection();
		bindService(httpIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	public class ShopServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the service's LocalBinder, which hands back the service object so
			// requests can be started on it directly.
			HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
			httpService = binder.getService();

			Logger.write(TAG, "on Service onServiceConnected ");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.write(TAG, "on Service Disconnected ");
			// Clearing the connection makes onDestroy skip unbindService; httpService itself is
			// left as it was.
			ShopIdentifyActivity.this.serviceConnection = null;
		}
	}

	/**
	 * Fetches the shop's verification state off the main thread. onPreExecute also starts binding
	 * the HTTP service, so it is usually ready by the time a photo is uploaded, and shows a
	 * loading dialog.
	 */
	class ShopInfoTask extends AsyncTask<Void, Void, String> {
		final ShopIdentifyActivity activity = ShopIdentifyActivity.this;

		@Override
		protected void onPreExecute() {
			bindHttpService();
			progressDialog = DialogUtils
					.createProgressDialogWithMessage(ShopIdentifyActivity.this,
							"加载中...");
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new ShopIdentifyCancelListener(this));
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestShopInfo(params);
		}

		protected String requestShopInfo(Void... params) {
			// Timeouts and I/O errors are swallowed, leaving result null, and that null is what
			// handleShopInfo then parses.
			String result = null;
			Bundle data = new Bundle();
			data.putInt("shopId", shopId);
			data.putInt("type", shopType);

			try {
				result = HttpUtils.doPost("shopIdentify/viewApi", data);
			} catch (TimeoutException e) {

			} catch (IOException e) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleShopInfo(result);
		}

		/**
		 * Runs on the main thread. State 0 reveals the form and the confirm button; states 1002
		 * and 1001 read data.status, where 1 switches to the approved view. Only 1002 also handles
		 * status 2 and the pending case. Any other state, or a JSON error, leaves the views hidden
		 * as onCreate set them.
		 */
		protected void handleShopInfo(String result) {

			// Dismisses the loading dialog from onPreExecute.
			showProgress(false);

			try {
				JSONObject responseJson = JsonUtils.parseResponse(
						ShopIdentifyActivity.this, result);

				if (responseJson != null && responseJson.getInt("state") == 0) {
					setUploadMode(false);
					rightButton.setVisibility(View.VISIBLE);

				} else if (responseJson != null
						&& responseJson.getInt("state") == 1002) {

					setUploadMode(false);
					JSONObject dataJson = responseJson.getJSONObject("data");
					// Example: state 1002 with status 2 keeps the form visible, shows the button
					// and opens a non-cancelable rejection alert; status 7 falls to the pending
					// branch, which shows data.message and relabels the button as re-upload.
					switch (dataJson.getInt("status")) {
					case 1:
						// 通过
						passed = true;
						titleView.setText("验证通过");
						rightButton.setVisibility(View.GONE);
						contentEdit.setVisibility(View.GONE);
						tip1View.setVisibility(View.GONE);
						tip2View.setVisibility(View.GONE);

						license1Url = dataJson.getString("license1");
						license2Url = dataJson.getString("license2");

						imageLoader.displayImage(license1Url, license1View,
								imageOptions, null);
						imageLoader.displayImage(license2Url, license2View,
								imageOptions, null);

						break;
					case 2:
						// 未通过
						rightButton.setVisibility(View.VISIBLE);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShopIdentifyActivity.this);
						builder.setTitle("审核被拒绝").setMessage("请重新认证")
								.setCancelable(false)
								.setNegativeButton("确定", null).show();
						break;
					default:
						// 待审核
						titleView.setText("等待审核");
						rightButton.setText("重新上传");

						contentEdit.setText(dataJson.getString("message"));

						rightButton.setVisibility(View.VISIBLE);

						license1Url = dataJson.getString("license1");
						license2Url = dataJson.getString("license2");
						
						imageLoader.displayImage(license1Url, license1View,
								imageOptions, null);
						imageLoader.displayImage(license2Url, license2View,
								imageOptions, null);
						
						break;
					}
				} else if (responseJson != null
						&& responseJson.getInt("state") == 1001) {

					setUploadMode(false);
					JSONObject dataJson = responseJson.getJSONObject("data");
					switch (dataJson.getInt("status")) {
					case 1:
						// 通过
						passed = true;
						titleView.setText("验证通过");
						rightButton.setVisibility(View.GONE);
						contentEdit.setVisibility(View.GONE);
						tip1View.setVisibility(View.GONE);
						tip2View.setVisibility(View.GONE);

						license1Url = dataJson.getString("license1");
						license2Url = dataJson.getString("license2");

						imageLoader.displayImage(license1Url, license1View,
								imageOptions, null);
						imageLoader.displayImage(license2Url, license2View,
								imageOptions, null);

						break;
					default:
						break;
					}
				}
			} catch (JSONException e) {

			} finally {
				// Runs on every path, so shopInfoTask is cleared and loadShopInfo could start a
				// new task.
				cancelShopInfoTask();
			}
		}
	}

	/**
	 * Cancels the task it holds, allowing interruption, then closes the screen; the reference is
	 * cleared so a second call skips the cancel.
	 */
	class OnCancelShopIdentifyListener implements DialogInterface.OnCancelListener {

		private ShopInfoTask shopInfoTask;

		public OnCancelShopIdentifyListener(ShopInfoTask shopInfoTask) {
			this.shopInfoTask = shopInfoTask;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			Logger.write(TAG, "onCancel()");
			if (shopInfoTask != null) {
				shopInfoTask.cancel(true);
				shopInfoTask = null;
			}

			finish();
		}
	}

	/**
	 * Inserts an empty row into the external MediaStore images table to get a content Uri. It
	 * passes that Uri as the "output" extra, the MediaStore.EXTRA_OUTPUT key, so the camera writes
	 * the full image there. photoUri is a field because onActivityResult reads it back.
	 */
	private void takePhoto(int requestCode) {
		Intent intent = new Intent();
		ContentValues values = new ContentValues();

		photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
		intent.putExtra("output", photoUri);

		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful capture is handled; codes 1 and 2 share one path because onClick
		// already recorded the slot in useLicense1.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
			case 2:

				String pathString = null;
				// Queries the inserted row with every column and reads column index 1 of its first
				// row as the local file path.
				Cursor cursor = getContentResolver().query(photoUri, null,
						null, null, null);
				cursor.moveToFirst();
				pathString = cursor.getString(1);
				cursor.close();
				onImagePicked(pathString);

				break;
			default:
				break;
			}
		}
	}

	private void onImagePicked(String originPath) {

		// The path returned by ImageUtils.compressImage, not the camera's original, becomes the
		// file to upload.
		String path = ImageUtils.compressImage(this, originPath);

		imagePath = path;

		uploadPhoto();
	}

	/**
	 * Does nothing while imagePath is null. With the service bound, it builds a name with prefix
	 * "/p/si/li1_" or "/p/si/li2_", shows a non-cancelable dialog, and posts the name as form data
	 * with the local path under "file_from_app"; UploadCallback takes the reply. Without the
	 * service it only starts binding.
	 */
	private void uploadPhoto() {
		if (imagePath != null) {
			if (httpService != null) {

				String fileName = AppHelper
						.buildImageFileName(useLicense1 ? "/p/si/li1_"
								: "/p/si/li2_");

				progressDialog = DialogUtils
						.createProgressDialogWithMessage(this, "请稍等...");
				progressDialog.setCancelable(false);
				progressDialog.show();

				Bundle data = new Bundle();
				data.putString("file_name", fileName);

				Bundle file = new Bundle();
				file.putString("file_from_app", imagePath);

				httpService.startRequest("/uploadFile/uploadApi",
						HttpUtils.HttpMethod.POST, data, file,
						new UploadCallback());
			} else {
				bindHttpService();
			}
		}
	}

	/**
	 * A null task is skipped, a task already cancelled is not cancelled again, and the field is
	 * cleared either way; it is called from handleShopInfo's finally and from finish.
	 */
	private void cancelShopInfoTask() {

		if (shopInfoTask != null) {
			boolean cancelled = shopInfoTask.isCancelled();
			if (!cancelled) {
				shopInfoTask.cancel(true);
			}

			shopInfoTask = null;
		}

	}

	/**
	 * true hides the message box, both image views and all four tip texts; false shows them.
	 * onCreate hides them before loading, and each handled server reply shows them again.
	 */
	private void setUploadMode(boolean uploadMode) {
		contentEdit.setVisibility(uploadMode ? View.GONE : View.VISIBLE);
		license1View.setVisibility(uploadMode ? View.GONE : View.VISIBLE);
		license2View.setVisibility(uploadMode ? View.GONE : View.VISIBLE);

		tip1View.setVisibility(uploadMode ? View.GONE : View.VISIBLE);
		tip2View.setVisibility(uploadMode ? View.GONE : View.VISIBLE);

		photo1TipView.setVisibility(uploadMode ? View.GONE : View.VISIBLE);
		photo2TipView.setVisibility(uploadMode ? View.GONE : View.VISIBLE);
	}

	/**
	 * Opens ImagePagerActivity with a one-element image array, starting at position 0 with the
	 * bottom bar off.
	 */
	private void previewImage(String path) {
		Intent intent = new Intent(ShopIdentifyActivity.this,
				ImagePagerActivity.class);
		intent.putExtra("com.lanlaren.huairen.Images", new String[] { path });
		intent.putExtra("com.lanlaren.huairen.Image_Position", 0);
		intent.putExtra("com.lanlaren.huairen.Show_Bottom", false);
		startActivity(intent);
	}

	/**
	 * Back key, back button and both dialog listeners all end here. RESULT_OK with both URLs is
	 * set only if passed went from false to true during this visit and neither URL is null;
	 * otherwise no result is set.
	 */
	@Override
	public void finish() {
		
		cancelShopInfoTask();
		
		if (!passedAtStart && passed && license1Url != null
				&& license2Url != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("license1", license1Url);
			bundle.putString("license2", license2Url);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
		}

		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shop_identify);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		// With hasPass true only the URLs are read; otherwise shopId and type are read, and each
		// is 0 if absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			passed = bundle.getBoolean("hasPass", false);
			passedAtStart = passed;
			if (passed) {
				license1Url = bundle.getString("license1");
				license2Url = bundle.getString("license2");
			} else {
				shopId = bundle.getInt("shopId");
				shopType = bundle.getInt("type");
			}
		}

		// Shared by every remote license image: memory and disk cache, exact scaling, RGB_565
		// bitmaps, EXIF orientation, 300 ms fade-in.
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

		if (passed) {
			titleView.setText("验证通过");
			contentEdit.setVisibility(View.GONE);
			tip1View.setVisibility(View.GONE);
			tip2View.setVisibility(View.GONE);
			
			imageLoader.displayImage(license1Url, license1View,
					imageOptions, null);
			imageLoader.displayImage(license2Url, license2View,
					imageOptions, null);
		} else {
			contentEdit.setVisibility(View.VISIBLE);
			tip1View.setVisibility(View.VISIBLE);
			tip2View.setVisibility(View.VISIBLE);

			// Type 2 titles the screen as claiming a storefront, 3 as applying to be the owner,
			// and any other value as verifying a business license.
			switch (shopType) {
			case 2:
				titleView.setText("认领店面");
				break;
			case 3:
				titleView.setText("申请成为店主");
				break;
			default:
				titleView.setText("验证营业执照");
				break;
			}
			setUploadMode(true);

			loadShopInfo();
		}
	}

	private void loadShopInfo() {

		// The null check keeps to one task at a time; cancelShopInfoTask clears the field
		// afterwards.
		if (shopInfoTask == null) {
			shopInfoTask = new ShopInfoTask();
			shopInfoTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		Logger.write(TAG, "onDestroy()");

		// Unbinds only when a connection was made and not since reported as disconnected.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Sends the back key through finish, so its result logic runs.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// 防止频繁点击两次
		if (FastClickUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.nav_title_imagebtn_back:
			finish();
			break;

		case R.id.nav_title_btn_right:
			submit();
			break;

		case R.id.shop_identify_iv_license_1:
			// Once passed, a tap previews the remote image; before that, it records the slot and
			// opens the camera with the matching request code.
			if(passed){
				previewImage(license1Url);
			}else{
				useLicense1 = true;
				takePhoto(1);
			}
			
			break;

		case R.id.shop_identify_iv_license_2:
			if(passed){
				previewImage(license2Url);
			}else{
				useLicense1 = false;
				takePhoto(2);
			}

			break;

		default:
			break;
		}
	}

	private void initViews() {

		((RelativeLayout) findViewById(R.id.nav_title_rl))
				.setBackgroundResource(R.color.theme_map_color);

		((ImageButton) findViewById(R.id.nav_title_imagebtn_back))
				.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.nav_title_btn_right);
		rightButton.setText("确定");
		rightButton.setOnClickListener(this);
		// Starts hidden; only handleShopInfo shows it, once the server state is known.
		rightButton.setVisibility(View.GONE);

		contentEdit = (EditText) findViewById(R.id.shop_identify_et_content);
		license1View = (ImageView) findViewById(R.id.shop_identify_iv_license_1);
		license2View = (ImageView) findViewById(R.id.shop_identify_iv_license_2);

		license1View.setOnClickListener(this);
		license2View.setOnClickListener(this);

		tip1View = (TextView) findViewById(R.id.shop_identify_tv_take_photo_tip1);
		tip2View = (TextView) findViewById(R.id.shop_identify_tv_take_photo_tip2);

		photo1TipView = (TextView) findViewById(R.id.shop_identify_tv_photo1_tip);
		photo2TipView = (TextView) findViewById(R.id.shop_identify_tv_photo2_tip);

		titleView = (TextView) findViewById(R.id.nav_title_title_text);
	}

	/**
	 * Checks, in order, a non-blank message, then license1Path, then license2Path, each of which
	 * only a successful upload sets. The trimmed message goes with both server file names,
	 * shopType and shopId to the create endpoint.
	 */
	private void submit() {

		String message = contentEdit.getText().toString();
		if (message.trim().length() <= 0) {
			ScreenUtil.showKeyboard(contentEdit);
			WCApplication.showToast("请输入验证信息");
			return;
		}
		ScreenUtil.hideKeyboard(contentEdit);

		if (license1Path == null) {
			WCApplication.showToast("请拍摄营业执照");
			return;
		}

		if (license2Path == null) {
			WCApplication.showToast("请拍摄手持营业执照的照片");
			return;
		}

		showProgress(true);

		Bundle data = new Bundle();
		data.putInt("type", shopType);
		data.putInt("shopId", shopId);
		data.putString("message", contentEdit.getText().toString().trim());
		data.putString("license1", license1Path);
		data.putString("license2", license2Path);

		if (httpService != null) {
			httpService.startRequest("shopIdentify/createApi",
					HttpUtils.HttpMethod.POST, data,
					new CreateShopCallback());
		} else {
			bindHttpService();
		}
	}

	/**
	 * Always dismisses the current dialog first, so only one dialog is kept in progressDialog;
	 * true then opens a non-cancelable please-wait dialog.
	 */
	private void showProgress(boolean on) {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (on) {
			progressDialog = DialogUtils
					.createProgressDialogWithMessage(this, "请稍等...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * On state 0 it stores the returned license URLs and opens a non-cancelable "upload succeeded,
	 * await review" alert; any other state shows a retry toast. passed is not changed here.
	 */
	class CreateShopCallback extends SimpleRequestCallback {
		final ShopIdentifyActivity activity = ShopIdentifyActivity.this;

		@Override
		public void onSuccess(String result) {

			showProgress(false);

			try {
				JSONObject responseJson = JsonUtils.parseResponse(
						ShopIdentifyActivity.this, result);
				if (responseJson != null && responseJson.getInt("state") == 0) {
					JSONObject dataJson = responseJson.getJSONObject("data");
					license1Url = dataJson.getString("license1");
					license2Url = dataJson.getString("license2");

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShopIdentifyActivity.this);
					builder.setTitle("上传成功").setMessage("请等待审核")
							.setCancelable(false)
							.setNegativeButton("确定", new ShopIdentifyOkListener(this)).show();
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {

			}
		}
	}
	
	/**
	 * Any button click closes the screen through finish, so the result logic there runs.
	 */
	class OnOkClickListener implements DialogInterface.OnClickListener {

		private CreateShopCallback createShopCallback;

		public OnOkClickListener(CreateShopCallback createShopCallback) {
			this.createShopCallback = createShopCallback;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ShopIdentifyActivity.this.finish();
		}
	}
}
