/*
 * Lets the user write a new comment or a reply on an object in a module and posts it to
 * "comment/createApi" through a bound HttpConnectionService. The module id, object id, reply
 * target user and optional reply Comment come from intent extras. A non-null replyToComment
 * switches the title, the button text and the rid parameter to reply mode. onResume binds the
 * service once, onClick checks the text and calls submitComment, and CreateCommentCallback closes
 * the screen with RESULT_OK on success. A progress dialog covers the request and is opened or
 * closed only through showProgress.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Comment;
import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.ScreenUtil;

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WCCommentCreateActivity extends Activity implements View.OnClickListener {
    /**
     * Stores the service from the local binder and queues nothing, so a submit made before the
     * connection only shows a failure toast.
     */
    public class CreateServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            HttpConnectionService.LocalBinder binder = (HttpConnectionService.LocalBinder) service;
            connectionService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            serviceConnection = null;
        }
    }

    /**
     * Handles the create response; the progress dialog is closed first on every call.
     */
    class CreateCommentCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String t) {
            showProgress(false, null);
            try {
                JSONObject json = JsonUtils.parseResponse(WCCommentCreateActivity.this, t);
                // State 0 means the post succeeded. RESULT_OK is the value WCCommentListActivity
                // checks in onActivityResult before refreshing its list.
                if (json != null && json.getInt("state") == 0) {
                    WCApplication.showToast(isReply() ? "回复成功" : "留言成功");
                    
                    Intent intent = new Intent();
                    WCCommentCreateActivity.this.setResult(Activity.RESULT_OK, intent);
                    WCCommentCreateActivity.this.finish();
                }
                else if(json != null && json.getInt("state") == 1001){
                	if(json.isNull("data")){
                		WCApplication.showToast("发表失败");
                		WCCommentCreateActivity.this.finish();
                	}
                	else{
                		String errMsg = json.getString("data");
                		new AlertDialog.Builder(WCCommentCreateActivity.this)
                		                    .setTitle("温馨提示")
                		                    .setMessage(errMsg)
                		                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                		                        @Override
                		                        public void onClick(DialogInterface dialog, int which) {
                		                            WCCommentCreateActivity.this.finish();
                		                        }
                		                    })
                		                    .show();
                	}
                }
                else {
                	// Other states keep the screen open with the text still in place, so the user
                	// can submit again.
                	WCApplication.showToast("发表失败");
                }
            }
            catch (JSONException e) {
            }
        }
    }

    private ProgressDialog progressDialog;
    private EditText contentEdit;
    private CreateServiceConnection serviceConnection;
    private HttpConnectionService connectionService;
    /**
     * Set in onCreate so that the first onResume binds the service once.
     */
    private boolean pendingBind = false;
    private int moduleId;
    private int objectId;
    private int replyToUserId;
    /**
     * Null for a new comment; when present, the request sends its comment id as rid.
     */
    private Comment replyToComment;

    private void bindHttpService() {
    	Intent connectionService = new Intent(this, HttpConnectionService.class);
		serviceConnection = new CreateServiceConnection();
		this.bindService(connectionService, serviceConnection, Context.BIND_AUTO_CREATE);
	}

    /**
     * Always dismisses any open dialog first, so at most one progress dialog exists; show false
     * just closes it, and tip is used only when showing.
     */
    private void showProgress(boolean show, String tip) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            progressDialog = DialogUtils.createProgressDialogWithMessage(this, tip);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void submitComment() {
        // The dialog is not cancelable, so it stays until the callback or the no-service branch
        // closes it.
        showProgress(true, "请稍等...");
        Bundle params = new Bundle();
        params.putInt("mid", moduleId);
        params.putInt("obj", objectId);
        // rid is 0 for a new comment and the replied comment's id for a reply; ruid always comes
        // from the replyToUserId extra, which defaults to 0.
        params.putInt("rid", isReply() ? replyToComment.getCommentId() : 0);
        params.putInt("ruid", replyToUserId);
        // Sends the trimmed text, which onClick has already checked to be 1 to 3000 characters
        // long.
        params.putString("ctext", contentEdit.getText().toString().trim());
        if(connectionService != null){
        	connectionService.startRequest("comment/createApi", HttpUtils.HttpMethod.POST, params, new CreateCommentCallback());
        }
        else{
        	// With no connected service nothing is sent: the dialog closes, a failure toast shows,
        	// and a new bind starts so a later tap can get through.
        	showProgress(false, null);
        	WCApplication.showToast("发表失败");
        	bindHttpService();
        }
    }

    private boolean isReply() {
        return replyToComment != null;
    }

    private void initViews() {
        // The theme colour for moduleId tints both the title bar and the submit button.
        int bgColor = AppHelper.getThemeColorRes(moduleId);
        RelativeLayout titleRL = (RelativeLayout) findViewById(R.id.nav_title_rl);
        titleRL.setBackgroundResource(bgColor);

        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.nav_title_title_text);
        titleTextView.setText(isReply() ? "回复留言" : "我要留言");

        contentEdit = (EditText) findViewById(R.id.comment_create_et_content);

        Button commitBtn = (Button) findViewById(R.id.comment_create_btn_do);
        commitBtn.setText(isReply() ? "立 即 回 复" : "立 即 留 言");
        commitBtn.setOnClickListener(this);
        commitBtn.setBackgroundResource(bgColor);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtils.isFastClick()) {
            switch (v.getId()) {
                case R.id.nav_title_imagebtn_back:
                    finish();
                    break;

                case R.id.comment_create_btn_do:
                    // Lengths are checked on the trimmed text: "   " trims to length 0 and is
                    // rejected, 3001 characters are rejected, and 1 to 3000 pass.
                    if (contentEdit.getText().toString().trim().length() < 1) {
                        WCApplication.showToast("请填写内容");
                        ScreenUtil.showKeyboard(contentEdit);
                    }
                    else if (contentEdit.getText().toString().trim().length() > 3000) {
                        WCApplication.showToast("内容太长了吧");
                        ScreenUtil.showKeyboard(contentEdit);
                    }
                    else {
                        ScreenUtil.hideKeyboard(contentEdit);
                        submitComment();
                    }
                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_comment_create);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        // Without extras, all ids stay 0 and replyToComment stays null, so the screen opens in
        // new-comment mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            moduleId = extras.getInt("moduleId");
            objectId = extras.getInt("objectId", 0);
            replyToUserId = extras.getInt("replyToUserId", 0);
            replyToComment = (Comment) extras.getSerializable("replyToComment");
        }

        initViews();
        pendingBind = true;
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while a connection object is still held.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppHelper.trackPageEnd(this, "发表留言");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "发表留言");

        if (pendingBind) {
            bindHttpService();
        }
        pendingBind = false;
    }

}
