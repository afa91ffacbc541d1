/*
 * Lets the user create a new club or edit an existing one, in edit mode when the launching intent
 * carries a Post2 under "clubItem". onCreate reads that extra, builds the views and sets
 * pendingBind, and onResume then binds HttpConnectionService, whose instance arrives later in
 * onServiceConnected and is shared by every network call. A logo is chosen by camera or gallery,
 * cropped, cached and uploaded, and the upload reply supplies the file name that submit later
 * sends. submit checks the fields and asks for confirmation through a dialog listener. The create
 * and update reply handlers set RESULT_OK and finish when the server state is 0.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpConnectionService.LocalBinder;
import com.lanlaren.huairen.net.utils.HttpUtils.HttpMethod;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.model.Post2;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ImageUtils;
import app.util.ScreenUtil;

import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubCreateActivity extends Activity implements View.OnClickListener {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;

	ImageView logoView;
	private EditText titleEdit;
	private EditText locationEdit;
	private EditText briefEdit;
	private EditText descEdit;
	private CheckBox joinLimitCheck;
	private TextView joinLimitTip;
	private Button submitButton;

	private ProgressDialog progressDialog;
	/**
	 * Set only by UploadLogoResponseHandler on state 0, together with uploadedFileName; submit
	 * requires it in create mode and sends the "logo" key only when it is true.
	 */
	private boolean logoUploaded = false;
	private String uploadedFileName;
	/**
	 * Null means create mode (see isEditMode); assigned only in onCreate from the "clubItem"
	 * extra.
	 */
	private Post2 club;
	/**
	 * Stays null until onServiceConnected runs, so every caller checks it and starts a new bind
	 * when it is missing.
	 */
	private HttpConnectionService httpService;
	private HttpServiceConnection serviceConnection;
	// set in onCreate so the service gets bound on the first onResume
	private boolean pendingBind = false;

	/**
	 * Handles the reply to uploadLogo, closing the progress dialog that uploadLogo opened before
	 * it parses anything.
	 */
	private class UploadLogoResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseStatus) {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			try {
				JSONObject response = JsonUtils.parseResponse(
						ClubCreateActivity.this, responseStatus);
				// A null parse result, a non-zero state or a JSON error all end in the same retry
				// toast and leave logoUploaded unchanged.
				if (response != null && response.getInt("state") == 0) {

					WCApplication.showToast("上传成功");

					JSONObject data = response.getJSONObject("data");
					uploadedFileName = data.getString("file_name");
					logoUploaded = true;
					// logoPath is the cache file written in case 7001, so the view shows the
					// cropped image only after the server has accepted it.
					Bitmap loadBitmap = BitmapFactory.decodeFile(Uri
							.parse(logoPath).toString());
					logoView.setImageBitmap(loadBitmap);
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {
				WCApplication.showToast("请重试");
			}
		}
	}

	/**
	 * Handles the reply to createClub: state 0 returns RESULT_OK to the caller, state 1001 reports
	 * a server refusal, and any other state asks for a retry.
	 */
	private class CreateClubResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseStatus) {

			showProgress(false, null);

			try {
				JSONObject response = JsonUtils.parseResponse(
						ClubCreateActivity.this, responseStatus);
				if (response != null && response.getInt("state") == 0) {

					WCApplication.showToast(ClubCreateActivity.this, "上传成功");

					Intent localIntent = new Intent();
					setResult(Activity.RESULT_OK, localIntent);
					finish();// 结束当前activity
				} else if (response != null && response.getInt("state") == 1001) {
					// With 1001, a non-null "data" is taken as a text message for the user and
					// shown in a dialog; a null value falls back to a generic toast.
					if (response.isNull("data")) {
						WCApplication.showToast("创建失败");
					} else {
						new AlertDialog.Builder(ClubCreateActivity.this)
								.setTitle("温馨提示")
								.setMessage(response.getString("data"))
								.setNegativeButton("确定", null).show();
					}
				} else {
					WCApplication.showToast("请重试");
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Same as the create handler but for club/updateApi; it has no special 1001 case.
	 */
	private class UpdateClubResponseHandler extends SimpleRequestCallback {

		@Override
		public void onSuccess(String responseStatus) {

			showProgress(false, null);

			try {
				JSONObject response = JsonUtils.parseResponse(
						ClubCreateActivity.this, responseStatus);
				if (response != null && response.getInt("state") == 0) {

					WCApplication.showToast(ClubCreateActivity.this, "修改成功");

					Intent localIntent = new Intent();
					setResult(Activity.RESULT_OK, localIntent);
					finish();// 结束当前activity
				} else {
					WCApplication.showToast(ClubCreateActivity.this, "请重试");
				}
			} catch (JSONException e) {

			}
		}
	}

	public class HttpServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for a service in this process whose onBind returns a
			// LocalBinder.
			LocalBinder binder = (LocalBinder) service;
			httpService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnection = null;
		}
	}

	/**
	 * Binding is asynchronous, so httpService is still null when this returns; each call creates a
	 * fresh connection object.
	 */
	private void bindHttpService() {
		Intent intent = new Intent(this, HttpConnectionService.class);
		serviceConnection = new HttpServiceConnection();
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Posts the bundle to club/createApi. If the service is not bound yet, it shows a retry toast
	 * and starts binding, so a later attempt can succeed once onServiceConnected has run.
	 */
	void createClub(Bundle bundle) {

		if (httpService != null) {
			showProgress(true, "请稍等...");
			httpService.startRequest("club/createApi", HttpMethod.POST, bundle,
					new CreateClubResponseHandler());
		} else {
			WCApplication.showToast(this, "请重试");
			bindHttpService();
		}
	}

	/**
	 * Always closes any open dialog first, so at most one is shown; passing false only closes it.
	 */
	private void showProgress(boolean show, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (show) {
			progressDialog = DialogUtils.createProgressDialogWithMessage(this,
					message);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: the logo (create mode only), then
	 * each field for being empty and for its maximum length. Each failing field gets a toast and
	 * keyboard focus. Lengths count Java chars after trim, so a 16-character title is rejected and
	 * a 15-character one passes.
	 */
	private void submit() {

		ScreenUtil.hideKeyboard(titleEdit);

		String title = titleEdit.getText().toString().trim();
		String location = locationEdit.getText().toString().trim();
		String brief = briefEdit.getText().toString().trim();
		String desc = descEdit.getText().toString().trim();

		if (!isEditMode() && !logoUploaded) {
			WCApplication.showToast(this, "请设置俱乐部Logo");
			showLogoPicker();
			return;
		}

		if (title.length() < 1) {
			WCApplication.showToast(this, "请填写俱乐部名");
			ScreenUtil.showKeyboard(titleEdit);
			return;
		}

		if (title.length() > 15) {
			WCApplication.showToast(this, "俱乐部名最多15个字");
			ScreenUtil.showKeyboard(titleEdit);
			return;
		}

		if (location.length() < 1) {
			WCApplication.showToast(this, "请填写活动区域");
			ScreenUtil.showKeyboard(locationEdit);
			return;
		}

		if (location.length() > 20) {
			WCApplication.showToast(this, "活动区域最多20个字");
			ScreenUtil.showKeyboard(locationEdit);
			return;
		}

		if (brief.length() < 1) {
			WCApplication.showToast(this, "请填写俱乐部的口号");
			ScreenUtil.showKeyboard(briefEdit);
			return;
		}
		if (brief.length() > 30) {
			WCApplication.showToast(this, "口号最多30个字");
			ScreenUtil.showKeyboard(briefEdit);
			return;
		}

		if (desc.length() < 1) {
			WCApplication.showToast(this, "请填写俱乐部的介绍内容");
			ScreenUtil.showKeyboard(descEdit);
			return;
		}

		if (desc.length() > 3000) {
			WCApplication.showToast(this, "介绍内容不超过3000字");
			ScreenUtil.showKeyboard(descEdit);
			return;
		}

		Bundle bundle = new Bundle();

		// The title is sent only on create, which matches fillViews locking titleEdit in edit
		// mode.
		if (!isEditMode()) {
			bundle.putString("title", title);
		}
		bundle.putString("brief", brief);
		bundle.putString("address", location);
		bundle.putString("description", desc);
		// checked means anyone may join without approval
		bundle.putInt("joinLimit", joinLimitCheck.isChecked() ? 0 : 1);
		// In edit mode without a new upload, no "logo" key is sent.
		if (logoUploaded) {
			bundle.putString("logo", uploadedFileName);
		}

		// Nothing is sent yet; the bundle goes to the positive-button listener.
		if (!isEditMode()) {
			new AlertDialog.Builder(this).setTitle("确定要创建吗？")
					.setMessage("温馨提示：创建成功后，俱乐部的名字不可修改哦")
					.setPositiveButton("确定", new ClubCreateSaveClickListener(this, bundle))
					.setNegativeButton("取消", null).show();
		} else {
			// club is non-null here because isEditMode returned true.
			bundle.putInt("id", club.getId());
			new AlertDialog.Builder(this).setTitle("确定要修改吗？")
					.setPositiveButton("确定", new ClubCreateRetryClickListener(this, bundle))
					.setNegativeButton("取消", null).show();
		}

	}

	/**
	 * The update counterpart of createClub, with the same fallback when the service is not bound.
	 */
	final void updateClub(Bundle bundle) {

		if (httpService != null) {
			showProgress(true, "请稍等...");
			httpService.startRequest("club/updateApi", HttpMethod.POST, bundle,
					new UpdateClubResponseHandler());
		} else {
			WCApplication.showToast(this, "请重试");
			bindHttpService();
		}

	}

	/**
	 * Relies on club already being read in onCreate, because the title and button text depend on
	 * isEditMode.
	 */
	private void initViews() {

		((RelativeLayout) findViewById(R.id.nav_title_rl))
				.setBackgroundResource(R.color.theme_club_color);

		((ImageButton) findViewById(R.id.nav_title_imagebtn_back))
				.setOnClickListener(this);
		((TextView) findViewById(R.id.nav_title_title_text))
				.setText(isEditMode() ? "俱乐部修改" : "创建俱乐部");

		((TextView) findViewById(R.id.club_create_tv_top_tip))
				.setText("怀仁各种民间组织的掌上乐园！\n\n为你定制专属的俱乐部空间：沉淀俱乐部活动，宣扬俱乐部文化，发展俱乐部粉丝！");
		logoView = (ImageView) findViewById(R.id.club_create_iv_logo);
		logoView.setOnClickListener(this);
		titleEdit = (EditText) findViewById(R.id.club_create_et_club_title);
		locationEdit = (EditText) findViewById(R.id.club_create_et_club_location);
		briefEdit = (EditText) findViewById(R.id.club_create_et_club_brief);
		descEdit = (EditText) findViewById(R.id.club_create_et_club_desc);

		((LinearLayout) findViewById(R.id.club_create_linearlayout_joinlimit))
				.setOnClickListener(this);
		joinLimitCheck = (CheckBox) findViewById(R.id.club_create_checkbox_joinlimit);
		joinLimitTip = (TextView) findViewById(R.id.club_create_textview_joinlimit_tip);
		submitButton = (Button) findViewById(R.id.club_create_btn_do);

		submitButton.setText(isEditMode() ? "立 即 修 改" : "立 即 创 建");
		submitButton.setOnClickListener(this);

		fillViews();
	}

	/**
	 * In create mode, only the join-limit tip is set from the checkbox's layout default. In edit
	 * mode, the views are filled from the club's getters.
	 */
	private void fillViews() {

		if (club == null) {
			updateJoinLimitTip();
			return;
		}

		// club.getContent() is used as the logo URL and is also stored as the view's tag; an empty
		// or null value shows the default picture with an empty tag.
		if (club != null && club.getContent() != null && club.getContent().length() > 0) {

			logoView.setTag(club.getContent());

			imageLoader.displayImage(club.getContent(), logoView,
					displayOptions,
					new ClubCreateImageLoadingListener(this));
		} else {
			logoView.setTag("");
            logoView.setImageResource(R.drawable.default_pic100b);
		}
		titleEdit.setText(club.getTitle());
		locationEdit.setText(club.getLocation());
		// The brief comes from getCreateTime() and the description from getUpdateTime(), and
		// submit sends them back as "brief" and "description".
		briefEdit.setText(club.getCreateTime());
		descEdit.setText(club.getUpdateTime());
		// In edit mode the title cannot be edited, and submit leaves it out of the bundle.
		titleEdit.setEnabled(!isEditMode());
		titleEdit.setFocusable(!isEditMode());

		// Checked when getViews() is 0 or less; for example, 1 gives unchecked, which submit sends
		// as joinLimit 1.
		joinLimitCheck.setChecked(club.getViews() > 0 ? false : true);

		updateJoinLimitTip();
	}

	/**
	 * Must be called after every change to the checkbox, because the tip text is not bound to it.
	 */
	private void updateJoinLimitTip() {
		if (joinLimitCheck.isChecked()) {
			joinLimitTip.setText("其他人申请加入俱乐部，不需要审核");
		} else {
			joinLimitTip.setText("其他人申请加入俱乐部，需要审核");
		}
	}

	private boolean isEditMode() {
		return club != null;
	}

	/**
	 * Back in the title bar and the system back key both end up here, so leaving always needs
	 * confirmation.
	 */
	private void confirmExit() {
		new AlertDialog.Builder(this).setTitle("真的要退出吗？")
				.setMessage("您在本页填写的内容将不会被保存哦")
				.setPositiveButton("确定", new ClubCreateFinishListener(this))
				.setNegativeButton("取消", null).show();
	}

	/**
	 * The listener receives the index of the chosen item: 0 for camera, 1 for gallery.
	 */
	private void showLogoPicker() {

		new AlertDialog.Builder(this)
				.setTitle("设置俱乐部Logo")
	            .setItems(new String[]{"拍照", "相册"}, new ClubCreateChoiceListener(this)).show();
	}

    /**
     * photoUri is the crop output, and after a camera shot also the crop input. It starts as the
     * fixed file URI set in onCreate and is replaced by a new MediaStore entry before each capture
     * or gallery crop. cropSourceUri is the image the crop reads.
     */
    private Uri photoUri;
    private Uri cropSourceUri;

	/**
	 * Inserts an empty MediaStore image row to get a URI the camera writes into; the result comes
	 * back with request 7000.
	 */
	final void takePhoto() {

		Intent localIntent = new Intent();

		ContentValues localContentValues = new ContentValues();
		photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
				localContentValues);
		localIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		localIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(localIntent, 7000);

	}

	/**
	 * Crops cropSourceUri to a 640x640 square and writes the result to photoUri. With return-data false,
	 * the image is not returned in the intent, so the file is read instead.
	 */
	private void cropPhoto() {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cropSourceUri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		// The cropped image is written to photoUri and the result arrives as request 7001.
		startActivityForResult(intent, 7001);
	}

	/**
	 * The chosen image's URI comes back in the result intent's data, with request 7002.
	 */
	final void pickPhoto() {
		Intent localIntent = new Intent(
				"android.intent.action.PICK",
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		localIntent.setType("image/*");
		startActivityForResult(localIntent, 7002);
	}

	/**
	 * Returns null for a null URI or when the stream cannot be opened; otherwise returns the
	 * bitmap at full decoded size.
	 */
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap resizedBitmap = null;
		if (uri != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(uri));
				resizedBitmap = bitmap;
			} catch (FileNotFoundException e) {
			}
		}

		return resizedBitmap;
	}

	private String logoPath;

	/**
	 * Does nothing without a cached image. If the service is not bound yet, it starts binding and
	 * returns without uploading.
	 */
	private void uploadLogo() {

		if (logoPath == null) {
			return;
		}

		if (httpService == null) {
			bindHttpService();
			return;
		}

		// The server's reply, not this generated name, is what gets stored in uploadedFileName.
		String str = AppHelper.buildImageFileName("/p/ca/a_");

		progressDialog = DialogUtils.createProgressDialogWithMessage(this,
				"请稍等...");
		progressDialog.setCancelable(false);
		progressDialog.show();

		Bundle parameters = new Bundle();
		parameters.putString("file_name", str);

		Bundle attachedData = new Bundle();
		// The cached file path goes in the attached-data bundle under "file_from_app", separate
		// from the form parameters.
		attachedData.putString("file_from_app", logoPath);

		httpService.startRequest("/uploadFile/uploadApi", HttpMethod.POST,
				parameters, attachedData, new UploadLogoResponseHandler());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent) {

		super.onActivityResult(requestCode, resultCode, paramIntent);

		// Cancelled camera, crop or gallery results are ignored, so the earlier logo state is
		// kept.
		if (resultCode != RESULT_OK) {
			return;
		}

		// Request codes chain like this: camera 7000 or gallery 7002 leads to crop 7001, which
		// leads to upload.
		switch (requestCode) {
		// photo taken with the camera
		case 7000:
			cropSourceUri = photoUri;
			cropPhoto();
			break;
		// cropped image ready to upload
		case 7001:
			// The crop wrote its output to photoUri, so the image is read from there rather than
			// from the result intent.
			Bitmap bitmap = decodeBitmap(photoUri);
			if (bitmap != null) {
				logoPath = ImageUtils.saveBitmapToCache(this, bitmap);
				uploadLogo();
			}
			break;
		// image picked from the gallery
		case 7002:
			try {
				// A new MediaStore entry is created so the crop output does not overwrite the
				// picked image.
				cropSourceUri = paramIntent.getData();
				photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
						new ContentValues());
				cropPhoto();
			} catch (Exception localException) {
			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onClick(View view) {
		
		// Taps closer together than FastClickUtils allows are dropped, so one tap cannot open two
		// dialogs or send two requests.
		if (FastClickUtils.isFastClick()  ){
			return;
		}
		
		switch (view.getId()) {

		case R.id.nav_title_imagebtn_back:
			confirmExit();
			break;

		case R.id.club_create_iv_logo:
			showLogoPicker();
			break;

		// Tapping anywhere on the row toggles the checkbox, and the tip is then refreshed to
		// match.
		case R.id.club_create_linearlayout_joinlimit:
			joinLimitCheck.setChecked(!joinLimitCheck.isChecked());
			updateJoinLimitTip();
			break;

		case R.id.club_create_btn_do:
			submit();
			break;
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {

		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onDestroy() {

		// This is skipped when onServiceDisconnected has already cleared the connection.
		if (serviceConnection != null) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The flag is cleared after the first resume, so binding happens once after onCreate and
		// not on every return to the screen.
		if (pendingBind) {
			bindHttpService();
		}
		pendingBind = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires the window feature to be requested before setContentView, and the
		// custom title layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_club_create);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.nav_title_common);

		// This is the default crop target, used until takePhoto or a gallery pick replaces it.
		photoUri = Uri.parse("file:///sdcard/imguploadtmp.jpg");

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.containsKey("clubItem")) {
				club = (Post2) bundle.getSerializable("clubItem");
			}
		}

		// The default picture is shown while loading, for an empty URI and on failure.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic100b)
				.showImageForEmptyUri(R.drawable.default_pic100b)
				.showImageOnFail(R.drawable.default_pic100b)
				.delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

		// Must come after club and displayOptions are set, because fillViews uses both.
		initViews();

		pendingBind = true;

	}
}
