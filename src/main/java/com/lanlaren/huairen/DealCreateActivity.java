/*
 * Runs the form for posting a listing of one of four kinds, where dealKind 1, 2, 3 and 5 pick the
 * used-goods, house, job and carpool layouts and createType picks the supply or demand variant,
 * both read from the launching intent. onCreate chooses the layout and initViews finds the
 * widgets. submit runs the validator for the kind, then the shared address and contact checks,
 * each writing fields into one Bundle before a confirm dialog receives it. postDeal sends such a
 * bundle as a POST to "deal/createApi", and CreateDealCallback decides what the user sees next.
 * Photos go from addPhoto through onActivityResult, uploadImage and uploadSelectedImage to
 * UploadImageCallback, which adds each stored file to photoItems. Both network paths need
 * httpService, which is filled in asynchronously after bindHttpService; the first onResume starts
 * the binding.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.list.ChoosePhotoAdapter;
import app.list.PhotoItem;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ImageUtils;
import app.util.Logger;
import app.util.ScreenUtil;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;
import com.lanlaren.huairen.view.DateTimePickerWindow;
import com.lanlaren.huairen.view.SingleWheelPickerPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on every interactive widget of the form itself; popups, dialogs and the
 * camera, gallery and map screens report back through separate listener objects and
 * onActivityResult.
 */
public class DealCreateActivity extends Activity implements View.OnClickListener {

    /**
     * Interprets the reply to "deal/createApi". State 0 with no data counts as a plain success and
     * closes the screen. State 0 with a data object asks the user to share, handing baseinfo to
     * the button listener. State 1001 shows the server's data text as a message. Every other state
     * shows a retry toast.
     */
    class CreateDealCallback extends SimpleRequestCallback {
        final DealCreateActivity activity = DealCreateActivity.this;

        private CreateDealCallback() {
        }

