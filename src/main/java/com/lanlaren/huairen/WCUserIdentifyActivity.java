/*
 * Runs the identity-verification screen: it shows stored identity data, or loads the verification
 * status and lets the user submit a name, an ID number and two photos. If the session already
 * holds an identity code, the stored data is shown read-only; otherwise ViewIdentityTask binds
 * HttpConnectionService and queries the status. The returned state decides whether the form is
 * open, verified, rejected or pending. Each photo slot launches the camera, and the resulting file
 * is compressed and uploaded through the bound service; the server file name is kept per side and
 * sent later by submit. finish cancels the status task and onDestroy unbinds the service.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.util.BitmapSizeProcessor;

import app.model.UserSession;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ImageUtils;
import app.util.ScreenUtil;
import app.util.StringUtils;

import com.lanlaren.huairen.activity.base.ImagePagerActivity;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class WCUserIdentifyActivity extends Activity implements View.OnClickListener{

	private EditText nameEdit;
	private EditText codeEdit;
	private ImageView cardImageFront, cardImageBack;
	private TextView photoTip1, photoTip2, titleText;
	private TextView cardTipFront, cardTipBack;
	/**
	 * When true, tapping a photo opens the stored image instead of the camera.
	 */
	private boolean verified = false;
	/**
	 * Server file names taken from UploadCallback; each stays null until that side uploads
	 * successfully, and submit refuses to post while either is null.
	 */
	private String identityCardFront;
	private String identityCardBack;
	private Button rightButton;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;
	
	//联网
	private ProgressDialog progressDialog;
	private HttpConnectionService httpService;
	private IdentifyServiceConnection serviceConnection;
	private ViewIdentityTask viewTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_user_identify);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
		// RGB_565 uses two bytes per pixel, and BitmapSizeProcessor(300) processes each image
		// before it is displayed; these options are shared by every remote image on this screen.
		displayOptions = new DisplayImageOptions.Builder()
			.showStubImage(0)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.preProcessor(new BitmapSizeProcessor(300))
			.build();
		initViews();
		// If the user already has an identity code, the screen is treated as verified and no status query
		// is made.
		if(UserSession.getInstance().hasIdentityCode()){
			verified = true;
			showVerifiedState();
		}
		else{
			verified = false;
			// Passing true hides the form until the status query decides what to show.
			setEditingVisible(true);
			startViewTask();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onDestroy() {
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	private void bindHttpService() {
		Intent intent = new Intent(WCUserIdentifyActivity.this, HttpConnectionService.class);
		serviceConnection = new IdentifyServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Shares the progressDialog field with ViewIdentityTask and uploadImage, so it also dismisses
	 * their dialogs.
	 */
	private void showProgress(boolean waiting) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (waiting) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	@Override
	public void finish() {
		// Cancelling the task here keeps its result from updating views after the screen closes.
		cancelViewTask();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void submit(){
		// The trimmed name must be 1..4 characters and the ID number 15..20. Example: an
		// 18-character number passes, while 14 characters shows "请输入身份证号码".
		if (nameEdit.getText().toString().trim().length() < 1 || 
				nameEdit.getText().toString().trim().length() > 4) {
			ScreenUtil.showKeyboard(nameEdit);
			WCApplication.showToast(this, "请输入真实姓名");
		}
		else if (codeEdit.getText().toString().trim().length() < 15 || 
				codeEdit.getText().toString().trim().length() > 20) {
			ScreenUtil.showKeyboard(codeEdit);
			WCApplication.showToast(this, "请输入身份证号码");
		}
		else {
			ScreenUtil.hideKeyboard(nameEdit);
			// The photo checks run only after both text fields pass.
			if (identityCardFront == null) {
				WCApplication.showToast(this, "请拍摄本人半身照");
			}
			else if (identityCardBack == null) {
				WCApplication.showToast(this, "请拍摄手持身份证的照片");
			}
			else {
				showProgress(true);
				Bundle param = new Bundle();
				param.putString("realname", nameEdit.getText().toString().trim());
				param.putString("identityCode", codeEdit.getText().toString().trim());
				param.putString("identityCard1", identityCardFront);
				param.putString("identityCard2", identityCardBack);
				String url = "userIdentify/createApi";
				if (httpService != null) {
					httpService.startRequest(url, HttpMethod.POST, param, new IdentifySubmitCallback());
				}else {
					showProgress(false);
					WCApplication.showToast(this, "请重试");
					bindHttpService();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(FastClickUtils.isFastClick()){
			return;
		}
		switch(v.getId()){
		case R.id.nav_title_imagebtn_back:
			finish();
			break;
		case R.id.nav_title_btn_right:
			submit();
			break;
		case R.id.user_identify_iv_identityCard_1:
			ScreenUtil.hideKeyboard(nameEdit);
			if(verified){
				openImage(UserSession.getInstance().getUser().getIdentityCard1());
			}
			else{
				// frontSide records which slot is being retaken, so UploadCallback stores the
				// returned name on the matching side.
				frontSide = true;
				launchCamera(1);
			}
			break;
		case R.id.user_identify_iv_identityCard_2:
			ScreenUtil.hideKeyboard(nameEdit);
			if(verified){
				openImage(UserSession.getInstance().getUser().getIdentityCard2());
			}
			else{
				frontSide = false;
				launchCamera(2);
			}
			break;
		}
	}
	private void initViews() {
		RelativeLayout navTitleLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
		navTitleLayout.setBackgroundResource(R.color.theme_main_navi_color);
		((ImageButton)findViewById(R.id.nav_title_imagebtn_back)).setOnClickListener(this);
		rightButton = (Button)findViewById(R.id.nav_title_btn_right);
		rightButton.setText("确定");
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		nameEdit = (EditText)findViewById(R.id.user_identify_et_name);
		codeEdit = (EditText)findViewById(R.id.user_identify_et_code);
		cardImageFront = (ImageView)findViewById(R.id.user_identify_iv_identityCard_1);
		cardImageFront.setOnClickListener(this);
		cardImageBack = (ImageView)findViewById(R.id.user_identify_iv_identityCard_2);
		cardImageBack.setOnClickListener(this);
		photoTip1 = (TextView)findViewById(R.id.user_identify_tv_take_photo_tip1);
		photoTip2 = (TextView)findViewById(R.id.user_identify_tv_take_photo_tip2);
		cardTipFront = (TextView)findViewById(R.id.user_identify_tv_photo1_tip);
		cardTipBack = (TextView)findViewById(R.id.user_identify_tv_photo2_tip);
		titleText = (TextView)findViewById(R.id.nav_title_title_text);
		titleText.setText("身份认证");
	}
	
	// true hides the input views and shows only the second photo tip
	private void setEditingVisible(boolean reverse){
		nameEdit.setVisibility(reverse ? View.GONE: View.VISIBLE);
		codeEdit.setVisibility(reverse ? View.GONE: View.VISIBLE);
		cardImageFront.setVisibility(reverse ? View.GONE: View.VISIBLE);
		cardImageBack.setVisibility(reverse ? View.GONE: View.VISIBLE);
		photoTip1.setVisibility(reverse ? View.GONE: View.VISIBLE);
		photoTip2.setVisibility(reverse ? View.GONE: View.VISIBLE);
		cardTipFront.setVisibility(reverse ? View.GONE: View.VISIBLE);
		cardTipBack.setVisibility(reverse ? View.VISIBLE: View.GONE);
	}
	
	

	/**
	 * Fields are disabled and made unfocusable, null session values display as empty text, and
	 * both card images load from the stored URLs.
	 */
	private void showVerifiedState(){
		titleText.setText("认证通过");
		rightButton.setVisibility(View.GONE);
		nameEdit.setEnabled(false);
		nameEdit.setFocusable(false);
		codeEdit.setEnabled(false);
		codeEdit.setFocusable(false);
		nameEdit.setText(StringUtils.nullToEmpty(UserSession.getInstance().getUser().getRealname()));
		codeEdit.setText(StringUtils.nullToEmpty(UserSession.getInstance().getUser().getIdentityCode()));
		photoTip1.setVisibility(View.GONE);
		photoTip2.setVisibility(View.GONE);
		imageLoader.displayImage(UserSession.getInstance().getUser().getIdentityCard1(), cardImageFront, displayOptions, null);
		imageLoader.displayImage(UserSession.getInstance().getUser().getIdentityCard2(), cardImageBack, displayOptions, null);
	}
	
	/**
	 * onPreExecute runs on the UI thread; it binds the service for later uploads and submits and
	 * shows a cancelable dialog. doInBackground posts directly through HttpUtils rather than the
	 * service.
	 */
	class ViewIdentityTask extends AsyncTask<Void, Void, String>{
		final WCUserIdentifyActivity activity = WCUserIdentifyActivity.this;
		private ViewIdentityTask() {}

		@Override
		protected void onPreExecute() {
			bindHttpService();
			progressDialog = DialogUtils.createProgressDialogWithMessage(WCUserIdentifyActivity.this, "加载中...");
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new IdentifyCancelListener(this));
			progressDialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				String url = "userIdentify/viewApi";
				response = HttpUtils.doPost(url, null);
			} catch (TimeoutException | IOException e) {}
			
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the loading dialog from onPreExecute, which was stored in the same field.
			showProgress(false);
			try {
				JSONObject response = JsonUtils.parseResponse(WCUserIdentifyActivity.this,result);
				// State 0 opens the editable form and shows the submit button.
				if (response != null && response.getInt("state") == 0) {
					setEditingVisible(false);
					rightButton.setVisibility(View.VISIBLE);
				}
				else if(response != null && response.getInt("state") == 1001){
					setEditingVisible(false);
					JSONObject data = response.getJSONObject("data");
					UserSession.getInstance().getUser().setRealname(StringUtils.nullToEmpty(data.getString("realname")));
					UserSession.getInstance().getUser().setIdentityCode(StringUtils.nullToEmpty(data.getString("identityCode")));
					UserSession.getInstance().getUser().setIdentityCard1(StringUtils.nullToEmpty(data.getString("identityCard1")));
					UserSession.getInstance().getUser().setIdentityCard2(StringUtils.nullToEmpty(data.getString("identityCard2")));
					UserSession.getInstance().refresh();
					verified = true;
					showVerifiedState();
				}
				else if(response != null && response.getInt("state") == 1002){
					setEditingVisible(false);
					JSONObject data = response.getJSONObject("data");
					if(data.getInt("status") == 2){
						rightButton.setVisibility(View.VISIBLE);
						new AlertDialog.Builder(WCUserIdentifyActivity.this)
							.setTitle("审核被拒绝")
							.setMessage("请重新认证").setCancelable(false)
							.setNegativeButton("确定", null).show();
					}
					else{
						titleText.setText("等待审核");
						rightButton.setText("重新上传");
						rightButton.setVisibility(View.VISIBLE);
						nameEdit.setText(data.getString("realname"));
						codeEdit.setText(data.getString("identityCode"));
						imageLoader.displayImage(StringUtils.nullToEmpty(data.getString("identityCard1")), cardImageFront, displayOptions, null);
						imageLoader.displayImage(StringUtils.nullToEmpty(data.getString("identityCard2")), cardImageBack, displayOptions, null);
						WCApplication.showToast(WCUserIdentifyActivity.this, "等待审核");
					}
				}
				else {
					WCApplication.showToast(WCUserIdentifyActivity.this, "加载失败");
				}
			} catch (JSONException e) {
			}
			finally{
				// Runs on every outcome, clearing viewTask so that startViewTask could start a new
				// query.
				cancelViewTask();
			}
		}
	}
	
	class IdentifySubmitCallback extends SimpleRequestCallback {
		/**
		 * Unused within the shown code; the outer instance is reached through
		 * WCUserIdentifyActivity.this instead.
		 */
		final WCUserIdentifyActivity activity = WCUserIdentifyActivity.this;
		private IdentifySubmitCallback() {}

		@Override
		public void onSuccess(String responseInfo) {
			showProgress(false);
			try {
				JSONObject response = JsonUtils.parseResponse(WCUserIdentifyActivity.this, responseInfo);
				if (response != null && response.getInt("state") == 0) {
					// The dialog cannot be dismissed except through its button, which hands this
					// callback to IdentifyConfirmListener.
					new AlertDialog.Builder(WCUserIdentifyActivity.this)
						.setTitle("上传成功").setMessage("请等待审核")
						.setCancelable(false).setNegativeButton("确定", new IdentifyConfirmListener(this)).show();
				}
				else {
					WCApplication.showToast(WCUserIdentifyActivity.this, "请重试");
				}
			} catch (JSONException e) {}
		}
	}
	
	public class IdentifyServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentNmae, IBinder iBinder) {
			LocalBinder mLocalBinder = (LocalBinder) iBinder;
			httpService = mLocalBinder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		};
	}
	
	/**
	 * photoUri is set by launchCamera and read back in onActivityResult. imagePath holds the
	 * compressed file path used for both the upload and the local preview.
	 */
	private Uri photoUri;
	private String imagePath;
	private boolean frontSide = true;

	/**
	 * Inserts an empty MediaStore image row and passes its URI as EXTRA_OUTPUT, so the camera
	 * writes into that row. requestType is 1 or 2 and comes back as the request code.
	 */
	private void launchCamera(int requestType) {
		Intent getCameraImage = new Intent();
		ContentValues values = new ContentValues ();
		photoUri = this.getContentResolver().insert( 
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		getCameraImage.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(getCameraImage, requestType);
	}
	
	private void openImage(String url){
		Intent intent = new Intent(WCUserIdentifyActivity.this, ImagePagerActivity.class);
		String[] imageUrls = new String[] { url };
		intent.putExtra("com.lanlaren.huairen.Images", imageUrls);
		intent.putExtra("com.lanlaren.huairen.Image_Position", 0);
		intent.putExtra("com.lanlaren.huairen.Show_Bottom", false);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than RESULT_OK, such as a cancelled capture, are ignored.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 1:
			case 2:
				try {
					Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
					cursor.moveToFirst();
					// Reads column 1 of the first row as the file path. Any exception here,
					// including a null cursor, shows the error dialog instead.
					String imagePath = cursor.getString(1);
					cursor.close();
					handlePickedImage(imagePath);
				} catch (Exception e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(WCUserIdentifyActivity.this);
					builder.setTitle("温馨提示").setMessage("拍照发生错误，请联系我们")
						.setCancelable(true).setNegativeButton("确定", null).show();
				}
				break;
			}
		}
		
	}
	
	private void handlePickedImage(String imagePath) {
		// The compressed copy's path replaces imagePath before uploading.
		this.imagePath = ImageUtils.compressImage(WCUserIdentifyActivity.this, imagePath);
		uploadImage();
	}
	
	private void uploadImage() {
		if (imagePath == null) return;
		// Without a bound service this photo is not sent; onServiceConnected only stores the
		// service and does not resume the upload.
		if (httpService == null) {
			bindHttpService();
			return;
		}
		
		// The prefix keeps front and back uploads under separate remote names.
		String fileName = AppHelper.buildImageFileName(frontSide ? "/p/ui/iCard1_" : "/p/ui/iCard2_");
		
		progressDialog = DialogUtils.createProgressDialogWithMessage(WCUserIdentifyActivity.this, "请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle params = new Bundle();
		params.putString("file_name", fileName);

		Bundle files = new Bundle();
		files.putString("file_from_app", imagePath);
		
		httpService.startRequest("/uploadFile/uploadApi", HttpMethod.POST, params, files, new UploadCallback());
	}
	
	private void cancelViewTask() {
		// cancel is skipped when the task is already cancelled, but the field is always cleared.
		if (viewTask != null) {
			if (!viewTask.isCancelled()) {
				viewTask.cancel(true); 
			}
			viewTask = null;
		}
	}
	
	private void startViewTask() {
		// The null check prevents a second status query while one is still held.
		if (viewTask == null) {
			viewTask = new ViewIdentityTask();
			viewTask.execute();
		}
	}
	
	
	private class UploadCallback extends SimpleRequestCallback {
		
		@Override
		public void onSuccess(String responseInfo) {
			if(progressDialog != null ){
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			try {
				JSONObject response = JsonUtils.parseResponse(WCUserIdentifyActivity.this, responseInfo);
				if (response != null && response.getInt("state") == 0) {
					WCApplication.showToast("上传成功");
					JSONObject data = response.getJSONObject("data");
					String fileName = data.getString("file_name");
					// frontSide is read when the response arrives, so it reflects the most recent
					// photo tap.
					if(frontSide){
						identityCardFront = fileName;
						// The preview loads the local compressed file rather than the uploaded
						// copy.
						cardImageFront.setImageURI(Uri.parse(imagePath));
					}
					else{
						identityCardBack = fileName;
						cardImageBack.setImageURI(Uri.parse(imagePath));
					}
				}
				else{
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}
}
