/*
 * Shows the selectable tags in a grid, loads them with a background POST, and lets the user either
 * propose a new custom tag or save the checked set. Loading runs in an AsyncTask that calls
 * HttpUtils directly. Creating and saving go through the bound HttpConnectionService, and their
 * callbacks close a progress dialog that cannot be cancelled. The service is bound on the first
 * onResume after onCreate and unbound in onDestroy; a submit made before binding completes only
 * shows a toast and starts binding again. A confirmed save writes the checked titles into the user
 * session and finishes with RESULT_OK.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.TagCache;
import app.list.PersonTagAdapter;
import app.model.CheckableItem;
import app.model.UserSession;
import app.util.DialogUtils;
import app.util.FastClickUtils;
import app.util.IdUtils;
import com.lanlaren.huairen.net.utils.HttpConnectionService;
import com.lanlaren.huairen.net.utils.HttpUtils;
import com.lanlaren.huairen.net.utils.JsonUtils;
import com.lanlaren.huairen.net.utils.SimpleRequestCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPersonTagActivity extends Activity implements View.OnClickListener{
    /**
     * Holds all tags and the checked ones; the adapter is built over the list from getAllTags() in
     * initViews, so this must be created before initViews runs.
     */
    TagCache tagData;
    PersonTagAdapter adapter;
    /**
     * Snapshot of the checked titles taken when a save is sent; ResetTagsCallback copies it into
     * the user only after the server confirms, so later taps on the grid do not change what is
     * stored.
     */
    private String [] tagNames;
    private RelativeLayout noNetLayout;
    private RelativeLayout addButtonLayout;
    private GridView gridView;
    private ProgressBar progressBar;

    private ProgressDialog progressDialog;
    private LoadTagsTask loadTagsTask;
    private HttpConnectionService connectionService;
    private TagServiceConnection serviceConnection;

    public final String logTag = "MyPersonTagActivity";
    
    /**
     * Set in onCreate so that only the first onResume binds the service; it is cleared there, and
     * later resumes keep the existing binding.
     */
    private boolean needBind = false;
    private void bindConnectionService() {
        Intent intent = new Intent(this, HttpConnectionService.class);
        serviceConnection = new TagServiceConnection();
        this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The cast only works when the service returns its LocalBinder. On disconnect only
     * serviceConnection is nulled, which makes onDestroy skip unbindService; connectionService
     * keeps its last value.
     */
    public class TagServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            HttpConnectionService.LocalBinder serviceBinder = (HttpConnectionService.LocalBinder) binder;
            connectionService = serviceBinder.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            serviceConnection = null;
        }
    }

    /**
     * Package access, so it can be called from other classes in this package. It sends the title
     * as "t" with "k" set to 1.
     */
    final void submitTag(String title) {
        Bundle params = new Bundle();
        params.putInt("k", 1);
        params.putString("t", title);
        showProgress(true, "提交中...");
        if (connectionService != null) {
            connectionService.startRequest("tag/createApi", HttpUtils.HttpMethod.POST, params, new CreateTagCallback());
        } else {
            showProgress(false, null);
            WCApplication.showToast("请重试");
            bindConnectionService();
        }
    }

    /**
     * Any open dialog is dismissed first, so at most one is ever shown; showProgress(false, null)
     * just closes the current one.
     */
    private void showProgress(boolean show, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (show) {
            progressDialog = DialogUtils.createProgressDialogWithMessage(this, message);
            // Back cannot dismiss the dialog, so only the request callbacks, or the not-yet-bound
            // branch, close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Collects ids and titles from the checked tags in the same order and sends the ids joined by
     * IdUtils.joinStrings with ';' as separator. With nothing checked, ids keeps its initial value
     * and tagNames becomes a zero-length array.
     */
    private void saveTags() {
        String tagIds = "";
        List<String> tagIdValues = new ArrayList<String>();
        List<String> tagNamesList = new ArrayList<String>();
        if(tagData.getCheckedTags() != null && tagData.getCheckedTags().size() > 0){
            for(CheckableItem item : tagData.getCheckedTags()){
                tagIdValues.add(item.getId());
                tagNamesList.add(item.getTitle());
            }
            tagIds = IdUtils.joinStrings(tagIdValues.toArray(new String[tagIdValues.size()]), ";");
        }
        // Assigned before the request starts so the callback can read it.
        tagNames = tagNamesList.toArray(new String[tagNamesList.size()]);
        Bundle params = new Bundle();
        params.putString("ids", tagIds);
        showProgress(true, "提交中...");
        if (connectionService != null) {
            connectionService.startRequest("tag/resetMyTagsApi", HttpUtils.HttpMethod.POST, params, new ResetTagsCallback());
        } else {
            showProgress(false, null);
            WCApplication.showToast("请重试");
            bindConnectionService();
        }
    }

    private void initTagData(){
        tagData = new TagCache();
    }

    /**
     * A null list and an empty list both count as failure, so a successful load with zero tags
     * still shows the no-network layout and the "load failed" toast.
     */
    private void updateViews() {
        progressBar.setVisibility(View.GONE);
        if (tagData.getAllTags() == null || tagData.getAllTags().size() <= 0) {
            //加载出错
            WCApplication.showToast("加载失败");
            gridView.setVisibility(View.GONE);
            addButtonLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            //加载成功
            noNetLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            addButtonLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Overrides only onSuccess. State 0 means the server accepted the tag, and the toast says it
     * becomes selectable after review. A null parse result, a non-zero state or a JSON error all
     * give the retry toast.
     */
    private class CreateTagCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String rawJsonResult) {
            showProgress(false, null);
            JSONObject jsonObject;
            try {
                jsonObject = JsonUtils.parseResponse(MyPersonTagActivity.this, rawJsonResult);
                if (jsonObject != null && jsonObject.getInt("state") == 0) {
                    //添加成功
                    WCApplication.showToast("提交成功，审核通过后即可选择该标签");
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * On state 0 it updates and refreshes the session user, returns RESULT_OK with an empty extras
     * bundle and finishes. Any other outcome keeps the screen open for another try.
     */
    private class ResetTagsCallback extends SimpleRequestCallback {
        @Override
        public void onSuccess(String rawJsonResult) {
            showProgress(false, null);
            JSONObject jsonObject;
            try {
                jsonObject = JsonUtils.parseResponse(MyPersonTagActivity.this, rawJsonResult);
                if (jsonObject != null && jsonObject.getInt("state") == 0) {
                    WCApplication.showToast("设置成功");
                    UserSession.getInstance().getUser().setTags(tagNames);
                    UserSession.getInstance().refresh();
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    data.putExtras(bundle);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    WCApplication.showToast("请重试");
                }
            } catch (JSONException e) {
                WCApplication.showToast("请重试");
            }
        }
    }

    /**
     * Wires the shared title bar, with back and confirm both routed to onClick, the no-network
     * layout, the grid and the add-tag bar.
     */
    private void initViews() {
        RelativeLayout navi_rl = (RelativeLayout) findViewById(R.id.nav_title_rl);//顶部
        navi_rl.setBackgroundResource(R.color.theme_main_navi_color);
        ImageButton backBtn = (ImageButton) findViewById(R.id.nav_title_imagebtn_back);
        backBtn.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.nav_title_title_text);
        titleText.setText("点击选择爱好");
        Button rightBtn = (Button) findViewById(R.id.nav_title_btn_right);
        rightBtn.setText("确定");
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);

        noNetLayout = (RelativeLayout) findViewById(R.id.no_net_click_to_reload_relativelayout_main);
        noNetLayout.setVisibility(View.GONE);
        noNetLayout.setOnClickListener(new PersonTagClickListener(this));

        progressBar = (ProgressBar) findViewById(R.id.my_person_tag_progressbar);
        gridView = (GridView) findViewById(R.id.my_person_tag_main_gridview);
        addButtonLayout = (RelativeLayout) findViewById(R.id.my_person_tag_bottom_addbutton_relativelayout);
        addButtonLayout.setOnClickListener(this);

        adapter = new PersonTagAdapter(this,tagData.getAllTags ());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new PersonTagItemClickListener(this));
        // A transparent selector removes the grid's default pressed highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * requestWindowFeature must be called before setContentView, and setFeatureInt after it, for
     * the custom title to apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my_person_tag);
        //titlebar设置用于标题的自定义View布局文件
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.nav_title_common);

        // Must run before initViews, which reads tagData to build the adapter.
        initTagData();

        initViews();

        needBind = true;
        // Loading does not need the service, so it starts here, before onResume binds it.
        loadTags();
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale load cannot
     * overwrite newer results. A new task is created each time because an AsyncTask instance can
     * execute only once. The argument 0 is not read.
     */
    final void loadTags() {
        if (loadTagsTask != null) {
            loadTagsTask.cancel(false);
        }
        loadTagsTask = new LoadTagsTask();
        loadTagsTask.execute(0);
    }

    private void cancelLoadTags() {
        if (loadTagsTask != null) {
            loadTagsTask.cancel(false);
        }
    }

    /**
     * onPreExecute runs on the main thread before doInBackground and sets clearOnLoad to true, so
     * fromId is always sent as 0 here. IOException and TimeoutException are swallowed, and the
     * result stays "".
     */
    private class LoadTagsTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... type) {
            String result = "";
            try {
                Bundle params = new Bundle();
                params.putInt("fromId", tagData.clearOnLoad ? 0 : tagData.getCheckedCount());
                result = HttpUtils.doPost("tag/indexPApi", params);
            } catch (IOException | TimeoutException e) {
            }
            return result;
        }

        /**
         * Runs on the main thread, so it may touch views and the adapter.
         */
        protected void onPostExecute(String result) {
            handleTagsResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tagData.clearOnLoad = true;

            // The spinner is shown only when there are no tags on screen yet; a reload over
            // existing tags keeps the grid visible.
            if (tagData != null && tagData.getAllTags() != null &&
                    tagData.getAllTags().size() > 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            noNetLayout.setVisibility(View.GONE);
        }

        /**
         * loaded becomes true only when the response parses with state 0 and non-null data. A
         * response that parses but fails this check leaves loaded unchanged. updateViews runs in
         * every case to settle which layout is visible.
         */
        private void handleTagsResult(String result) {
            if (result == null) {
                tagData.loaded = false;
            } else {
                try {
                    JSONObject json = JsonUtils.parseResponse(MyPersonTagActivity.this, result);
                    if (json != null && !json.isNull("state") && json.getInt("state") == 0 && !json.isNull("data")) {
                        tagData.loaded = true;
                        tagData.updateFromJson(json.getJSONObject("data"));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    tagData.loaded = false;
                }
            }
            updateViews();
        }
    }

    /**
     * Cancels a pending load so its result is not applied after the screen has finished.
     */
    @Override
    public void finish() {
        cancelLoadTags();
        super.finish();
    }

    /**
     * Sends Back through finish so the load is cancelled there too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Non-null means bind was called and no disconnect was reported since.
        if (serviceConnection != null) {
            this.unbindService(serviceConnection);
            serviceConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are dropped when isFastClick reports true, so a double tap cannot send two
        // saves.
        if (FastClickUtils.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.nav_title_imagebtn_back:
                finish();
                break;
            case R.id.nav_title_btn_right:
                saveTags();
                break;
            // The confirm handling for the entered text is left to PersonTagInputConfirmListener;
            // cancel just closes the dialog.
            case R.id.my_person_tag_bottom_addbutton_relativelayout:
                final EditText editText=new EditText(MyPersonTagActivity.this);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setHint("");

                AlertDialog.Builder dialog = new AlertDialog.Builder(MyPersonTagActivity.this);
                dialog.setTitle("请输入自定义标签");
                dialog.setView(editText);
                dialog.setPositiveButton("确定",new PersonTagInputConfirmListener(this,editText));
                dialog.setNegativeButton("取消", null);
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needBind) {
            bindConnectionService();
        }
        needBind = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}
