/*
 * Shows the logged-in user's profile screen: a custom title bar with the username, a share row,
 * and a list whose header shows level and score and whose rows are menu labels built from the
 * session user. onCreate builds the views and starts a RefreshPersonTask only when the session is
 * logged in. The task shows a progress dialog, GETs the person endpoint off the UI thread, writes
 * the returned score into the session user and then calls refreshUserInfo to rebuild the header
 * and rows. onResume also calls refreshUserInfo, so the labels are rebuilt from the session every
 * time the screen comes to the foreground, and finish cancels any pending task.
 */
package com.lanlaren.huairen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import app.list.MyMenuAdapter;
import app.model.UserSession;
import app.util.AppHelper;
import app.util.DialogUtils;
import com.lanlaren.huairen.net.utils.HttpUtils;

public class MyActivity extends Activity 
{
    public final String TAG = "MyActivity";

    /**
     * 异步刷新用户信息
     */
    private RefreshPersonTask refreshTask;

    /**
     * 显示对话框，提供良好的用户体验
     */
    private ProgressDialog progressDialog;

    private TextView titleView;
    private TextView levelView;
    private TextView scoreView;

    private ListView listView;
    private List<String> menuItems;
    private MyMenuAdapter menuAdapter;
    
    /**
     * 初始化视图
     */
    private void initViews(){
        // 标题栏
        RelativeLayout navRelaLayout = (RelativeLayout) this
                .findViewById(R.id.nav_title_rl);
        navRelaLayout.setBackgroundResource(R.color.theme_main_navi_color);
        
        final ImageButton homeBtn = (ImageButton)findViewById(R.id.nav_title_imagebtn_back);
        homeBtn.setImageResource(R.drawable.navi_btn_home);
        homeBtn.setOnClickListener(new MyActivityBackClickListener(this));
        
        titleView = (TextView) this
                .findViewById(R.id.nav_title_title_text);
        // The title shows the session username; onActivityResult re-reads it when request code
        // 9001 returns RESULT_OK.
        titleView.setText(UserSession.getInstance().getUser().getUsername());
        
        // 分享应用
        TextView shareTextView = (TextView) this.findViewById(R.id.settings_about_us_textview_share_app);
        String shareText = "我要分享在怀仁App";
        shareTextView.setText(shareText);
        
        LinearLayout shareAppLayout = (LinearLayout) this.findViewById(R.id.settings_about_us_linearlayout_share_app);
        shareAppLayout.setOnClickListener(new MyShareClickListener(this));
        
        listView = (ListView)findViewById(R.id.my_listview);
        listView.setOnItemClickListener(new MyMenuItemClickListener(this));
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // set header
        View headerView = inflater.inflate(R.layout.activity_my_header, listView, false);
        levelView = (TextView) headerView
                .findViewById(R.id.user_level_view_textview_level);
        scoreView = (TextView) headerView
                .findViewById(R.id.activity_my_header_textview_score);
        // The header is added as not selectable, but it still takes list position 0, so positions
        // passed to the item click listener count it before the first menu row.
        listView.addHeaderView(headerView, null, false);
        
        // The adapter holds this same list object; refreshUserInfo clears and refills it in place
        // and then calls notifyDataSetChanged, so assigning a new list here later would cut the
        // adapter off from updates.
        menuItems = new ArrayList<String>();
        menuAdapter = new MyMenuAdapter(this, menuItems);
        listView.setAdapter(menuAdapter);
    }

