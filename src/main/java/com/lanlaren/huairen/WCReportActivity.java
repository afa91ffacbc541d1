/*
 * Lets the user write a report about another user or object and send it to the server. The target
 * ids and report kind come from the launching intent's extras and the reason from one text field;
 * the submit button checks that the text is not blank and asks for confirmation first. Sending
 * needs HttpConnectionService, bound on the first onResume, and a reply with state 0 thanks the
 * user and closes the screen.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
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

import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import app.util.AppHelper;
import app.util.DialogUtils;
import app.util.FastClickUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WCReportActivity extends Activity implements View.OnClickListener{

    /**
     * Read in onCreate from the extras kind, userId2 and objectId; when extras are missing all
     * three stay 0 and are sent as 0.
     */
    private int reportKind;
    private int targetUserId;
    private int targetObjectId;
    private EditText contentEdit;
    private Button submitButton;
    private HttpConnectionService connectionService;
    private ReportServiceConnection serviceConnection;
    /**
     * Set in onCreate and cleared in onResume so the service is bound only on the first resume.
     */
    private boolean pendingBind = false;
    private ProgressDialog progressDialog;

    private void bindConnectionService() {
        Intent httpService = new Intent(this, HttpConnectionService.class);
        serviceConnection = new ReportServiceConnection();
        bindService(httpService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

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
     * Builds the report parameters, including the trimmed reason, and posts them while a
     * non-cancelable progress dialog shows.
     */
    final void submitReport() {
        showProgress(true, "请稍等...");
        Bundle params = new Bundle();
        params.putInt("kind", this.reportKind);
        params.putInt("userId2", this.targetUserId);
        params.putInt("objectId", this.targetObjectId);
        params.putString("content", this.contentEdit.getText().toString().trim());
        // Without a bound service this only starts a bind and sends nothing. The progress dialog
        // is dismissed and the user is asked to retry.
        if (connectionService != null) {
            connectionService.startRequest("report/createApi", HttpUtils.HttpMethod.POST, params, new ReportResponseCallback());
        } else {
            showProgress(false, null);
            WCApplication.showToast("请重试");
            bindConnectionService();
        }
    }

    private void initViews() {
        RelativeLayout pnlTitle = (RelativeLayout) findViewById(R.id.nav_title_rl);
        pnlTitle.setBackgroundResource(R.color.theme_main_color);
        ImageButton btnBack = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
        btnBack.setOnClickListener(this);
        TextView tvTitle = (TextView)findViewById(R.id.nav_title_title_text);
        tvTitle.setText("我要举报");

        this.contentEdit = (EditText) findViewById(R.id.report_create_et_content);
        this.submitButton = (Button) findViewById(R.id.report_create_btn_do);
        this.submitButton.setOnClickListener(this);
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
    public void onClick(View view) {
        if (FastClickUtils.isFastClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.nav_title_imagebtn_back:
                finish();
                break;
            case R.id.report_create_btn_do:
                // Whitespace-only text counts as empty because of the trim, so "   " shows the
                // prompt and no dialog opens.
                if (this.contentEdit.getText().toString().trim().length() < 1) {
                    WCApplication.showToast("请填写举报原因");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The confirm listener receives this activity; submitReport is package-visible so
                // it can be called from there.
                builder.setTitle("确定要举报吗？")
                        .setPositiveButton("确定", new ReportConfirmListener(this))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_report);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.nav_title_common);

        // The extras are read once here; userId2, objectId and kind map to the three target
        // fields.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.targetUserId = extras.getInt("userId2");
            this.targetObjectId = extras.getInt("objectId");
            this.reportKind = extras.getInt("kind");
        }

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
        AppHelper.trackPageEnd(this, "举报");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppHelper.trackPageStart(this, "举报");

        if (pendingBind) {
            this.bindConnectionService();
        }
        pendingBind = false;
    }

    /**
     * Stores the bound service that submitReport needs; until onServiceConnected runs, a submit
     * only retries the bind.
     */
    public class ReportServiceConnection implements ServiceConnection {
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

    class ReportResponseCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String response) {
            showProgress(false, null);
            // A JSONException is ignored after the dialog was already dismissed, so the user sees
            // no message and stays on the screen.
            try {
                JSONObject json = JsonUtils.parseResponse(WCReportActivity.this, response);
                // Only a parsed reply with state 0 finishes the screen; anything else keeps the
                // typed reason so the user can submit again.
                if (json != null && json.getInt("state") == 0) {
                    WCApplication.showToast("感谢您的举报\n我们尽快处理");
                    finish();
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
            }
        }
    }
}