        @Override
        public void onSuccess(String response) {
            // The progress dialog from postDeal is dismissed before parsing, so every branch
            // below, including the JSONException branch, leaves no spinner on screen.
            showLoading(false, null);
            try {
                JSONObject parseResponse = JsonUtils.parseResponse(DealCreateActivity.this, response);
                // When parseResponse returns null, the short-circuit sends control to the generic
                // retry toast without reading "state".
                if (parseResponse == null || parseResponse.getInt("state") != 0) {
                    if (parseResponse == null || parseResponse.getInt("state") != 1001) {
                        WCApplication.showToast("请重试");
                    } else if (parseResponse.isNull("data")) {
                        WCApplication.showToast("发布失败");
                    } else {
                        new AlertDialog.Builder(DealCreateActivity.this).setTitle("温馨提示").setMessage(parseResponse.getString("data")).setNegativeButton("确定", null).show();
                    }
                } else if (parseResponse.isNull("data")) {
                    WCApplication.showToast("发布成功");
                    DealCreateActivity.this.onCreateSuccess();
                } else {
                    // getJSONObject throws when data holds a plain string rather than an object,
                    // so such a reply ends in the catch block's retry toast.
                    JSONObject data = parseResponse.getJSONObject("data");
                    if (data == null || data.isNull("baseinfo")) {
                        // Reached when the data object has no baseinfo. The whole data value is
                        // shown as the message, and the button listener receives only the
                        // callback.
                        new AlertDialog.Builder(DealCreateActivity.this).setTitle("温馨提示").setMessage(parseResponse.getString("data")).setNegativeButton("确定", new DealCreateRetryListener(this)).show();
                        return;
                    }
                    JSONObject baseinfo = data.getJSONObject("baseinfo");
                    new AlertDialog.Builder(DealCreateActivity.this).setTitle("请点击右下角“分享”按钮").setMessage(data.getString("tipMsg") + "(^_^)分享给好友吧！").setNegativeButton("确定", new DealCreateSubmitListener(this, baseinfo)).show();
                }
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * Receives the local binder of HttpConnectionService. Until onServiceConnected runs,
     * httpService stays null, and postDeal and uploadSelectedImage then bind again instead of
     * sending.
     */
    public class HttpServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DealCreateActivity.this.httpService = ((HttpConnectionService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the connection field is cleared, so onDestroy skips unbindService afterwards,
            // while httpService keeps its last reference.
            DealCreateActivity.this.serviceConnection = null;
        }
    }

    /**
     * Handles the reply to an image upload. On state 0 it records the server's file name and full
     * path with the local compressed path in a new PhotoItem, then grows the grid. Any other
     * state, or a reply missing those fields, only shows a retry toast.
     */
    private class UploadImageCallback extends SimpleRequestCallback {
        private UploadImageCallback() {
        }

        @Override
        public void onSuccess(String response) {
            // This dialog was created directly in uploadSelectedImage rather than through
            // showLoading, so it is dismissed here by hand.
            if (DealCreateActivity.this.loadingDialog != null) {
                DealCreateActivity.this.loadingDialog.dismiss();
                DealCreateActivity.this.loadingDialog = null;
            }
            try {
                JSONObject parseResponse = JsonUtils.parseResponse(DealCreateActivity.this, response);
                if (parseResponse == null || parseResponse.getInt("state") != 0) {
                    WCApplication.showToast("请重试");
                    return;
                }
                WCApplication.showToast("上传成功");
                String fileFullPath = parseResponse.getJSONObject("data").getString("fileFullPath");
                String fileName = parseResponse.getJSONObject("data").getString("file_name");
                // imagePath is read when the reply arrives. The non-cancelable dialog shown for
                // the upload keeps the user from picking another image in between.
                PhotoItem photoItem = new PhotoItem(DealCreateActivity.this.imagePath, fileName, fileFullPath);
                DealCreateActivity.this.photoItems.add(photoItem);
                DealCreateActivity.this.updatePhotoGrid();
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }

    public final String TAG;
    private EditText companyEdit;
    private SingleWheelPickerPopup categoryPicker;//分类
    /**
     * Position chosen in the category picker, or -1 while none has been chosen. validateGoods
     * sends it 1-based as pCategoryId.
     */
    int categoryIndex;
    private EditText contactPersonEdit;//联系人
    private EditText contactPhoneEdit;//联系电话
    /**
     * Read by onActivityResult for request code 0, where the content resolver query on this uri
     * yields the file path to upload.
     */
    Uri photoUri;//图片uri
    private SingleWheelPickerPopup colorPicker;//成色
    private DateTimePickerWindow datePicker;//日期
    /**
     * Listing kind taken from the "dealKind" extra. It selects the layout, theme color, validator,
     * upload path prefix and tracking page name, and only 1, 2, 3 and 5 have branches.
     */
    int dealKind;
    private EditText descriptionEdit;//描述
    private EditText educationEdit;//学历
    private EditText endPlaceEdit;//终止地点
    private EditText experienceEdit;//经验
    /**
     * Variant within the kind, taken from the "curCreateType" extra. 0 is the supply side for
     * every kind. Houses also use 2 for a supply variant (selling) and 3 for a demand variant.
     */
    private int createType;
    private SingleWheelPickerPopup seatNumberPicker;
    /**
     * Seat picker position, -1 until chosen. The picker lists "1" to "6", so positions 0 to 5
     * become seatNum 1 to 6.
     */
    int seatIndex;
    EditText startTimeEdit;//时间
    private EditText addressEdit;//地址
    private EditText carModelEdit;//车型
    private EditText carPriceEdit;//钱
    private EditText goodsPriceEdit;//钱
    private EditText houseAreaEdit;//面积
    private EditText housePriceEdit;//钱
    private EditText jobAddressEdit;//工作地点
    private EditText salaryEdit;//薪水
    private EditText startPlaceEdit;//开始地点
    private EditText startTimeMessageEdit;//时间补充
    private EditText titleEdit;//标题
    private EditText totalNumberEdit;//数量
    /**
     * Departure time as "yyyy-MM-dd HH:mm:ss" text. It stays null until the date picker supplies
     * it, and validateCarpool treats null or empty as not chosen.
     */
    String startTime;
    private SingleWheelPickerPopup priceTypePicker;
    int priceTypeIndex;
    EditText goodsPriceTypeEdit;
    int newOldIndex;
    EditText goodsNewOldEdit;
    EditText seatNumberEdit;
    private GridView photoGrid;
    private ChoosePhotoAdapter photoAdapter;
    /**
     * Backing list of the photo grid's adapter, created only for layouts that have the photo
     * module. It stays null otherwise, which joinImageUrls allows for.
     */
    List<PhotoItem> photoItems;
    EditText goodsKindEdit;
    private ProgressDialog loadingDialog;
    private HttpConnectionService httpService;
    private HttpServiceConnection serviceConnection;
    private String imagePath;
    /**
     * 0 means no map point has been picked. Any value whose absolute size is below 0.01 is treated
     * the same way in submit, openMapPicker and onActivityResult.
     */
    private double latitude;
    private double longitude;
    /**
     * Set per kind and variant in initViews. When true, submit requires an address text and a map
     * point, and addressEdit and addressTip are looked up.
     */
    private boolean needsAddress;
    /**
     * Set in onCreate and cleared by the first onResume, so the service is bound once per created
     * activity rather than on every resume.
     */
    private boolean pendingBind;
    private ImageView addressTip;
    /**
     * Resolved in onCreate from the kind's color resource. It paints the photo pick row and is
     * passed to the map screen as "currentThemeColor".
     */
    private int themeColor;

    public DealCreateActivity() {
        this.TAG = "DealCreateActivity";
        this.pendingBind = false;
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        // -1 in each picker index means nothing chosen yet. Validators test for a negative value
        // before converting to the 1-based codes they send.
        this.priceTypeIndex = -1;
        this.categoryIndex = -1;
        this.newOldIndex = -1;
        this.seatIndex = -1;
    }

    /**
     * Compression runs before the upload, and its result replaces imagePath. The same field is
     * later paired with the server's reply in UploadImageCallback.
     */
    private void uploadImage(String path) {
        this.imagePath = ImageUtils.compressImage(this, path);
        uploadSelectedImage();
    }

    /**
     * Any open dialog is dismissed first, so at most one progress dialog exists. Calling with show
     * false only closes it. The new dialog cannot be cancelled with back, so it stays until the
     * request's callback closes it.
     */
    private void showLoading(boolean show, String message) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        if (show) {
            this.loadingDialog = DialogUtils.createProgressDialogWithMessage(this, message);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        }
    }

    /**
     * Checks the used-goods form in screen order and stops at the first failing field, showing a
     * toast and focusing or opening the control for it. The bundle keeps whatever was written
     * before the failure. Only createType 0 (selling) needs price, price type, category and
     * condition; both variants need a title of 1 to 30 trimmed characters and a description of 1
     * to 1000.
     */
    private boolean validateGoods(Bundle bundle) {
        boolean isSupply = true;
        boolean valid = false;
        if (this.createType != 0) {
            isSupply = false;
        }
        bundle.putInt("supplyOrDemand", isSupply ? 1 : 2);
        String text = this.titleEdit.getText().toString().trim();
        if (text.length() < 1) {
            WCApplication.showToast(this, "请填写标题");
            ScreenUtil.showKeyboard(this.titleEdit);
        } else if (text.length() > 30) {
            WCApplication.showToast(this, "标题最多30个字");
            ScreenUtil.showKeyboard(this.titleEdit);
        } else {
            bundle.putString("title", text);
            if (isSupply) {
                text = this.goodsPriceEdit.getText().toString().trim();
                if (text.length() < 1) {
                    WCApplication.showToast(this, "请填写售价");
                    ScreenUtil.showKeyboard(this.goodsPriceEdit);
                    return false;
                } else if (text.length() > 15) {
                    WCApplication.showToast(this, "售价最多15个字");
                    ScreenUtil.showKeyboard(this.goodsPriceEdit);
                    return false;
                } else {
                    bundle.putString("price", text);
                    if (this.priceTypeIndex < 0) {
                        WCApplication.showToast(this, "请选择售价说明");
                        showPriceTypePicker();
                        return false;
                    }
                    // Picker positions are 0-based and the sent codes 1-based. For example,
                    // position 0 is sent as priceType 1. categoryId is always sent as 0 alongside
                    // the parent category.
                    bundle.putInt("priceType", this.priceTypeIndex + 1);
                    if (this.categoryIndex < 0) {
                        WCApplication.showToast(this, "请选择类别");
                        showCategoryPicker();
                        return false;
                    }
                    bundle.putInt("pCategoryId", this.categoryIndex + 1);
                    bundle.putInt("categoryId", 0);
                    if (this.newOldIndex < 0) {
                        WCApplication.showToast(this, "请选择成色");
                        showNewOldPicker();
                        return false;
                    }
                    bundle.putInt("newOldPercent", this.newOldIndex + 1);
                }
            }
            text = this.descriptionEdit.getText().toString().trim();
            if (text.length() < 1) {
                WCApplication.showToast(this, "请填写详细信息");
                ScreenUtil.showKeyboard(this.descriptionEdit);
            } else if (text.length() > 1000) {
                WCApplication.showToast(this, "描述最多1000个字");
                ScreenUtil.showKeyboard(this.descriptionEdit);
            } else {
                bundle.putString("description", text);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Broadcasts the "kBroadcast_CreateDealSuccess" action before closing, so receivers elsewhere
     * in the app hear of the new listing even though this screen returns no result.
     */
    final void onCreateSuccess() {
        Intent intent = new Intent();
        intent.setAction("kBroadcast_CreateDealSuccess");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Validates the house form. createType 0 and 2 are supply, and kind is createType plus one, so
     * 0 to 3 become 1 to 4. Supply needs a price of 1 to 15 characters and an area of 1 to 4
     * characters: "1200" passes and "12000" is rejected. Only the length is checked, not the
     * digits.
     */
    private boolean validateHouse(Bundle bundle) {
        boolean isSupply = true;
        boolean valid = false;
        if (!(this.createType == 0 || this.createType == 2)) {
            isSupply = false;
        }
        bundle.putInt("supplyOrDemand", isSupply ? 1 : 2);
        bundle.putInt("kind", this.createType + 1);
        String text = this.titleEdit.getText().toString().trim();
        if (text.length() < 1) {
            WCApplication.showToast(this, "请填写标题");
            ScreenUtil.showKeyboard(this.titleEdit);
        } else if (text.length() > 30) {
            WCApplication.showToast(this, "标题最多30个字");
            ScreenUtil.showKeyboard(this.titleEdit);
        } else {
            bundle.putString("title", text);
            if (isSupply) {
                text = this.housePriceEdit.getText().toString().trim();
                if (text.length() < 1) {
                    WCApplication.showToast(this, "请填写价格");
                    ScreenUtil.showKeyboard(this.housePriceEdit);
                    return false;
                } else if (text.length() > 15) {
                    WCApplication.showToast(this, "价格最多15个字");
                    ScreenUtil.showKeyboard(this.housePriceEdit);
                    return false;
                } else {
                    bundle.putString("price", text);
                    text = this.houseAreaEdit.getText().toString().trim();
                    if (text.length() < 1) {
                        WCApplication.showToast(this, "请输入房屋面积");
                        ScreenUtil.showKeyboard(this.houseAreaEdit);
                        return false;
                    } else if (text.length() > 4) {
                        WCApplication.showToast(this, "请输入正确的房屋面积");
                        ScreenUtil.showKeyboard(this.houseAreaEdit);
                        return false;
                    } else {
                        bundle.putString("houseArea", text);
                    }
                }
            }
            text = this.descriptionEdit.getText().toString().trim();
            if (text.length() < 1) {
                WCApplication.showToast(this, "请填写详细信息");
                ScreenUtil.showKeyboard(this.descriptionEdit);
            } else if (text.length() > 1000) {
                WCApplication.showToast(this, "描述最多1000个字");
                ScreenUtil.showKeyboard(this.descriptionEdit);
            } else {
                bundle.putString("description", text);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Each call creates a new connection object and overwrites serviceConnection, so onDestroy
     * unbinds only the most recent one. BIND_AUTO_CREATE starts the service if it is not already
     * running.
     */
    private void bindHttpService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        this.serviceConnection = new HttpServiceConnection();
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Validates the job form, always sending kind 1. The title goes out under "jobTitle", and the
     * toasts call it a position for recruiters (createType 0) or a title for job seekers.
     * Recruiters must also fill company and salary (up to 20 each), headcount (up to 10), work
     * place (up to 30), and education and experience (up to 15 each).
     */
    private boolean validateJob(Bundle bundle) {
        boolean isSupply = true;
        boolean valid = false;
        if (this.createType != 0) {
            isSupply = false;
        }
        bundle.putInt("supplyOrDemand", isSupply ? 1 : 2);
        bundle.putInt("kind", 1);
        String text = this.titleEdit.getText().toString().trim();
        if (text.length() < 1) {
            WCApplication.showToast(this, "请填写" + (isSupply ? "职位" : "标题"));
            ScreenUtil.showKeyboard(this.titleEdit);
        } else if (text.length() > 30) {
            WCApplication.showToast(this, (isSupply ? "职位" : "标题") + "最多30个字");
            ScreenUtil.showKeyboard(this.titleEdit);
        } else {
            bundle.putString("jobTitle", text);
            if (isSupply) {
                text = this.companyEdit.getText().toString().trim();
                if (text.length() < 1) {
                    WCApplication.showToast(this, "请填写单位名称");
                    ScreenUtil.showKeyboard(this.companyEdit);
                    return false;
                } else if (text.length() > 20) {
                    WCApplication.showToast(this, "单位名称最多20个字");
                    ScreenUtil.showKeyboard(this.companyEdit);
                    return false;
                } else {
                    bundle.putString("company", text);
                    text = this.salaryEdit.getText().toString().trim();
                    if (text.length() < 1) {
                        WCApplication.showToast(this, "请填写待遇");
                        ScreenUtil.showKeyboard(this.salaryEdit);
                        return false;
                    } else if (text.length() > 20) {
                        WCApplication.showToast(this, "待遇最多20个字");
                        ScreenUtil.showKeyboard(this.salaryEdit);
                        return false;
                    } else {
                        bundle.putString("salary", text);
                        text = this.totalNumberEdit.getText().toString().trim();
                        if (text.length() < 1) {
                            WCApplication.showToast(this, "请填写招聘人数");
                            ScreenUtil.showKeyboard(this.totalNumberEdit);
                            return false;
                        } else if (text.length() > 10) {
                            WCApplication.showToast(this, "招聘人数最多10个字");
                            ScreenUtil.showKeyboard(this.totalNumberEdit);
                            return false;
                        } else {
                            bundle.putString("totalNumber", text);
                            text = this.jobAddressEdit.getText().toString().trim();
                            if (text.length() < 1) {
                                WCApplication.showToast(this, "请填写工作地点");
                                ScreenUtil.showKeyboard(this.jobAddressEdit);
                                return false;
                            } else if (text.length() > 30) {
                                WCApplication.showToast(this, "工作地点最多30个字");
                                ScreenUtil.showKeyboard(this.jobAddressEdit);
                                return false;
                            } else {
                                bundle.putString("jobAddress", text);
                                text = this.educationEdit.getText().toString().trim();
                                if (text.length() < 1) {
                                    WCApplication.showToast(this, "请填写学历要求");
                                    ScreenUtil.showKeyboard(this.educationEdit);
                                    return false;
                                } else if (text.length() > 15) {
                                    WCApplication.showToast(this, "学历要求最多15个字");
                                    ScreenUtil.showKeyboard(this.educationEdit);
                                    return false;
                                } else {
                                    bundle.putString("education", text);
                                    text = this.experienceEdit.getText().toString().trim();
                                    if (text.length() < 1) {
                                        WCApplication.showToast(this, "请填写经验要求");
                                        ScreenUtil.showKeyboard(this.experienceEdit);
                                        return false;
                                    } else if (text.length() > 15) {
                                        WCApplication.showToast(this, "经验要求最多15个字");
                                        ScreenUtil.showKeyboard(this.experienceEdit);
                                        return false;
                                    } else {
                                        bundle.putString("experience", text);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            text = this.descriptionEdit.getText().toString().trim();
            if (text.length() < 1) {
                // The same description field is labelled a job description for recruiters and a
                // self-introduction for job seekers, and only the wording of the toast changes.
                WCApplication.showToast(this, "请填写" + (isSupply ? "职位描述" : "自我介绍"));
                ScreenUtil.showKeyboard(this.descriptionEdit);
            } else if (text.length() > 1000) {
                WCApplication.showToast(this, (isSupply ? "职位描述" : "自我介绍") + "最多1000个字");
                ScreenUtil.showKeyboard(this.descriptionEdit);
            } else {
                bundle.putString("description", text);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Builds the request in one bundle. Common fields are added first, then the kind's validator,
     * then the address and contact checks. The bundle is only handed to the confirm dialog's
     * listener when all checks pass. The keyboard is hidden first so the toasts and pickers opened
     * by failed checks are visible.
     */
    private void submit() {
        ScreenUtil.hideKeyboard(this.descriptionEdit);
        Bundle bundle = new Bundle();
        bundle.putInt("dealKind", this.dealKind);
        String joinImageUrls = joinImageUrls();
        // joinImageUrls returns an empty string when no photo was uploaded, and then the "images"
        // key is left out entirely.
        if (joinImageUrls != null && joinImageUrls.length() > 0) {
            bundle.putString("images", joinImageUrls);
        }
        Object validated = null;
        // Each validator writes into the bundle as it goes. When one fails, submit returns and
        // that partly filled bundle is dropped. An unknown dealKind leaves validated null and nothing is
        // sent.
        switch (this.dealKind) {
            case 1:
                if (validateGoods(bundle)) {
                    validated = 1;
                    break;
                }
                return;
            case 2:
                if (validateHouse(bundle)) {
                    validated = 1;
                    break;
                }
                return;
            case 3:
                if (validateJob(bundle)) {
                    validated = 1;
                    break;
                }
                return;
            case 5:
                if (validateCarpool(bundle)) {
                    validated = 1;
                    break;
                }
                return;
            default:
                break;
        }
        if (validated != null) {
            if (this.needsAddress) {
                String text = this.addressEdit.getText().toString().trim();
                if (text.length() < 1) {
                    WCApplication.showToast(this, "请填写地址");
                    ScreenUtil.showKeyboard(this.addressEdit);
                    return;
                } else if (text.length() > 30) {
                    WCApplication.showToast(this, "地址最多30个字");
                    ScreenUtil.showKeyboard(this.addressEdit);
                    return;
                } else {
                    bundle.putString("address", text);
                    // An address without a map point opens the map screen; the point it returns in
                    // onActivityResult lets the next submit pass this check.
                    if (Math.abs(this.latitude) < 0.01d) {
                        WCApplication.showToast(this, "长按地图，设置地点");
                        openMapPicker();
                        return;
                    }
                    // Coordinates are sent as whole microdegrees, with the fraction beyond six
                    // decimals truncated. For example, latitude 31.2304 becomes 31230400.
                    bundle.putInt("latitude", (int) (this.latitude * 1000000.0d));
                    bundle.putInt("longitude", (int) (this.longitude * 1000000.0d));
                }
            }
            String contactPerson = this.contactPersonEdit.getText().toString().trim();
            if (contactPerson.length() < 1) {
                WCApplication.showToast(this, "请填写联系人");
                ScreenUtil.showKeyboard(this.contactPersonEdit);
            } else if (contactPerson.length() > 5) {
                WCApplication.showToast(this, "联系人最多5个字");
                ScreenUtil.showKeyboard(this.contactPersonEdit);
            } else {
                String str;
                bundle.putString("dealPerson", contactPerson);
                String contactPhone = this.contactPhoneEdit.getText().toString().trim();
                // Only the length is checked: any 11-character trimmed text passes, and
                // "1381234567" (10 characters) is rejected.
                if (contactPhone.length() != 11) {
                    WCApplication.showToast(this, "请填写11位电话号码");
                    ScreenUtil.showKeyboard(this.contactPhoneEdit);
                    return;
                }
                bundle.putString("dealPhone", contactPhone);
                // Carpool listings get their own warning because their seat count can still be
                // updated after posting; other kinds can only be deleted.
                if (this.dealKind == 5) {
                    str = "发布之后，可以从‘我的发布’页面更新座位数，或者删除该条信息，其他内容不可更改";
                } else {
                    str = "发布之后内容不可更改，" +
                            "\n可以从‘我的发布’页面删除该条信息";
                }
                new AlertDialog.Builder(this).setTitle("确定要发布吗？").setMessage(str)
                        .setPositiveButton("确定",
                                new DealCreateConfirmListener(this, bundle))
                        .setNegativeButton("取消", null).show();
            }
        }
    }

    /**
     * Validates the carpool form, always sending kind 1. The departure time must fall within the
     * window from 24 hours before now to 72 hours after now. For example, at 10:00 a departure at
     * 09:00 the same day passes, and one four days ahead is rejected. Start and end coordinates
     * are always sent as 0. Only drivers (createType 0) give a fare of 1 to 5 characters and a car
     * model. The description may be empty.
     */
    private boolean validateCarpool(Bundle bundle) {
        boolean isSupply = true;
        boolean valid = false;
        if (this.createType != 0) {
            isSupply = false;
        }
        bundle.putInt("supplyOrDemand", isSupply ? 1 : 2);
        bundle.putInt("kind", 1);
        if (this.startTime == null || this.startTime.length() <= 0) {
            WCApplication.showToast(this, "请选择出发时间");
            showDatePicker();
        } else {
            try {
                // A startTime that does not match this pattern ends in the empty catch block, so
                // the method returns false without any toast.
                Date parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).parse(this.startTime);
                Date date = new Date();
                // 86400000 ms is 24 hours, so a departure up to a day in the past is still
                // accepted.
                if (parse.getTime() < date.getTime() - 86400000) {
                    WCApplication.showToast("出发时间已过");
                    showDatePicker();
                    return false;
                }
                // 259200000 ms is 72 hours, matching the 3-day limit named in the toast and the
                // date picker's title.
                if (parse.getTime() - date.getTime() > 259200000) {
                    WCApplication.showToast("出发时间需在3天以内");
                    showDatePicker();
                    return false;
                }
                bundle.putString("startTime", this.startTime);
                String text = this.startTimeMessageEdit.getText().toString().trim();
                if (text.length() < 1) {
                    WCApplication.showToast(this, "请填写时间补充");
                    ScreenUtil.showKeyboard(this.startTimeMessageEdit);
                } else if (text.length() > 20) {
                    WCApplication.showToast(this, "时间补充最多20个字");
                    ScreenUtil.showKeyboard(this.startTimeMessageEdit);
                } else {
                    bundle.putString("startTimeMessage", text);
                    text = this.startPlaceEdit.getText().toString().trim();
                    if (text.length() < 1) {
                        WCApplication.showToast(this, "请填写起点");
                        ScreenUtil.showKeyboard(this.startPlaceEdit);
                    } else if (text.length() > 30) {
                        WCApplication.showToast(this, "起点最多30个字");
                        ScreenUtil.showKeyboard(this.startPlaceEdit);
                    } else {
                        bundle.putString("startPlace", text);
                        bundle.putInt("startLatitude", 0);
                        bundle.putInt("startLongitude", 0);
                        text = this.endPlaceEdit.getText().toString().trim();
                        if (text.length() < 1) {
                            WCApplication.showToast(this, "请填写终点");
                            ScreenUtil.showKeyboard(this.endPlaceEdit);
                        } else if (text.length() > 30) {
                            WCApplication.showToast(this, "终点最多30个字");
                            ScreenUtil.showKeyboard(this.endPlaceEdit);
                        } else {
                            bundle.putString("endPlace", text);
                            bundle.putInt("endLatitude", 0);
                            bundle.putInt("endLongitude", 0);
                            if (this.seatIndex < 0) {
                                WCApplication.showToast(this, "请选择座位数");
                                showSeatPicker();
                            } else {
                                // Both the total and the remaining seat counts start from the same
                                // picked value. For example, position 2 sends 3 for each.
                                bundle.putInt("seatNum", this.seatIndex + 1);
                                bundle.putInt("remainingSeatNum", this.seatIndex + 1);
                                if (isSupply) {
                                    text = this.carPriceEdit.getText().toString().trim();
                                    if (text.length() < 1) {
                                        WCApplication.showToast(this, "请输入人均车费");
                                        ScreenUtil.showKeyboard(this.carPriceEdit);
                                        return false;
                                    } else if (text.length() > 5) {
                                        WCApplication.showToast(this, "请输入正确的人均车费");
                                        ScreenUtil.showKeyboard(this.carPriceEdit);
                                        return false;
                                    } else {
                                        bundle.putString("price", text);
                                        text = this.carModelEdit.getText().toString().trim();
                                        if (text.length() < 1) {
                                            WCApplication.showToast(this, "请填写车型");
                                            ScreenUtil.showKeyboard(this.carModelEdit);
                                            return false;
                                        } else if (text.length() > 20) {
                                            WCApplication.showToast(this, "车型最多20个字");
                                            ScreenUtil.showKeyboard(this.carModelEdit);
                                            return false;
                                        } else {
                                            bundle.putString("carModel", text);
                                        }
                                    }
                                }
                                text = this.descriptionEdit.getText().toString().trim();
                                if (text.length() > 1000) {
                                    WCApplication.showToast(this, "补充信息最多1000个字");
                                    ScreenUtil.showKeyboard(this.descriptionEdit);
                                } else {
                                    bundle.putString("description", text);
                                    valid = true;
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e) {
            }
        }
        return valid;
    }

    /**
     * Looks up and wires the views of the layout chosen in onCreate, so it must run after
     * setContentView. It decides needsAddress, the title text and which optional modules exist.
     * Fields for widgets that a layout lacks are left null, and the validators only read those
     * fields for the matching kind and variant.
     */
    private void initViews() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.nav_title_rl);
        ((ImageButton) findViewById(R.id.nav_title_imagebtn_back)).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.nav_title_title_text);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.common_set_to_top_tip_linearlayout);
        linearLayout.setOnClickListener(this);
        TextView tipTextView = (TextView) findViewById(R.id.common_set_to_top_tip_textview_tip);
        // setFlags replaces every other flag, so anti-aliasing is turned back on in the next line.
        tipTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tipTextView.getPaint().setAntiAlias(true);
        this.descriptionEdit = (EditText) findViewById(R.id.deal_create_et_desc);
        this.contactPersonEdit = (EditText) findViewById(R.id.deal_create_et_contact_person);
        this.contactPhoneEdit = (EditText) findViewById(R.id.deal_create_et_contact_phonenum);
        // The phone number of the logged-in user is prefilled, so a signed-in user usually passes
        // the 11-character check in submit without typing.
        if (UserSession.getInstance().isLoggedIn()) {
            this.contactPhoneEdit.setText(UserSession.getInstance().getUser().getPhone());
        }
        // The photo module exists only for house supply (createType 0 or 2) and for selling used
        // goods. Because the pick row gets its click listener only here, addPhoto cannot run when
        // photoItems is null.
        if ((this.dealKind == 2 && (this.createType == 0 || this.createType == 2)) || (this.dealKind == 1 && this.createType == 0)) {
            RelativeLayout pickPhotoLayout = (RelativeLayout) findViewById(R.id.deal_create_choosephoto_module_relativelayout_pick);
            pickPhotoLayout.setOnClickListener(this);
            pickPhotoLayout.setBackgroundColor(this.themeColor);
            this.photoGrid = (GridView) findViewById(R.id.deal_create_choosephoto_module_gridview);
            this.photoItems = new ArrayList<>();
            this.photoAdapter = new ChoosePhotoAdapter(this, this.photoItems);
            this.photoGrid.setAdapter(this.photoAdapter);
            this.photoGrid.setOnItemClickListener(new DealImageDeleteClickListener(this));
        }
        // Defaults to true, so an unknown createType under a known kind still requires an address.
        this.needsAddress = true;
        Object hasTitle = null;
        switch (this.dealKind) {
            case 1:
                relativeLayout.setBackgroundResource(R.color.theme_usedgoods_color);
                switch (this.createType) {
                    case 0:
                        this.needsAddress = true;
                        textView.setText("出售二手物品");
                        initGoodsViews();
                        hasTitle = 1;
                        break;
                    case 1:
                        this.needsAddress = false;
                        textView.setText("求购二手物品");
                        initGoodsDemandViews();
                        hasTitle = 1;
                        break;
                    default:
                        hasTitle = 1;
                        break;
                }
                break;
            case 2:
                relativeLayout.setBackgroundResource(R.color.theme_house_color);
                switch (this.createType) {
                    case 0:
                        this.needsAddress = true;
                        textView.setText("我要出租");
                        initHouseSupplyViews();
                        hasTitle = 1;
                        break;
                    case 1:
                        this.needsAddress = false;
                        textView.setText("我想租房");
                        initHouseDemandViews();
                        hasTitle = 1;
                        break;
                    case 2:
                        this.needsAddress = true;
                        textView.setText("我要卖房");
                        initHouseSupplyViews();
                        hasTitle = 1;
                        break;
                    case 3:
                        this.needsAddress = false;
                        textView.setText("我想买房");
                        initHouseDemandViews();
                        hasTitle = 1;
                        break;
                    default:
                        hasTitle = 1;
                        break;
                }
                break;
            case 3:
                relativeLayout.setBackgroundResource(R.color.theme_job_color);
                switch (this.createType) {
                    case 0:
                        this.needsAddress = true;
                        textView.setText("发布招聘信息");
                        initJobSupplyViews();
                        hasTitle = 1;
                        break;
                    case 1:
                        this.needsAddress = false;
                        textView.setText("发布找工作信息");
                        initJobDemandViews();
                        hasTitle = 1;
                        break;
                    default:
                        hasTitle = 1;
                        break;
                }
                break;
            // The carpool branches never set hasTitle, so titleEdit stays null for dealKind 5.
            // validateCarpool does not read it.
            case 5:
                relativeLayout.setBackgroundResource(R.color.theme_carpool_color);
                this.needsAddress = false;
                switch (this.createType) {
                    case 0:
                        textView.setText("我要找乘客");
                        initCarpoolViews();
                        this.descriptionEdit.setHint("请填写您对乘客的性别、出价等方面的要求（1000字以内）");
                        break;
                    case 1:
                        textView.setText("我想求拼车");
                        initCarpoolViews();
                        this.descriptionEdit.setHint("请填写您对车主的性别、要价等方面的要求（1000字以内）");
                        break;
                    default:
                        break;
                }
                break;
            default:
                hasTitle = 1;
                break;
        }
        // Any dealKind other than 5 reaches here with hasTitle set, including unknown kinds.
        if (hasTitle != null) {
            this.titleEdit = (EditText) findViewById(R.id.deal_create_et_title);
        }
        // The tip icon starts unselected and becomes selected in onActivityResult once a usable
        // map point is returned.
        if (this.needsAddress) {
            this.addressEdit = (EditText) findViewById(R.id.deal_create_et_address);
            this.addressTip = (ImageView) findViewById(R.id.deal_create_iv_address_tip);
            this.addressTip.setOnClickListener(this);
            this.addressTip.setSelected(false);
        }
        ((Button) findViewById(R.id.deal_create_btn_do)).setOnClickListener(this);
    }

    /**
     * Shows a blocking progress dialog and sends the bundle. When the service is not yet bound,
     * the dialog is closed, a retry toast is shown and a bind is started, so a later attempt can
     * go through. CreateDealCallback closes the dialog on a reply.
     */
    final void postDeal(Bundle bundle) {
        showLoading(true, "请稍等...");
        if (this.httpService != null) {
            this.httpService.startRequest("deal/createApi", HttpUtils.HttpMethod.POST, bundle, new CreateDealCallback());
        } else {
            showLoading(false, null);
            WCApplication.showToast("请重试");
            bindHttpService();
        }
    }

    /**
     * The price type, category and condition fields each open a picker, through both their row and
     * the text field. The matching cases in onClick map both ids to the same picker.
     */
    private void initGoodsViews() {
        this.goodsPriceEdit = (EditText) findViewById(R.id.deal_create_usedgoods_et_price);
        ((RelativeLayout) findViewById(R.id.deal_create_usedgoods_relativelayout_pricetype)).setOnClickListener(this);
        this.goodsPriceTypeEdit = (EditText) findViewById(R.id.deal_create_usedgoods_et_pricetype);
        this.goodsPriceTypeEdit.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.deal_create_usedgoods_relativelayout_kind)).setOnClickListener(this);
        this.goodsKindEdit = (EditText) findViewById(R.id.deal_create_usedgoods_et_kind);
        this.goodsKindEdit.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.deal_create_usedgoods_relativelayout_newoldpercent)).setOnClickListener(this);
        this.goodsNewOldEdit = (EditText) findViewById(R.id.deal_create_usedgoods_et_newoldpercent);
        this.goodsNewOldEdit.setOnClickListener(this);
    }

    private void initGoodsDemandViews() {
    }

    /**
     * The same supply layout serves renting out and selling, so only the price label changes:
     * createType 2 reads as sale price, anything else as rent.
     */
    private void initHouseSupplyViews() {
        if (this.createType == 2) {
            ((TextView) findViewById(R.id.deal_create_house_tv_price_header)).setText("售    价");
        } else {
            ((TextView) findViewById(R.id.deal_create_house_tv_price_header)).setText("租    金");
        }
        this.housePriceEdit = (EditText) findViewById(R.id.deal_create_house_et_price);
        this.houseAreaEdit = (EditText) findViewById(R.id.deal_create_house_et_housearea);
    }

    private void initHouseDemandViews() {
    }

    private void initJobSupplyViews() {
        this.companyEdit = (EditText) findViewById(R.id.deal_create_job_et_company);
        this.salaryEdit = (EditText) findViewById(R.id.deal_create_job_et_salary);
        this.totalNumberEdit = (EditText) findViewById(R.id.deal_create_job_et_totalnumber);
        this.jobAddressEdit = (EditText) findViewById(R.id.deal_create_job_et_jobaddress);
        this.educationEdit = (EditText) findViewById(R.id.deal_create_job_et_education);
        this.experienceEdit = (EditText) findViewById(R.id.deal_create_job_et_experience);
    }

    private void initJobDemandViews() {
    }

    /**
     * Drivers (createType 0) see the fare and car model rows and get fields for them. Passengers
     * have both rows hidden and those fields stay null, which validateCarpool allows by reading
     * them only for drivers.
     */
    private void initCarpoolViews() {
        boolean isDriver = true;
        if (this.createType != 0) {
            isDriver = false;
        }
        ((RelativeLayout) findViewById(R.id.deal_create_carpool_relativelayout_starttime)).setOnClickListener(this);
        this.startTimeEdit = (EditText) findViewById(R.id.deal_create_carpool_et_starttime);
        this.startTimeEdit.setOnClickListener(this);
        this.startTimeMessageEdit = (EditText) findViewById(R.id.deal_create_carpool_et_starttime_message);
        this.startPlaceEdit = (EditText) findViewById(R.id.deal_create_et_startplace);
        this.endPlaceEdit = (EditText) findViewById(R.id.deal_create_et_endplace);
        TextView textView = (TextView) findViewById(R.id.deal_create_carpool_tv_seatnumber_header);
        textView.setText(isDriver ? "空座位数" : "求座位数");
        textView.setOnClickListener(this);
        this.seatNumberEdit = (EditText) findViewById(R.id.deal_create_carpool_et_seatnumber);
        this.seatNumberEdit.setOnClickListener(this);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.deal_create_carpool_relativelayout_price);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.deal_create_carpool_linearlayout_carmodel);
        if (isDriver) {
            relativeLayout.setVisibility(View.VISIBLE);
            this.carPriceEdit = (EditText) findViewById(R.id.deal_create_carpool_et_price);
            linearLayout.setVisibility(View.VISIBLE);
            this.carModelEdit = (EditText) findViewById(R.id.deal_create_carpool_et_carmodel);
            return;
        }
        relativeLayout.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * Used for both the system back key and the title bar's back button, so leaving always asks
     * first. Cancel leaves the form as it is.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this).setTitle("真的要退出吗？")
                .setMessage("您在本页填写的内容将不会被保存哦")
                .setPositiveButton("确定", new DealCreateCancelListener(this))
                .setNegativeButton("取消", null).show();
    }

    /**
     * The wheel always opens at its first entry rather than the current seatIndex, unlike the
     * goods pickers.
     */
    private void showSeatPicker() {
        ScreenUtil.hideKeyboard(this.descriptionEdit);
        AppHelper.getInstance().pageSize = -1;
        this.seatNumberPicker = new SingleWheelPickerPopup(this, "设置座位数",
                new String[]{"1", "2", "3", "4", "5", "6"});
        this.seatNumberPicker.show(findViewById(R.id.deal_create_scrollview_main), 0);
        this.seatNumberPicker.setOnDismissListener(new DealCreateNumberDismissListener(this));
    }

    private void showDatePicker() {
        ScreenUtil.hideKeyboard(this.descriptionEdit);
        this.datePicker = new DateTimePickerWindow(this, "出发时间(3天以内)");
        // Passes the current startTime, which is null before the first choice, so the picker opens
        // on the earlier selection when there is one.
        this.datePicker.showWithDateTime(findViewById(R.id.deal_create_scrollview_main),
                this.startTime);
        this.datePicker.setOnDismissListener(new DealCreateCategoryDismissListener(this));
    }

    private void showPriceTypePicker() {
        ScreenUtil.hideKeyboard(this.titleEdit);
        AppHelper.getInstance().pageSize = -1;
        this.priceTypePicker = new SingleWheelPickerPopup(this, "售价说明", AppHelper.getInstance().getPriceTypes());
        // Math.max turns the unset index -1 into 0, so the wheel opens at its first entry until a
        // choice has been made.
        this.priceTypePicker.show(findViewById(R.id.deal_create_scrollview_main), Math.max(this.priceTypeIndex, 0));
        this.priceTypePicker.setOnDismissListener(new DealCreateRegionDismissListener(this));
    }

    private void showCategoryPicker() {
        ScreenUtil.hideKeyboard(this.titleEdit);
        AppHelper.getInstance().pageSize = -1;
        this.categoryPicker = new SingleWheelPickerPopup(this, "点击选择类别", AppHelper.getInstance().getGoodsKinds());
        this.categoryPicker.show(findViewById(R.id.deal_create_scrollview_main), Math.max(this.categoryIndex, 0));
        this.categoryPicker.setOnDismissListener(new DealCreateSubRegionDismissListener(this));
    }

    private void showNewOldPicker() {
        ScreenUtil.hideKeyboard(this.titleEdit);
        AppHelper.getInstance().pageSize = -1;
        this.colorPicker = new SingleWheelPickerPopup(this, "选择成色", AppHelper.getInstance().getNewOldPercentages());
        this.colorPicker.show(findViewById(R.id.deal_create_scrollview_main), Math.max(this.newOldIndex, 0));
        this.colorPicker.setOnDismissListener(new DealCreateStreetDismissListener(this));
    }

    /**
     * Starts the map screen with request code 1000, which onActivityResult reads back. A previous
     * point is passed as the starting position only when it is usable by the same 0.01 rule.
     */
    private void openMapPicker() {
        ScreenUtil.hideKeyboard(this.descriptionEdit);
        Intent intent = new Intent(this, WCMapSelectLatLongActivity.class);
        intent.putExtra("currentThemeColor", this.themeColor);
        if (Math.abs(this.latitude) > 0.01d) {
            intent.putExtra("hasInitialData", true);
            intent.putExtra("latitude", this.latitude);
            intent.putExtra("longitude", this.longitude);
        } else {
            intent.putExtra("hasInitialData", false);
        }
        startActivityForResult(intent, 1000);
    }

    /**
     * Uploads the compressed image at imagePath as a multipart-style request: the first bundle
     * carries the server file name and the second the local file under "file_from_app". When the
     * service is not bound yet, it starts binding and returns without sending, so this image is
     * not uploaded by this call.
     */
    private void uploadSelectedImage() {
        if (this.imagePath != null) {
            if (this.httpService == null) {
                bindHttpService();
                return;
            }
            // The storage path prefix depends on the kind: used goods "/p/du/d_", houses
            // "/p/dh/d_", and any other kind "/p/d/d_". AppHelper.buildImageFileName turns the
            // prefix into the file name.
            String str = "/p/d/d_";
            switch (this.dealKind) {
                case 1:
                    str = "/p/du/d_";
                    break;
                case 2:
                    str = "/p/dh/d_";
                    break;
            }
            String buildImageFileName = AppHelper.buildImageFileName(str);
            this.loadingDialog = DialogUtils.createProgressDialogWithMessage(this, "请稍等...");
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
            Bundle bundle = new Bundle();
            bundle.putString("file_name", buildImageFileName);
            Bundle bundle2 = new Bundle();
            bundle2.putString("file_from_app", this.imagePath);
            this.httpService.startRequest("/uploadFile/uploadApi", HttpUtils.HttpMethod.POST, bundle, bundle2,
                    new UploadImageCallback());
        }
    }

    /**
     * The grid is sized to 90 dp per photo so each photo gets its own column. For example, 3
     * photos make it 270 dp wide in pixels. It scrolls toward the newest item and then tells the
     * adapter the list changed.
     */
    final void updatePhotoGrid() {
        this.photoGrid.setLayoutParams(
                new LinearLayout.LayoutParams(ScreenUtil.dpToPx(90.0F) * this.photoItems.size(),
                        LinearLayout.LayoutParams.WRAP_CONTENT));
        this.photoGrid.smoothScrollToPosition(this.photoItems.size());
        this.photoAdapter.notifyDataSetChanged();
    }

    /**
     * Joins the server full paths in upload order with ";" and no trailing separator. For example,
     * three photos give "a;b;c". A null or empty list returns an empty string.
     */
    private String joinImageUrls() {
        if (this.photoItems == null || this.photoItems.size() <= 0) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        boolean first = true;
        for (PhotoItem photoItem : this.photoItems) {
            if (!first) {
                stringBuffer.append(";");
            }
            first = false;
            stringBuffer.append(photoItem.getFullPath());
        }
        return stringBuffer.toString();
    }

    public void addPhoto() {
        // Eight uploaded photos is the limit. The check runs when adding rather than when
        // uploading, so the count means photos already stored on the server.
        if (this.photoItems.size() >= 8) {
            new AlertDialog.Builder(this).setTitle("亲~最多8张哦").setNegativeButton("确定", null).show();
        } else {
            new AlertDialog.Builder(this).setTitle("添加照片")
                    .setItems(new String[]{"拍照", "相册"}, new DealCreateImageSourceListener(this))
                    .show();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled camera, gallery or map result is ignored, and any coordinates already picked
        // are kept.
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled camera, gallery or map result is ignored, and any coordinates already picked
        // are kept.
        if (resultCode == Activity.RESULT_OK) {
            String string;
            Cursor query;
            String[] projection;
            switch (requestCode) {
                case 0:
                    // Request code 0 reads the file path from the row behind photoUri, closes the
                    // cursor and starts the upload.
                    query = getContentResolver()
                            .query(this.photoUri, null, null, null, null);
                    query.moveToFirst();
                    string = query.getString(1);
                    query.close();
                    uploadImage(string);
                    return;
                case 2:
                    try {
                        Uri data = intent.getData();
                        projection = new String[]{"_data"};
                        // loadInBackground runs the query synchronously on this thread. The
                        // "_data" column is the media store's file path, and any failure, such as
                        // a uri without that column, is only logged.
                        query = new CursorLoader(this, data, projection, null, null, null).loadInBackground();
                        query.moveToFirst();
                        uploadImage(query.getString(query.getColumnIndex(projection[0])));
                        return;
                    } catch (Exception e) {
                        Logger.error(this.TAG, e.toString());
                        return;
                    }
                case 1000:
                    if (intent != null) {
                        this.latitude = intent.getDoubleExtra("latitude", 0.0d);
                        this.longitude = intent.getDoubleExtra("longitude", 0.0d);
                        // A returned point inside the 0.01 band is treated as no choice: both
                        // coordinates are reset to 0 and the tip is unselected, so submit will ask
                        // for a point again.
                        if (Math.abs(this.latitude) > 0.01d) {
                            this.addressTip.setSelected(true);
                            return;
                        }
                        this.addressTip.setSelected(false);
                        this.latitude = 0.0d;
                        this.longitude = 0.0d;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Clicks are dropped whenever FastClickUtils.isFastClick reports true, which keeps a
        // double tap from, for example, opening two pickers or two confirm dialogs.
        if (!FastClickUtils.isFastClick()) {
            switch (view.getId()) {
                case R.id.common_set_to_top_tip_linearlayout:
                    intent = new Intent(this, ContactUsActivity.class);
                    intent.putExtra("isSetToTop", true);
                    startActivity(intent);
                    return;
                case R.id.nav_title_imagebtn_back:
                    confirmExit();
                    return;
                case R.id.deal_create_usedgoods_relativelayout_pricetype:
                case R.id.deal_create_usedgoods_et_pricetype:
                    showPriceTypePicker();
                    return;
                case R.id.deal_create_usedgoods_relativelayout_kind:
                case R.id.deal_create_usedgoods_et_kind:
                    showCategoryPicker();
                    return;
                case R.id.deal_create_usedgoods_relativelayout_newoldpercent:
                case R.id.deal_create_usedgoods_et_newoldpercent:
                    showNewOldPicker();
                    return;
                case R.id.deal_create_carpool_relativelayout_starttime:
                case R.id.deal_create_carpool_et_starttime:
                    showDatePicker();
                    return;
                case R.id.deal_create_carpool_tv_seatnumber_header:
                case R.id.deal_create_carpool_et_seatnumber:
                    showSeatPicker();
                    return;
                case R.id.deal_create_btn_do:
                    submit();
                    return;
                case R.id.deal_create_choosephoto_module_relativelayout_pick:
                    addPhoto();
                    return;
                case R.id.deal_create_iv_address_tip:
                    openMapPicker();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Reads the kind and variant, then picks the layout, which initViews depends on. A missing
     * extra reads as 0. When no case matches, no content layout is set before initViews runs.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            this.dealKind = extras.getInt("dealKind");
            this.createType = extras.getInt("curCreateType");
        }
        // Window features must be requested before setContentView, and setFeatureInt for the
        // custom title only after it, which is why these calls bracket the layout switch.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        switch (this.dealKind) {
            case 1:
                this.themeColor = getResources().getColor(R.color.theme_usedgoods_color);
                switch (this.createType) {
                    case 0:
                        setContentView(R.layout.activity_deal_create_usedgoods_1supply);
                        break;
                    case 1:
                        setContentView(R.layout.activity_deal_create_usedgoods_2demand);
                        break;
                }
                break;
            case 2:
                this.themeColor = getResources().getColor(R.color.theme_house_color);
                switch (this.createType) {
                    case 0:
                    case 2:
                        setContentView(R.layout.activity_deal_create_house_1supply);
                        break;
                    case 1:
                    case 3:
                        setContentView(R.layout.activity_deal_create_house_2demand);
                        break;
                }
                break;
            case 3:
                this.themeColor = getResources().getColor(R.color.theme_job_color);
                switch (this.createType) {
                    case 0:
                        setContentView(R.layout.activity_deal_create_job_1supply);
                        break;
                    case 1:
                        setContentView(R.layout.activity_deal_create_job_2demand);
                        break;
                }
                break;
            case 5:
                this.themeColor = getResources().getColor(R.color.theme_carpool_color);
                setContentView(R.layout.activity_deal_create_carpool);
                break;
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);
        // The bind is left to onResume, which always follows onCreate, so the service is requested
        // once after the views exist.
        this.pendingBind = true;
        initViews();
    }

    /**
     * Unbinds only if a connection is still held. After onServiceDisconnected the field is null
     * and nothing is unbound.
     */
    @Override
    protected void onDestroy() {
        if (this.serviceConnection != null) {
            unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }
        super.onDestroy();
    }

    /**
     * The page names match those passed to trackPageStart in onResume, so each visible period is
     * closed under the same name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        switch (this.dealKind) {
            case 1:
                AppHelper.trackPageEnd(this, "二手发布");
                return;
            case 2:
                AppHelper.trackPageEnd(this, "房产发布");
                return;
            case 3:
                AppHelper.trackPageEnd(this, "工作发布");
                return;
            case 5:
                AppHelper.trackPageEnd(this, "拼车发布");
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        switch (this.dealKind) {
            case 1:
                AppHelper.trackPageStart(this, "二手发布");
                break;
            case 2:
                AppHelper.trackPageStart(this, "房产发布");
                break;
            case 3:
                AppHelper.trackPageStart(this, "工作发布");
                break;
            case 5:
                AppHelper.trackPageStart(this, "拼车发布");
                break;
        }
        // pendingBind is true only on the first resume after onCreate, so returning from the
        // camera, gallery or map screen does not bind again.
        if (this.pendingBind) {
            bindHttpService();
        }
        this.pendingBind = false;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int i) {
        super.startActivityForResult(intent, i);
    }
}
