/*
 * Lets the signed-in user edit their profile: avatar, sex, area and a custom location, with a link
 * to a tag screen. onCreate fills the form from UserSession and sets a flag so that onResume binds
 * HttpConnectionService once, and every network call here needs that bound service. A new avatar
 * goes from camera or gallery to the system crop activity, then to a cache file, then to an
 * upload, and only the uploaded file name is sent later with the profile. Saving posts the form,
 * copies the server's reply into UserSession, broadcasts a user-change action and finishes with a
 * reload flag.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.ProvinceCityPickerPopup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import app.model.AreaCache;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import app.util.ImageUtils;
import app.util.ScreenUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WCPersonalUpdateActivity extends Activity implements View.OnClickListener{

    private ImageView avatarView;
    private RadioGroup sexRadioGroup;
    private RelativeLayout areaLayout;
    EditText areaEdit;
    private EditText locationEdit;
    private ProvinceCityPickerPopup areaPopup;
    private TextView tagsView;
    private HttpConnectionService connectionService;
    private HttpServiceConnection serviceConnection;
    /**
     * Set in onCreate and cleared in onResume, so the service is bound on the first resume only,
     * not again when the camera, gallery or tag screen returns.
     */
    private boolean pendingBind = false;
    private ProgressDialog progressDialog;
    /**
     * Becomes true only after an upload succeeds; saveProfile adds the avatar key only then, so an
     * upload that never finished leaves the server avatar unchanged.
     */
    private boolean hasNewAvatar = false;
    /**
     * Path returned by ImageUtils.saveBitmapToCache for the cropped image; uploadAvatar does
     * nothing while it is null.
     */
    private String localAvatarPath;

	/**
	 * Crop output target, and for the camera also the capture target; takePhoto and each gallery
	 * pick replace it with a new MediaStore row.
	 */
	private Uri photoUri;
	/**
	 * Crop input: photoUri after a camera capture, the picked item's URI after a gallery pick.
	 */
	private Uri cropSourceUri;
	/**
	 * Server file name from the upload reply, sent as the avatar value when the profile is saved.
	 */
	private String uploadedAvatarName;

    // area selected
    int selectedAreaParentIndex = -1;
    /**
     * Index pair into AreaCache, parent first, then child; -1 means none, and saveProfile sends
     * area ids only when both are 0 or more.
     */
    int selectedAreaIndex = -1;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions avatarOptions;

    /**
     * Returns null for a null URI or a FileNotFoundException from the resolver, and also when
     * BitmapFactory cannot decode the stream, so callers must check for null.
     */
    private Bitmap decodeBitmap(Uri uri) {
        Bitmap bm = null;
        if (uri != null) {
            InputStream in;
            try {
                in = getContentResolver().openInputStream(uri);
                bm = BitmapFactory.decodeStream(in);
            } catch (FileNotFoundException e) {
            }
        }

        return bm;
    }

    /**
     * Binding is asynchronous: connectionService stays null until
     * HttpServiceConnection.onServiceConnected runs, so a request made right after this call still
     * finds no service.
     */
    private void bindConnectionService() {
        Intent httpService = new Intent(this, HttpConnectionService.class);
        serviceConnection = new HttpServiceConnection();
        bindService(httpService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * When the service is not bound yet this only starts a bind; the profile is not sent and the
     * user has to tap save again.
     */
    private void postUpdate(Bundle extraParams) {
        if (connectionService != null) {
            showProgress(true, "请稍等...");
            connectionService.startRequest("user/updateApi", HttpUtils.HttpMethod.POST, extraParams, new UpdateResponseCallback());
        } else {
            bindConnectionService();
        }
    }

    /**
     * Any current dialog is dismissed first, so only one is tracked at a time; passing false just
     * hides it.
     */
    private void showProgress(boolean show, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            progressDialog = DialogUtils.createProgressDialogWithMessage(this, message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Validates the location, collects sex, area ids, location and an uploaded avatar name into
     * one Bundle, and posts it through postUpdate.
     */
    private void saveProfile() {
        ScreenUtil.hideKeyboard(this.locationEdit);
        String location = locationEdit.getText().toString().trim();
        // Length is counted after trimming: "  abcde  " counts 5, while 11 characters are
        // rejected, the keyboard is reopened and nothing is sent.
        if (location.length() > 10) {
            WCApplication.showToast(this, "最多10个字");
            ScreenUtil.showKeyboard(this.locationEdit);
            return;
        }

        Bundle extras = new Bundle();

        // Any state other than female, including no button checked, sends 1; fillUserInfo maps sex
        // above 0 to male, so loading and saving agree.
        if (sexRadioGroup.getCheckedRadioButtonId() == R.id.personal_update_radiobtn_sex_female) {
            extras.putInt("sex", 0);
        } else {
            extras.putInt("sex", 1);
        }

        if (selectedAreaParentIndex >= 0 && selectedAreaIndex >= 0) {
            // Indexes are turned back into server ids through AreaCache; for example indexes (2,
            // 0) send the id of the third parent area and of its first child.
            int areaParentId = AreaCache.getInstance().getIdAt(selectedAreaParentIndex);
            int areaId = AreaCache.getInstance().getChildIdAt(selectedAreaParentIndex, selectedAreaIndex);
            extras.putInt("areaParentId", areaParentId);
            extras.putInt("areaId", areaId);
        }

        extras.putString("customLocation", location);

        if (hasNewAvatar) {
            extras.putString("avatar", uploadedAvatarName);
        }

        postUpdate(extras);
    }

    /**
     * Must run after setContentView and after avatarOptions is built, because fillUserInfo uses
     * both the views and those display options.
     */
    private void initViews() {
        RelativeLayout pnlTitle = (RelativeLayout) findViewById(R.id.nav_title_rl);
        pnlTitle.setBackgroundResource(R.color.theme_main_navi_color);
        ImageButton btnBack = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
        btnBack.setOnClickListener(this);
        TextView textView = (TextView)findViewById(R.id.nav_title_title_text);
        textView.setText("修改个人资料");
        Button btnSave = (Button)findViewById(R.id.nav_title_btn_right);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setText("确定");
        btnSave.setOnClickListener(this);

        this.avatarView = (ImageView) findViewById(R.id.personal_update_iv_avatar);
        this.avatarView.setOnClickListener(this);

        this.sexRadioGroup = (RadioGroup) findViewById(R.id.personal_update_radiogroup_sex);
        this.areaLayout = (RelativeLayout) findViewById(R.id.personal_update_rl_user_area);
        this.areaLayout.setOnClickListener(this);
        this.areaEdit = (EditText) findViewById(R.id.personal_update_et_user_area);
        this.areaEdit.setOnClickListener(this);
        this.locationEdit = (EditText) findViewById(R.id.personal_update_et_user_custom_location);
        this.tagsView = (TextView) findViewById(R.id.personal_update_et_user_tags);
        this.tagsView.setOnClickListener(this);
        fillUserInfo();
    }

    /**
     * Copies the session user into the form; later edits stay local until saveProfile succeeds.
     */
    private void fillUserInfo() {
        // avatar
        imageLoader.displayImage(UserSession.getInstance().getUser().getAvatar(), this.avatarView, avatarOptions, null);
        // sex
        sexRadioGroup.check(UserSession.getInstance().getUser().getSex() > 0 ? R.id.personal_update_radiobtn_sex_male : R.id.personal_update_radiobtn_sex_female);
        // area
        selectedAreaParentIndex = AreaCache.getInstance().toIndex(UserSession.getInstance().getUser().getAreaParentId());
        // The child index is looked up under the parent id, and this pair also sets the picker's
        // start position and the area text.
        selectedAreaIndex = AreaCache.getInstance().childIndexById(UserSession.getInstance().getUser().getAreaParentId(), UserSession.getInstance().getUser().getAreaId());
        this.areaEdit.setText(AreaCache.getInstance().getFullName(selectedAreaParentIndex, selectedAreaIndex));
        // custom location
        if (IdUtils.isNotEmpty(UserSession.getInstance().getUser().getCustomLocation())) {
            this.locationEdit.setText(IdUtils.nullToEmpty(UserSession.getInstance().getUser().getCustomLocation()));
        }
        // tags
        refreshTagsText();
    }

    /**
     * A null or empty tag array shows the prompt text; otherwise the tags are joined with ", ". It
     * runs again when the tag screen returns OK.
     */
    private void refreshTagsText() {
        if (UserSession.getInstance().getUser().getTags() != null && UserSession.getInstance().getUser().getTags().length > 0) {
            this.tagsView.setText("【爱好】" + IdUtils.joinStrings(UserSession.getInstance().getUser().getTags(), ", "));
        } else {
            this.tagsView.setText("点击设置爱好");
        }
    }

    private void showAreaPicker() {
        AppHelper.getInstance().pageSize = -1;
        AppHelper.getInstance().pageIndex = -1;

        areaPopup = new ProvinceCityPickerPopup(this);
        // Negative indexes are clamped to 0, so with no saved area the picker opens on the first
        // parent and first child.
        areaPopup.show(findViewById(R.id.personal_update_scrollview_main), Math.max(selectedAreaParentIndex, 0), Math.max(selectedAreaIndex, 0));
        // The listener gets this activity; areaEdit and both selected index fields are
        // package-visible, so it can update them.
        areaPopup.setOnDismissListener(new PersonalAddressDismissListener(this));
    }

    private void openTagPicker() {
        Intent intent = new Intent(this, MyPersonTagActivity.class);
        // Request code 9000 is handled in onActivityResult by refreshing the tag text.
        this.startActivityForResult(intent, 9000);
    }

	/**********************************************************************************************
	 * 选择头像
	 * *******************************************************************************************/
	private void showAvatarDialog() {
		// Item order matters to PersonalUpdateDialogListener: index 0 is camera, index 1 is
		// gallery.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置个人头像")
				.setItems(new String[]{"拍照", "相册"}, new PersonalUpdateDialogListener(this))
				.show();
	}

	/**
	 * Inserts an empty MediaStore image row and asks the camera to write the photo there; the
	 * result comes back as request 7000.
	 */
	final void takePhoto() {
		Intent getImageByCamera = new Intent();
		ContentValues values = new ContentValues();
		photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(getImageByCamera, 7000);
	}

	/**
	 * Uses cropSourceUri when set, else photoUri, and asks for a square crop scaled to 640 by 640
	 * as JPEG; the result comes back as request 7001.
	 */
	private void cropImage() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cropSourceUri != null ? cropSourceUri : photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("scale", true);
		// The output goes to photoUri and return-data is false. Case 7001 therefore decodes
		// the result from photoUri rather than from the intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 7001);
	}

	/**
	 * The chosen image's URI arrives in the result intent's data for request 7002.
	 */
	final void pickImage() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, 7002);
	}

	/**
	 * Sends the cached file as field file_from_app with a name built from the prefix /p/ua/a_;
	 * without a bound service it only starts a bind and this image is not uploaded.
	 */
	private void uploadAvatar() {
		if(localAvatarPath != null) {
			if (connectionService != null) {
				String fileName = AppHelper.buildImageFileName("/p/ua/a_");
				// Created directly rather than through showProgress; UploadResponseCallback
				// dismisses it.
				progressDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				Bundle urlParams = new Bundle();
				urlParams.putString("file_name", fileName);
				Bundle filesParams = new Bundle();
				filesParams.putString("file_from_app", localAvatarPath);
				connectionService.startRequest("/uploadFile/uploadApi", HttpUtils.HttpMethod.POST, urlParams, filesParams, new UploadResponseCallback());
			} else {
				this.bindConnectionService();
			}
		}
	}

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results for every request code are ignored, leaving the avatar and
        // tags as they were.
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
				case 7000:
					// Camera path: the captured file is cropped and the crop overwrites it at the
					// same URI.
					cropSourceUri = photoUri;
					cropImage();
					break;
				case 7001:
					// Crop path: the cropped image is read from photoUri, cached, then uploaded.
					Bitmap coolImage = decodeBitmap(photoUri);
					if (coolImage != null) {
						localAvatarPath = ImageUtils.saveBitmapToCache(this, coolImage);
						uploadAvatar();
					}
					break;
				case 7002:
					// A null data intent throws inside this try and is swallowed, so no crop
					// starts.
					try {
						// The picked image is the crop source; the output goes to a new
						// photoUri so the original is left untouched.
						cropSourceUri = data.getData();
						photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
						cropImage();
					}catch (Exception e){

					}
					break;

                case 9000:
                    refreshTagsText();
                    // Other screens listening for this action can reload the user after the tags
                    // changed.
                    Intent intent = new Intent();
                    intent.setAction("kBroadcast_Login_New_User");
                    sendBroadcast(intent);
                    break;

                default:break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps, as judged by FastClickUtils, are dropped so dialogs and requests do
        // not start twice.
        if (FastClickUtils.isFastClick()) {
            return;
        }

        switch(view.getId()) {
            case R.id.nav_title_imagebtn_back:
                finish();
                break;
            case R.id.nav_title_btn_right:
                saveProfile();
                break;
            case R.id.personal_update_iv_avatar:
                showAvatarDialog();
                break;
            case R.id.personal_update_rl_user_area:
            case R.id.personal_update_et_user_area:
                showAreaPicker();
                break;
            case R.id.personal_update_et_user_tags:
                openTagPicker();
                break;
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_personal_update);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

		// Starting crop target only; both avatar paths replace it with a MediaStore URI before any
		// crop runs.
		photoUri = Uri.parse("file:///sdcard/imguploadtmp.jpg");

        // Same placeholder for loading and for an empty URI, cached in memory and on disk, drawn
        // round with a 70dp corner radius.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user_avatar40b_cir).showImageForEmptyUri(R.drawable.icon_user_avatar40b_cir).delayBeforeLoading(0)
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(ScreenUtil.dpToPx(70.0F))).build();

        initViews();

        this.pendingBind = true;
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while serviceConnection is set; onServiceDisconnected clears it, and then
        // no unbind is made here.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page tracking label is the same in onPause and onResume so start and end pair up.
        AppHelper.trackPageEnd(this, "更新头像");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "更新头像");

        if (pendingBind) {
            this.bindConnectionService();
        }
        pendingBind = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Stores the bound service for postUpdate and uploadAvatar; the cast requires the binder to be
     * HttpConnectionService.LocalBinder.
     */
    public class HttpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) iBinder;
            connectionService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the connection reference is cleared; connectionService keeps its last value.
            serviceConnection = null;
        }
    }

    private class UpdateResponseCallback extends SimpleRequestCallback {

        @Override
        public void onSuccess(String response) {
            showProgress(false, null);
            try {
                JSONObject json = JsonUtils.parseResponse(WCPersonalUpdateActivity.this, response);
                // Success needs a parsed reply, a state of 0 and a non-null data object; anything
                // else shows the retry toast and keeps the screen open.
                if (json != null && json.getInt("state") == 0 && !json.isNull("data")) {
                    WCApplication.showToast(WCPersonalUpdateActivity.this, "修改成功");

                    JSONObject data = json.getJSONObject("data");
                    // Fields are set in this order; a missing key throws partway, leaving earlier
                    // setters applied, and the catch below keeps the screen open with no further
                    // message.
                    UserSession.getInstance().getUser().setAvatar(data.getString("avatar"));
                    UserSession.getInstance().getUser().setSex(data.getInt("sex"));
                    UserSession.getInstance().getUser().setAreaId(data.getInt("areaId"));
                    UserSession.getInstance().getUser().setAreaParentId(data.getInt("areaParentId"));
                    UserSession.getInstance().getUser().setCustomLocation(data.getString("customLocation"));
                    UserSession.getInstance().getUser().setProfile(data.getString("profile"));
                    UserSession.getInstance().refresh();

                    Intent i = new Intent();
                    i.setAction("kBroadcast_Login_New_User");
                    sendBroadcast(i);

                    // The caller gets RESULT_OK with shouldReloadPersonal true so it can reload
                    // its own profile view.
                    Intent intent = new Intent();
                    intent.putExtra("shouldReloadPersonal", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    WCApplication.showToast(WCPersonalUpdateActivity.this, "请重试");
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Handles the avatar upload reply: on state 0 it keeps the server file name, marks a new
     * avatar and shows the local image; otherwise it shows the retry toast.
     */
    private class UploadResponseCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String response) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            try {
                JSONObject result = JsonUtils.parseResponse(WCPersonalUpdateActivity.this, response);
                if (result != null && result.getInt("state") == 0) {
                    WCApplication.showToast("上传成功");
                    // A reply without data or file_name throws and goes to the retry toast, so
                    // hasNewAvatar stays false.
                    uploadedAvatarName = result.getJSONObject("data").getString("file_name");
                    hasNewAvatar = true;
                    // Uri.parse(...).toString() gives back the same string, so this decodes the
                    // cached file path; the circle bitmap replaces the image shown earlier.
                    Bitmap tmpBitmap = BitmapFactory.decodeFile(Uri.parse(localAvatarPath).toString());
                    avatarView.setImageBitmap(ScreenUtil.toCircle(tmpBitmap));
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException ex) {
                WCApplication.showToast("请重试");
            }
        }
    }
}