    /**
     * 对话框
     */
    private void showProgress(boolean showing)
    {
        // Any open dialog is dismissed first so repeated calls never stack two dialogs;
        // showProgress(false) only does this dismissal.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (showing)
        {
            progressDialog = DialogUtils.createProgressDialogWithMessage(MyActivity.this, "加载中...");
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    private void refreshUserInfo(){
        // Without a session initViews never ran, so this guard also keeps the unset header views
        // and list from being touched on resume.
        if (UserSession.getInstance().isLoggedIn()) {
            // 当前登录用户信息
            levelView.setText("Lv."+AppHelper.getLevelForScore(UserSession.getInstance().getUser().getScore()));
            levelView.setBackgroundResource(AppHelper.getLevelColorRes(UserSession.getInstance().getUser().getScore()));
            // The score label is the level base score minus the current score, e.g. a base of 500
            // and a score of 320 shows "180".
            scoreView.setText(""+(AppHelper.getLevelBaseScore(UserSession.getInstance().getUser().getScore()) - UserSession.getInstance().getUser().getScore()));

            // The list is cleared before the five rows are added again, so each refresh leaves
            // exactly five rows in the same order and never duplicates them.
            menuItems.clear();
            int currentLevelBase = AppHelper.getLevelBaseScore(UserSession.getInstance().getUser().getScore());
            // With the numbers above this row reads "我的成长积分: 320/500".
            menuItems.add("我的成长积分: "+UserSession.getInstance().getUser().getScore()+"/"+currentLevelBase);
            menuItems.add("我的身份认证（"+((UserSession.getInstance().hasIdentityCode()) ? "已认证" : "未认证")+"）");
            menuItems.add("修改我的资料");
            menuItems.add("修改密码");
            menuItems.add("修改用户名");

            menuAdapter.notifyDataSetChanged();
        }
    }
    
    private void startRefreshTask(){
        // cancel(false) does not interrupt a running doInBackground, but AsyncTask then skips
        // onPostExecute, so a replaced task never applies its result.
        if (refreshTask != null){
            refreshTask.cancel(false);
        }
        refreshTask = new RefreshPersonTask();
        // The argument is passed through to fetchPersonInBackground, which ignores it.
        refreshTask.execute(0);    
    }
    
    private void cancelRefreshTask(){
        if (refreshTask != null){
            refreshTask.cancel(false);
        }
    }
    
    // -------------------------Override---------------------------------
    @Override
    public void finish(){
        // Cancelling before finishing keeps a late response from running applyPersonResult on a
        // finished screen.
        cancelRefreshTask();
        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK with request code 9001 is handled; every other result is ignored.
        if (resultCode == RESULT_OK){
            switch(requestCode){
                case 9001:{
                    // 更新用户昵称
                    titleView.setText(UserSession.getInstance().getUser().getUsername());
                    break;
                }
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back goes through finish so the refresh task is cancelled there too.
        finish();    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 您应该在 setContentView() 之前调用 requestWindowFeature()
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_my);
        // Must follow setContentView; the custom title layout supplies the nav views that
        // initViews looks up.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.nav_title_common);

        // Logged out, the layout is shown but no views are wired and no refresh is started.
        if (UserSession.getInstance().isLoggedIn()) {
            initViews();

            startRefreshTask();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK: 
            {
                return super.onKeyDown(keyCode, event);
            }
            default: { return super.onKeyDown(keyCode, event); }
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with trackPageStart in onResume so each visible period is recorded once.
        AppHelper.trackPageEnd(MyActivity.this, "个人页面");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        AppHelper.trackPageStart(MyActivity.this, "个人页面");
        
        // Re-run on every resume so changes made to the session while away appear without a
        // network refresh.
        refreshUserInfo();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }
    
    @Override
    public void startActivity(Intent intent){
        super.startActivity(intent);    
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        super.startActivityForResult(intent, requestCode);
    }
    // -----------------------------------------------------------------

    /**
     * 刷新用户信息
     */
    private class RefreshPersonTask extends AsyncTask<Integer, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // 显示进度条
            showProgress(true);
        }

        @Override
        protected void onPostExecute(String responseString)
        {
            // Runs on the UI thread, so the dialog and views can be touched here.
            applyPersonResult(responseString);
        }

        @Override
        protected String doInBackground(Integer... integers){
            return fetchPersonInBackground(integers);
        }

        protected String fetchPersonInBackground(Integer... integers){
            // Stays empty when the request throws IOException or TimeoutException, so a failure
            // reaches applyPersonResult as "" and only closes the dialog.
            String responseString = "";
            Bundle param = new Bundle();
            try {
                responseString = HttpUtils.doGet("user/refreshPersonApi", param);
            } catch (IOException e) {
            } catch (TimeoutException e) {
            }
            return responseString;
        }
        
        protected void applyPersonResult(String responseString){
            showProgress(false);
            if (responseString != null && responseString.length() > 0){
                try{
                    JSONObject json = new JSONObject(responseString);
                    // Only state 0 updates the score; a missing "state" or "data" key throws
                    // JSONException, which is caught, leaving the session as it was.
                    if (json != null && json.getInt("state") == 0){
                        if (!json.isNull("data")){
                            JSONObject d = json.getJSONObject("data");
                            UserSession.getInstance().getUser().setScore(d.getInt("score"));
                            // Called right after setScore so the session takes in the new score
                            // before the labels are rebuilt.
                            UserSession.getInstance().refresh();
                        }
                    }
                }catch (JSONException e){
                    // 解析响应异常
                }
                // Runs even if parsing failed, redrawing from whatever the session currently
                // holds.
                refreshUserInfo();
            }
        }
    }
}
